/*
 * Plain holder for a place suggestion's two strings; both stay null until set.
 */
package com.ixlaren.marginfreemedicines.model;

/**
 * A place suggestion: the exact location and its district.
 */
public class Location {
    private String exactLocation;
    private String district;

    public String getExactLocation() {
        return exactLocation;
    }

    public void setExactLocation(String exactLocation) {
        this.exactLocation = exactLocation;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }
}
