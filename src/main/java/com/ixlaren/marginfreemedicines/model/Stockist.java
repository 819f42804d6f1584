/*
 * A plain data holder for one stockist: an id, a name, a three-part stockist address, the owner's
 * name, three-part address, contact and email, and a disclaimer text. Each field is read and
 * written through its own getter and setter with no checks, so any field may be null. Its toString
 * gives the name alone, which is what a list built from these objects displays.
 */
package com.ixlaren.marginfreemedicines.model;

/**
 * A stockist (supplier) a retailer can order from.
 */
public class Stockist {
    /**
     * Boxed Integer, so an unset id stays null rather than 0.
     */
    private Integer stockistId;
    private String stockistName;
    /**
     * The three sAddress fields are separate lines of one address; nothing joins or validates them
     * here.
     */
    private String sAddress;
    private String sAddress1;
    private String sAddress2;
    private String owner;
    private String ownerAddress;
    private String ownerAddress1;
    private String ownerAddress2;
    private String ownerContact;
    private String ownerEmail;
    private String disclaimerText;

    public Integer getStockistId() {
        return stockistId;
    }

    public void setStockistId(Integer stockistId) {
        this.stockistId = stockistId;
    }

    public String getStockistName() {
        return stockistName;
    }

    public void setStockistName(String stockistName) {
        this.stockistName = stockistName;
    }

    /**
     * Accessor names keep the field's lower-case s, as getsAddress and setsAddress, so any code or
     * mapping that looks them up by name must use these exact spellings.
     */
    public String getsAddress() {
        return sAddress;
    }

    public void setsAddress(String sAddress) {
        this.sAddress = sAddress;
    }

    public String getsAddress1() {
        return sAddress1;
    }

    public void setsAddress1(String sAddress1) {
        this.sAddress1 = sAddress1;
    }

    public String getsAddress2() {
        return sAddress2;
    }

    public void setsAddress2(String sAddress2) {
        this.sAddress2 = sAddress2;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getOwnerAddress() {
        return ownerAddress;
    }

    public void setOwnerAddress(String ownerAddress) {
        this.ownerAddress = ownerAddress;
    }

    public String getOwnerAddress1() {
        return ownerAddress1;
    }

    public void setOwnerAddress1(String ownerAddress1) {
        this.ownerAddress1 = ownerAddress1;
    }

    public String getOwnerAddress2() {
        return ownerAddress2;
    }

    public void setOwnerAddress2(String ownerAddress2) {
        this.ownerAddress2 = ownerAddress2;
    }

    public String getOwnerContact() {
        return ownerContact;
    }

    public void setOwnerContact(String ownerContact) {
        this.ownerContact = ownerContact;
    }

    public String getOwnerEmail() {
        return ownerEmail;
    }

    public void setOwnerEmail(String ownerEmail) {
        this.ownerEmail = ownerEmail;
    }

    public String getDisclaimerText() {
        return disclaimerText;
    }

    public void setDisclaimerText(String disclaimerText) {
        this.disclaimerText = disclaimerText;
    }

    /** The name, as the stockist spinner shows it. */
    @Override
    public String toString() {
        // Returns null when no name has been set.
        return stockistName;
    }
}
