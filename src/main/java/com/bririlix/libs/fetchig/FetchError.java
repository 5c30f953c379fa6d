/*
 * Describes a failed fetch for a response callback. It holds a message, one of three error kinds,
 * the HTTP status code read (0 if none was read) and, optionally, the raw response text. toString
 * joins these into one line for logging.
 */
package com.bririlix.libs.fetchig;

public class FetchError {
    private String message;
    private String body;
    private FetchError.ErrorType type;
    private int responseCode;

    FetchError(String message, ErrorType type, int responseCode) {
        this.message = message;
        this.type = type;
        this.responseCode = responseCode;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * True only for OTHER, which the fetch task uses when the response text was null or empty.
     */
    public boolean isOtherError() {
        return type == ErrorType.OTHER;
    }

    @Override
    public String toString() {
        return "FetchIg Error: " + message + " (Type: " + type + "; HTTP Response Code: " + responseCode + ")";
    }

    public enum ErrorType {JSON, HTTP, OTHER}
}
