/*
 * Carries the outcome of a background request: the response text, flags for an OK, bad-request or
 * forbidden status, and any Throwable raised. It can be filled at once by the four-argument
 * constructor or field by field through the setters.
 */
package com.quateto.myhpcl.model;

public class AsyncTaskResponse {

    private String responseString;

    private boolean isResponseStatusOK;

    /**
     * Neither constructor sets this, so it stays false unless setForbidden is called.
     */
    private boolean isForbidden;

    public boolean isBadRequest() {
        return isBadRequest;
    }

    public void setBadRequest(boolean badRequest) {
        isBadRequest = badRequest;
    }

    private boolean isBadRequest;

    private Throwable error;

    public AsyncTaskResponse(String responseString, boolean isResponseStatusOK, boolean isBadRequest, Throwable error) {
        this.responseString = responseString;
        this.isResponseStatusOK = isResponseStatusOK;
        this.isBadRequest = isBadRequest;
        this.error = error;
    }

    /**
     * Leaves every field at its default: null for the string and the error, false for all flags.
     */
    public AsyncTaskResponse() {

    }


    public String getResponseString() {
        return responseString;
    }

    public boolean isResponseStatusOK() {
        return isResponseStatusOK;
    }

    public Throwable getError() {
        return error;
    }

    public void setResponseString(String responseString) {
        this.responseString = responseString;
    }

    public void setResponseStatusOK(boolean isResponseStatusOK) {
        this.isResponseStatusOK = isResponseStatusOK;
    }

    public void setError(Throwable error) {
        this.error = error;
    }

    public boolean isForbidden() {
        return isForbidden;
    }

    public void setForbidden(boolean isForbidden) {
        this.isForbidden = isForbidden;
    }
}
