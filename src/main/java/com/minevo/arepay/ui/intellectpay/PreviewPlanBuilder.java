/*
 * A Serializable carrier for the plan parameters that PreviewPlanActivity reads from its
 * "plandata" extra: credit card number, debit card number and name, amount, repayment date, trade
 * area code and pay type. The constructor sets every field to an empty string, so getters return
 * empty rather than null unless a setter is passed null. PreviewPlanActivity copies these values
 * into its PreviewPlan request.
 */
package com.minevo.arepay.ui.intellectpay;

import java.io.Serializable;

public class PreviewPlanBuilder implements Serializable {


    /***银行卡号*/
    private String bankcardnumber;
    /***储蓄卡*/
    private String debitcardnumber;
    /**
     * Used only to build the debit card's display label. Unlike the other fields, it is not sent
     * in the preview request.
     */
    private String debitcardName;
    /***金额*/
    private String money;
    /***还款日期*/
    private String repaydate;
    /***交易区*/
    private String tradeareacode;
    /***交易类型*/
    private String payType;

    public String getDebitcardName() {
        return debitcardName;
    }

    public void setDebitcardName(String debitcardName) {
        this.debitcardName = debitcardName;
    }

    public String getDebitcardnumber() {
        return debitcardnumber;
    }

    public void setDebitcardnumber(String debitcardnumber) {
        this.debitcardnumber = debitcardnumber;
    }

    public PreviewPlanBuilder() {
        this.bankcardnumber = "";
        this.money = "";
        this.repaydate = "";
        this.tradeareacode = "";
        payType = "";
        debitcardName = "";
        debitcardnumber = "";
    }

    public String getBankcardnumber() {
        return bankcardnumber;
    }

    public void setBankcardnumber(String bankcardnumber) {
        this.bankcardnumber = bankcardnumber;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getRepaydate() {
        return repaydate;
    }

    public void setRepaydate(String repaydate) {
        this.repaydate = repaydate;
    }

    public String getTradeareacode() {
        return tradeareacode;
    }

    public void setTradeareacode(String tradeareacode) {
        this.tradeareacode = tradeareacode;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

}
