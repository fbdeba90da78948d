/*
 * Holds one payment date string and a selected flag, on top of whatever ResponseResult carries.
 * paydate starts as an empty string rather than null until a setter replaces it.
 */
package com.minevo.arepay.ui.intellectpay;

import com.minevo.arepay.response.ResponseResult;

public class PayDateBean2 extends ResponseResult {

    //日期
    private String paydate;
    private boolean isSelected;

    public PayDateBean2() {
        this.paydate = "";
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
