/*
 * Bean for one transaction type of the offline UI: app number, type code, description and status,
 * all strings.
 */
package com.quateto.myhpcl.model;

public class OfflineAppUiTxnTypeSetup {

    private String app_no;

    private String txn_type;

    /**
     * CustomGridAdapter shows this text as the label of each grid cell.
     */
    private String txn_desc;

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

    public String getTxn_desc() {
        return txn_desc;
    }

    public void setTxn_desc(String txn_desc) {
        this.txn_desc = txn_desc;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
