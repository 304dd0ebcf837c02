package com.quateto.myhpcl.model;

/**
 * One key/value row of a task's data, as the server sends it in AppDataModel.
 */
public class DataModel {

    private String key;

    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
