package com.ixlaren.marginfreemedicines.model;

/**
 * One bell notification: a short text, the full text and an image path.
 */
public class BellNotification {
    private String shotDesc;
    private String description;
    private String imgPath;

    public BellNotification(String shotDesc, String description, String imgPath) {
        this.shotDesc = shotDesc;
        this.description = description;
        this.imgPath = imgPath;
    }

    public String getShotDesc() {
        return shotDesc;
    }

    public String getDescription() {
        return description;
    }

    public String getImgPath() {
        return imgPath;
    }
}
