/*
 * Holds one search result row. SupplierSearchCTFragment sets the id, name, location and image,
 * with the image empty when the response lacks it. It never sets retailerId, which stays null
 * there.
 */
package com.ixlaren.marginfreemedicines.model;

/**
 * One supplier search result: a stockist or pharmacy shown on a dashboard card.
 */
public class Search {
    private String stockistId;
    /**
     * Set by none of the shown code, so it is null unless set elsewhere.
     */
    private String retailerId;
    private String stockistName;
    private String location;
    private String image;

    public String getStockistId() {
        return stockistId;
    }

    public void setStockistId(String stockistId) {
        this.stockistId = stockistId;
    }

    public String getRetailerId() {
        return retailerId;
    }

    public void setRetailerId(String retailerId) {
        this.retailerId = retailerId;
    }

    public String getStockistName() {
        return stockistName;
    }

    public void setStockistName(String stockistName) {
        this.stockistName = stockistName;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        // Stored as given; an empty string means the response carried no image.
        this.image = image;
    }
}
