/*
 * Keeps a running float sum and a count, so each calculateAvg call returns the mean of every value
 * passed since the last reset, truncated to int.
 */
package com.braveto.helofit.utils;

public class AvgMaintainer {
    float last_sum=0;
    int count=0;
    public void reset(){
        this.last_sum = 0;
        this.count = 0;
    }

    public synchronized int calculateAvg(float newVal){
        int avg = 0;

        this.count +=1;
        float total = last_sum + newVal;
        // Example: feeding 1 through 10 gives a total of 55 over a count of 10; 5.5 truncates to
        // 5.
        avg = (int)(total/count);
        last_sum = total;

        return avg;
    }

    /**
     * Logs the integer mean of 1..10 computed both directly (55/10) and through calculateAvg; both
     * print 5.
     */
    public static void test(){
        int sum = 0;
        int avg = 0;
        AvgMaintainer m = new AvgMaintainer();

        for(int i=1;i<=10;i++) {
            sum += i;
            avg = m.calculateAvg(i);
        }
        Log.log("Test_Avg", ""+sum/10);
        Log.log("Test_Avg", ""+avg);
    }
}
