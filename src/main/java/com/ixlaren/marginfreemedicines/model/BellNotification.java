package com.ixlaren.marginfreemedicines.model;

/**
 * One bell notification: a short text, the full text and an image path.
 */
public class BellNotification {
    private String shortDesc;
    private String description;
    private String imgPath;

    public BellNotification(String shortDesc, String description, String imgPath) {
        this.shortDesc = shortDesc;
        this.description = description;
        this.imgPath = imgPath;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public String getDescription() {
        return description;
    }

    public String getImgPath() {
        return imgPath;
    }
}
