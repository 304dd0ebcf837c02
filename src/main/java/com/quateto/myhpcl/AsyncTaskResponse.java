/*
 * Holds the outcome of a background request: the response text, whether the status was OK, whether
 * it was a bad request, and any error thrown. It is either filled by the four-argument constructor
 * or built empty and filled through its setters.
 */
package com.quateto.myhpcl;

public class AsyncTaskResponse {
    private String responseString;
    private boolean isResponseStatusOK;
    private boolean isBadRequest;
    private Throwable error;


    public boolean isBadRequest() {
        return isBadRequest;
    }

    public void setBadRequest(boolean badRequest) {
        isBadRequest = badRequest;
    }

    /**
     * Sets all four fields at once; an empty instance leaves the text and error null and both
     * flags false.
     */
    public AsyncTaskResponse(String response, boolean status, boolean isBadRequest, Throwable error) {
        this.responseString = response;
        this.isResponseStatusOK = status;
        this.isBadRequest = isBadRequest;
        this.error = error;
    }

    public boolean isForbidden() {
        return false; }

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

    public void setResponseString(String response) {
        this.responseString = response;
    }

    public void setResponseStatusOK(boolean status) {
        this.isResponseStatusOK = status;
    }

    public void setError(Throwable error) {
        this.error = error;
    }
    public void setIsForbidden(boolean val){}
}
