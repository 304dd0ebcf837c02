/*
 * Plain holder with no logic. Only the app number, transaction type and display name have setters.
 * The other five fields can be filled only by code that writes fields directly, and otherwise stay
 * null.
 */
package com.quateto.myhpcl.model;

/**
 * Display setup row: how one field or button of a task type is shown. All values are text and
 * null until set.
 */
public class OfflineAppUiDisplaySetup {

    private String app_no;

    private String txn_type;

    private String display_name;

    private String field_type;

    /**
     * The sequence number is text, so a string comparison would put "10" before "2". Convert it to
     * a number before using it for ordering.
     */
    private String seq_no;

    private String display_type;

    private String status;

    private String buttonValue;

    public String getApp_no() {
        return app_no;
    }

    public void setApp_no(String app_no) {
        this.app_no = app_no;
    }

    public String getTxn_type() {
        return txn_type;
    }

    public void setTxn_type(String txn_type) {
        this.txn_type = txn_type;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getField_type() {
        return field_type;
    }

    public String getSeq_no() {
        return seq_no;
    }

    public String getDisplay_type() {
        return display_type;
    }

    public String getStatus() {
        return status;
    }

    public String getButtonValue() {
        return buttonValue;
    }
}
