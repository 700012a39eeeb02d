/*
 * Write-only request with the user name and both the old and new password as strings, set only in
 * the constructor.
 */
package com.example.wholeprocess.beanHttp.beanIdentity;

public class ChangePasswordModel {
    private String userName;
    private String oldPassword;
    private String newPassword;

    public ChangePasswordModel(String userName, String oldPassword, String newPassword) {
        this.userName = userName;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }
}
