/*
 * Membership plan entry that mixes display prices in yuan with the payable amount in fen.
 */
package com.lorderel.profyteacher.entity;

/**
 * 会员套餐：validPeriod 为天数，validPeriodName 为原价，amount 为现价（元），
 * totalFee 为支付金额（分）。biz 为 1 表示当前选中的套餐。
 */
public class VipPriceInfo extends Entity {
    private String code = "";
    /**
     * Plan length in days, for example 365.
     */
    private int validPeriod = 0;
    /**
     * Holds the original price in yuan, shown next to amount.
     */
    private double validPeriodName = 0;
    private double amount = 0;
    /**
     * In fen, so a 30-yuan plan carries amount 30.0 and totalFee 3000.
     */
    private int totalFee = 0;
    /**
     * A value of 1 marks the selected plan; any other value means not selected.
     */
    private int biz = 0;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getValidPeriod() {
        return validPeriod;
    }

    public void setValidPeriod(int validPeriod) {
        this.validPeriod = validPeriod;
    }

    public double getValidPeriodName() {
        return validPeriodName;
    }

    public void setValidPeriodName(double validPeriodName) {
        this.validPeriodName = validPeriodName;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public int getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(int totalFee) {
        this.totalFee = totalFee;
    }

    public int getBiz() {
        return biz;
    }

    public void setBiz(int biz) {
        this.biz = biz;
    }
}
