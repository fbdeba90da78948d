/*
 * A plain holder passed between screens. It implements Serializable and every field is a String,
 * so it can go whole into an Intent extra or a Bundle.
 */
package com.minevo.arepay.ui.cashout;

import java.io.Serializable;

/**
 * What the withdrawal screen shows: the balance and the settlement card it pays to.
 */
public class CashDataBuilder implements Serializable {
    /**
     * Stored as the text given to the setter, with no parsing or formatting, so a caller summing
     * or comparing it must parse it first.
     */
    private String money;
    private String bankName;
    private String cardNum;
    private String bankIcon;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getBankIcon() {
        return bankIcon;
    }

    public void setBankIcon(String bankIcon) {
        this.bankIcon = bankIcon;
    }
}
