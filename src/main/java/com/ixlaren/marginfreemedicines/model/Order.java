/*
 * Mutable bean with one int and otherwise string fields, used both as an order header and as an
 * order line. No setter validates or converts anything, and every field stays null, or 0 for
 * isRemarks, until set. In ViewOrderSMFragment the line path sets only product name, quantity,
 * amount, ptr, offers and both remarks. showHeader reads the header's type, number, retailer and
 * stockist names, date, status and amount.
 */
package com.ixlaren.marginfreemedicines.model;

/**
 * An order header or one order line, as the order lists and the order detail pages read it.
 */
public class Order {
    private String id;
    private String retailerId;
    private String retailerName;
    private String customerId;
    private String customerName;
    private String orderNo;
    /**
     * showHeader puts the type before the order number, joined by "-".
     */
    private String orderType;
    private String orderDate;
    private String orderTime;
    private String mobile;
    private String retailerMobile;
    private String status;
    /**
     * Shown with the stockist remarks in the detail page's tap dialog; empty, not null, when the
     * response lacked the key.
     */
    private String custRemarks;
    private String fileExtension;
    private String invoiceFlag;
    /**
     * Separate from amount; showHeader reads amount, not this field.
     */
    private String totalAmount;
    private String gpayId;
    private String paymentStatus;
    private String disclaimer;
    private String retailerRemarks;
    /**
     * The only int field, so it defaults to 0 rather than null.
     */
    private int isRemarks;
    /**
     * Holds the header total on a header and the line amount on a line; showHeader passes it
     * through Constants.roundStrAmount.
     */
    private String amount;
    private String stockistName;
    private String invoicePath;
    /**
     * Used as the title of the remarks dialog.
     */
    private String prodName;
    private String qty;
    private String offers;
    /**
     * Kept as text here, while Product holds its ptr as a BigDecimal.
     */
    private String ptr;
    /**
     * Set from the stockist remarks key with optString, so a missing key gives an empty string.
     */
    private String stockistRemarks;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getRetailerMobile() {
        return retailerMobile;
    }

    public void setRetailerMobile(String retailerMobile) {
        this.retailerMobile = retailerMobile;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCustRemarks() {
        return custRemarks;
    }

    public void setCustRemarks(String custRemarks) {
        this.custRemarks = custRemarks;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public String getInvoiceFlag() {
        return invoiceFlag;
    }

    public void setInvoiceFlag(String invoiceFlag) {
        this.invoiceFlag = invoiceFlag;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getGpayId() {
        return gpayId;
    }

    public void setGpayId(String gpayId) {
        this.gpayId = gpayId;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getDisclaimer() {
        return disclaimer;
    }

    public void setDisclaimer(String disclaimer) {
        this.disclaimer = disclaimer;
    }

    public String getRetailerRemarks() {
        return retailerRemarks;
    }

    public void setRetailerRemarks(String retailerRemarks) {
        this.retailerRemarks = retailerRemarks;
    }

    public int getIsRemarks() {
        return isRemarks;
    }

    /**
     * Stored as given, with no check on its range.
     */
    public void setIsRemarks(int isRemarks) {
        this.isRemarks = isRemarks;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getStockistName() {
        return stockistName;
    }

    public void setStockistName(String stockistName) {
        this.stockistName = stockistName;
    }

    public String getInvoicePath() {
        return invoicePath;
    }

    public void setInvoicePath(String invoicePath) {
        this.invoicePath = invoicePath;
    }

    public String getProdName() {
        return prodName;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getOffers() {
        return offers;
    }

    public void setOffers(String offers) {
        this.offers = offers;
    }

    public String getPtr() {
        return ptr;
    }

    public void setPtr(String ptr) {
        this.ptr = ptr;
    }

    public String getStockistRemarks() {
        return stockistRemarks;
    }

    /**
     * Stored as given; the detail page shows it verbatim after "Stockist Remarks: ".
     */
    public void setStockistRemarks(String stockistRemarks) {
        this.stockistRemarks = stockistRemarks;
    }
}
