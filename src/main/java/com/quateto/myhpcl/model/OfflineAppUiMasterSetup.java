/*
 * Bean for one master setup row of the offline UI, keyed by app number and transaction type, with
 * a status and a multi-select setting. All four are strings, so the multi-select setting is text
 * rather than a boolean and has to be compared as text.
 */
package com.quateto.myhpcl.model;

public class OfflineAppUiMasterSetup {

    private String app_no;

    private String txn_type;

    private String isMultiSelectAllowed;

    private String status;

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

    public String getIsMultiSelectAllowed() {
        return isMultiSelectAllowed;
    }

    public void setIsMultiSelectAllowed(String isMultiSelectAllowed) {
        this.isMultiSelectAllowed = isMultiSelectAllowed;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
