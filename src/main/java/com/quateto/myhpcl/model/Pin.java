/*
 * Bean for a PIN request carrying the employee number, the old and new PINs, the auth token and a
 * forgot-PIN flag.
 */
package com.quateto.myhpcl.model;

public class Pin {

    private String empNo;

    private String oldPin;

    private String authToken;

    private String newPin;

    /**
     * Defaults to false, so a request reads as a normal PIN change until setForgotPin(true) is
     * called.
     */
    private boolean forgotPin;



    public String getNewPin() {
        return newPin;
    }

    public void setNewPin(String newPin) {
        this.newPin = newPin;
    }

    public String getEmpNo() {
        return empNo;
    }

    public void setEmpNo(String empNo) {
        this.empNo = empNo;
    }

    public String getOldPin() {
        return oldPin;
    }

    public void setOldPin(String oldPin) {
        this.oldPin = oldPin;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public boolean getForgotPin() {
        return forgotPin;
    }

    public void setForgotPin(boolean forgotPin) {
        this.forgotPin = forgotPin;
    }
}
