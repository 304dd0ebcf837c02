/*
 * Mostly write-only holder: every field has a setter, but only transNo can be read back through
 * this class. The remaining values leave the object only through code that reads fields directly,
 * such as a JSON serializer.
 */
package com.quateto.myhpcl.model;

/**
 * One action taken offline on a task, as queued in OFFLINE_PROCESS_TRANS and sent to the server
 * as "transDetails".
 */
public class OfflineProcessTrans {

    private String appNo;

    private String txnType;

    private String transNo;

    private String approver;

    private String action;

    private String addedOn;

    private String addedBy;

    /**
     * Held as text rather than a boolean. Its meaning depends on the values callers set.
     */
    private String synced;

    private String remark;

    public void setAppNo(String appNo) {
        this.appNo = appNo;
    }

    public void setTxnType(String txnType) {
        this.txnType = txnType;
    }

    public String getTransNo() {
        return transNo;
    }

    public void setTransNo(String transNo) {
        this.transNo = transNo;
    }

    public void setApprover(String approver) {
        this.approver = approver;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAddedOn(String addedOn) {
        this.addedOn = addedOn;
    }

    public void setAddedBy(String addedBy) {
        this.addedBy = addedBy;
    }

    public void setSynced(String synced) {
        this.synced = synced;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
