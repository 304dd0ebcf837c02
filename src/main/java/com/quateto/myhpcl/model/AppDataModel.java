/*
 * Plain bean for one app transaction request: identifiers for the app, the transaction type and
 * the transaction number, the approver, a password, and a list of DataModel entries. Every field
 * starts as null and changes only through its setter, which stores the value without checks.
 */
package com.quateto.myhpcl.model;

import java.util.List;

public class AppDataModel {

    private String appId;

    private String txnType;

    private String transNo;

    private String approver;

    private List<DataModel> data;

    private String password;

    public List<DataModel> getData() {
        return data;
    }

    public void setData(List<DataModel> data) {
        this.data = data;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getTxnType() {
        return txnType;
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

    public String getApprover() {
        return approver;
    }

    public void setApprover(String approver) {
        this.approver = approver;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
