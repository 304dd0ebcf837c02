package com.quateto.myhpcl.model;

/**
 * Status reply of the server; "000" means the request was accepted.
 */
public class ResponseData {

    private String statusCode;

    public String getStatusCode() {
        return statusCode;
    }
}
