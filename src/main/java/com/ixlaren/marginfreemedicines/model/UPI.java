package com.ixlaren.marginfreemedicines.model;

/**
 * A plan payment made through UPI: the plan, the amount and the merchant order code.
 */
public class UPI {
    private String planName;
    private String transactionAmount;
    private String transactionCode;

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getTransactionAmount() {
        return transactionAmount;
    }

    public void setTransactionAmount(String transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    public String getTransactionCode() {
        return transactionCode;
    }

    public void setTransactionCode(String transactionCode) {
        this.transactionCode = transactionCode;
    }
}
