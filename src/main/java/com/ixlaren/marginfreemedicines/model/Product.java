/*
 * Mutable product holder. ptr, quantity and amount are BigDecimal, stockId is a boxed Integer, and
 * the rest are strings. Every field is null until set, so any arithmetic on the BigDecimals or
 * unboxing of stockId needs those fields set first. toString returns only the name, so a list that
 * prints items with toString shows just the product name.
 */
package com.ixlaren.marginfreemedicines.model;

import java.math.BigDecimal;

/**
 * A product from a stock search, and a cart line once a stockist, quantity and amount are set.
 */
public class Product {
    private String productId;
    private String productName;
    private String company;
    private String lable;
    /**
     * Kept as text, unlike ptr, which is a BigDecimal.
     */
    private String MRP;
    private String expiry;
    /**
     * Stored as a BigDecimal so prices keep their exact decimal digits; null until set.
     */
    private BigDecimal ptr;
    private String offer;
    private String remarks;
    /**
     * A BigDecimal, so fractional quantities are possible and no rounding happens here.
     */
    private BigDecimal quantity;
    private BigDecimal amount;
    /**
     * A boxed Integer, so an unset id is null rather than 0; unboxing it before it is set throws.
     */
    private Integer stockId;
    private String stockistName;
    private String stockistLocation;
    private String disclaimerText;
    private String retailerId;
    private String retailerName;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getLable() {
        return lable;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }

    public String getMRP() {
        return MRP;
    }

    public void setMRP(String MRP) {
        this.MRP = MRP;
    }

    public String getExpiry() {
        return expiry;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public BigDecimal getPtr() {
        return ptr;
    }

    public void setPtr(BigDecimal ptr) {
        this.ptr = ptr;
    }

    public String getOffer() {
        return offer;
    }

    public void setOffer(String offer) {
        this.offer = offer;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    /**
     * Stored as given; nothing here recomputes amount from quantity and ptr.
     */
    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public Integer getStockId() {
        return stockId;
    }

    public void setStockId(Integer stockId) {
        this.stockId = stockId;
    }

    public String getStockistName() {
        return stockistName;
    }

    public void setStockistName(String stockistName) {
        this.stockistName = stockistName;
    }

    public String getStockistLocation() {
        return stockistLocation;
    }

    public void setStockistLocation(String stockistLocation) {
        this.stockistLocation = stockistLocation;
    }

    public String getDisclaimerText() {
        return disclaimerText;
    }

    public void setDisclaimerText(String disclaimerText) {
        this.disclaimerText = disclaimerText;
    }

    public String getRetailerId() {
        return retailerId;
    }

    public void setRetailerId(String retailerId) {
        this.retailerId = retailerId;
    }

    public String getRetailerName() {
        return retailerName;
    }

    public void setRetailerName(String retailerName) {
        this.retailerName = retailerName;
    }

    /** The name, as suggestion lists show it. */
    @Override
    public String toString() {
        // Returns null while no name has been set.
        return productName;
    }
}
