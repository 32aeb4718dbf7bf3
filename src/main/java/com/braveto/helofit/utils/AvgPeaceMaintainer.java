/*
 * Turns a distance in meters and a duration into pace, meaning duration per kilometre or per mile.
 * It averages each sample over the session with two AvgMaintainer instances and returns the one
 * chosen by the session_distance_priority_miles preference.
 */
package com.braveto.helofit.utils;

import com.braveto.helofit.model.SessionReportModel;

public class AvgPeaceMaintainer {
    private AvgMaintainer km_avg = new AvgMaintainer();
    private AvgMaintainer ml_avg = new AvgMaintainer();

    public synchronized  int  calculatePace(int meters, int duration){
        float km = (float) SessionReportModel.toKm(meters);
        float ml = (float) SessionReportModel.toMiles(meters);

        // Both averages are updated on every call, whichever unit is returned. Switching the miles
        // preference mid-session therefore returns an average that already covers every sample. A
        // zero distance skips that update and yields 0.
        int kmAvg = km>0 ? this.km_avg.calculateAvg(duration/km) : 0;
        int mlAvg = ml>0 ? this.ml_avg.calculateAvg(duration/ml) : 0;
        if(!PreferenceHelper.getInstance().getBoolean("session_distance_priority_miles", false)){
            return kmAvg;
        }

        return mlAvg;
    }

    public void reset(){
        this.km_avg.reset();
        this.ml_avg.reset();
    }
}
