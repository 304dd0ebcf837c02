/*
 * Bean for a file service reply, holding an auth token, an encrypted employee number and the file
 * content as a string, each null until its setter runs.
 */
package com.quateto.myhpcl.model;

public class FileServiceResponse {

    private String authToken;

    private String encryptEmpno;

    private String fileStr;

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getEncryptEmpno() {
        return encryptEmpno;
    }

    public void setEncryptEmpno(String encryptEmpno) {
        this.encryptEmpno = encryptEmpno;
    }

    public String getFileStr() {
        return fileStr;
    }

    public void setFileStr(String fileStr) {
        this.fileStr = fileStr;
    }
}
