package com.braveto.connector;

/**
 * Outcome of Connector.login: exactly one call, on the main thread.
 */
public interface ILoginCallback {
    void onSuccess(long heloId);

    void onPinverification();

    void onFailure(String message);
}
