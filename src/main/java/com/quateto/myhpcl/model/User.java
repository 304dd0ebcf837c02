package com.quateto.myhpcl.model;

/**
 * The employee and device details sent in every request body. Gson writes the fields, so their
 * names are the wire format; a field left unset is left out of the JSON.
 */
public class User {

    private String empNo;

    private String password;

    private String fcmKey;

    private String imei;

    private String deviceId;

    private String simNo;

    private int version;

    private String authToken;

    private String empStatus;

    public void setEmpNo(String empNo) {
        this.empNo = empNo;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setFcmKey(String fcmKey) {
        this.fcmKey = fcmKey;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setSimNo(String simNo) {
        this.simNo = simNo;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setEmpStatus(String empStatus) {
        this.empStatus = empStatus;
    }
}
