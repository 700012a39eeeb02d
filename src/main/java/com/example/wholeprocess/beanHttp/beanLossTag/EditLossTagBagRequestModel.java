/*
 * Write-only request for a loss-tagged bag: tag, color type, bag type, description, staff and
 * picture ids. Unlike the other requests that carry pictures, staff comes before the picture list
 * in its constructor.
 */
package com.example.wholeprocess.beanHttp.beanLossTag;

import java.util.List;

public class EditLossTagBagRequestModel {
    private String lossTag;
    private String colorType;
    private String bagType;
    private String description;
    private String staff;
    private List<String> picId;

    public EditLossTagBagRequestModel(String lossTag, String colorType, String bagType, String description, String staff, List<String> picId) {
        this.lossTag = lossTag;
        this.colorType = colorType;
        this.bagType = bagType;
        this.description = description;
        this.staff = staff;
        this.picId = picId;
    }
}
