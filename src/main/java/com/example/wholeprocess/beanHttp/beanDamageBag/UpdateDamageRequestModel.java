/*
 * Write-only request holding a String id, the response text and the staff member, all fixed in the
 * constructor.
 */
package com.example.wholeprocess.beanHttp.beanDamageBag;

/**
 * 航空公司回复伤损行李
 */
public class UpdateDamageRequestModel {
    private String id;
    private String responseComment;
    private String staff;

    public UpdateDamageRequestModel(String id, String responseComment, String staff) {
        this.id = id;
        this.responseComment = responseComment;
        this.staff = staff;
    }
}
