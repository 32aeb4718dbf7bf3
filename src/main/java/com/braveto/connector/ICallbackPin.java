package com.braveto.connector;

/**
 * Outcome of Connector.CallBack_Phone (PIN sent again): exactly one call, on the main thread.
 */
public interface ICallbackPin {
    void onPinverification();

    void onFailure(String message);
}
