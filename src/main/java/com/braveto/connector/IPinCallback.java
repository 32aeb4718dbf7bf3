package com.braveto.connector;

/**
 * Outcome of Connector.verifyPin: exactly one call, on the main thread.
 */
public interface IPinCallback {
    void onSuccess(long heloId);

    void onFailure(String message);
}
