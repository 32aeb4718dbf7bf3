/*
 * Callback pair that HttpAsyncTask calls on the main thread with its result.
 */
package com.braveto.helofit.http;

public interface HttpPostListener {

    void onSuccess(String response);

    void onError(String error);
}
