/*
 * Bean for a login reply: the user's identity (encrypted and plain employee number, name, status,
 * photo string), the auth token, extra menu names, a my-tasks count, an error message, and flags
 * for PIN set-up, valid user, multiple access and logout. Every field is written only by its
 * setter and read back unchanged by its getter.
 */
package com.quateto.myhpcl.model;

import java.util.List;

public class LoginServiceResponse {

    private String encryptEmpno;

    private String authToken;

    private String empName;

    private String empNo;

    private String empStatus;

    private String empPhotostr;

    /**
     * Stays null rather than empty when no menus are set, so readers need a null check.
     */
    private List<String> additionalMenus;

    /**
     * The four boolean flags default to false and the task count to 0, so a reply that never sets
     * them reads as no PIN, invalid user, single access and not logged out.
     */
    private boolean isPinCreated;

    private boolean isValidUser;

    private boolean isAllowMultipleAccess;

    private boolean isLoggedOut;

    private String errorMessage;

    private int mytasksCount;

    public String getEncryptEmpno() {
        return encryptEmpno;
    }

    /**
     * Stores its argument in encryptEmpno, not empNo.
     */
    public void setEncryptEmpno(String empno) {
        this.encryptEmpno = empno;
    }

    public boolean isValidUser() {
        return isValidUser;
    }

    public void setValidUser(boolean validUser) {
        isValidUser = validUser;
    }

    public boolean isAllowMultipleAccess() {
        return isAllowMultipleAccess;
    }

    public void setAllowMultipleAccess(boolean allowMultipleAccess) {
        isAllowMultipleAccess = allowMultipleAccess;
    }

    public boolean isLoggedOut() {
        return isLoggedOut;
    }

    public void setLoggedOut(boolean loggedOut) {
        isLoggedOut = loggedOut;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getEmpNo() {
        return empNo;
    }

    public void setEmpNo(String empNo) {
        this.empNo = empNo;
    }

    public String getEmpName() {
        return empName;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public String getEmpStatus() {
        return empStatus;
    }

    public void setEmpStatus(String empStatus) {
        this.empStatus = empStatus;
    }

    public String getEmpPhotostr() {
        return empPhotostr;
    }

    public void setEmpPhotostr(String empPhotostr) {
        this.empPhotostr = empPhotostr;
    }

    public List<String> getAdditionalMenus() {
        return additionalMenus;
    }

    public void setAdditionalMenus(List<String> additionalMenus) {
        this.additionalMenus = additionalMenus;
    }

    public boolean isPinCreated() {
        return isPinCreated;
    }

    public void setPinCreated(boolean pinCreated) {
        isPinCreated = pinCreated;
    }

    public int getMytasksCount() {
        return mytasksCount;
    }

    public void setMytasksCount(int mytasksCount) {
        this.mytasksCount = mytasksCount;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
