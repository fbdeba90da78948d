/*
 * Describes one day of a payment-date calendar: its date string plus flags for the current month,
 * today, bill day, repayment day, clickable and selected. Every flag starts false and paydate
 * starts empty. A newly built day is therefore unmarked and not clickable until a caller sets the
 * flags it needs.
 */
package com.minevo.arepay.ui.intellectpay;

import com.minevo.arepay.response.ResponseResult;

public class PayDateBean3 extends ResponseResult {

    //是否为当前月份，是-true，不是-false
    private boolean isMonthYear=false;
    //是否为今天，是-true，不是-false
    private boolean isToday;

    /**
     * Set only through setBillDay. Like the other flags it defaults to false, so an unset value
     * reads as not a bill day.
     */
    private boolean isBillDay;
    //是否为还款日，是-true，不是-false
    private boolean isRepayDay;
    //是否可点击
    private boolean clickAble;
    //日期
    private String paydate;
    //是否被选中
    private boolean isSelected;

    public PayDateBean3() {
        this.paydate="";
    }

    public boolean isMonthYear() {
        return isMonthYear;
    }

    public void setMonthYear(boolean monthYear) {
        isMonthYear = monthYear;
    }

    public boolean isToday() {
        return isToday;
    }

    public void setToday(boolean today) {
        isToday = today;
    }

    public boolean isBillDay() {
        return isBillDay;
    }

    public void setBillDay(boolean billDay) {
        isBillDay = billDay;
    }

    public boolean isRepayDay() {
        return isRepayDay;
    }

    public void setRepayDay(boolean repayDay) {
        isRepayDay = repayDay;
    }

    public boolean isClickAble() {
        return clickAble;
    }

    public void setClickAble(boolean clickAble) {
        this.clickAble = clickAble;
    }

    public String getPaydate() {
        return paydate;
    }

    public void setPaydate(String paydate) {
        this.paydate = paydate;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
