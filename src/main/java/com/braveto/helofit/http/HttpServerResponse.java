/*
 * Holds either a reply body or an error text; callers check hasError before reading response.
 */
package com.braveto.helofit.http;

import com.braveto.helofit.utils.Log;

/**
 * Outcome of one HttpPostClient request: the body of a 2xx reply, or an error text.
 */
public class HttpServerResponse {

    boolean connectionError;
    String error;
    String response;

    public HttpServerResponse() {
    }

    public HttpServerResponse(boolean connectionError) {
        this.connectionError = connectionError;
    }

    public void setConnectionError(boolean connectionError) {
        this.connectionError = connectionError;
    }

    public boolean hasError() {
        // True if either the flag or the text is set, so an error built only with the boolean
        // constructor still counts.
        return connectionError || error != null;
    }

    public String error() {
        // Falls back to a fixed message when only connectionError was set.
        return error != null ? error : "connection error";
    }

    public String response() {
        return response;
    }

    public void print() {
        Log.log("Helo_fit_session", hasError() ? error() : response);
    }
}
