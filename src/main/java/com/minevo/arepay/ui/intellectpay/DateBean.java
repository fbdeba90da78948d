/*
 * Holds a list of repayment dates plus the card's bill day and repay day, on top of the shared
 * status fields; the days are Strings, read as given.
 */
package com.minevo.arepay.ui.intellectpay;

import com.minevo.arepay.response.ResponseResult;
import java.util.List;

public class DateBean extends ResponseResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<String> repaydate;
        private String billday;
        private String repayday;

        public List<String> getRepaydate() {
            return repaydate;
        }

        public String getBillday() {
            return billday;
        }

        public String getRepayday() {
            return repayday;
        }
    }
}
