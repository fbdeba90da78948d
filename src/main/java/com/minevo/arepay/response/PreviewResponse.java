/*
 * Extends ResponseResult with a data object holding a withdraw tax point, fee, requested amount
 * and actual amount, all as strings.
 */
package com.minevo.arepay.response;

public class PreviewResponse extends ResponseResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * No computation links these four values; the actual amount is read as supplied, not
         * derived from the amount minus the fee.
         */
        private String withdrawtaxpoint;
        private String withdrawfee;
        private String withdrawmoney;
        private String actualmoney;

        public String getWithdrawtaxpoint() {
            return withdrawtaxpoint;
        }

        public String getWithdrawfee() {
            return withdrawfee;
        }

        public String getWithdrawmoney() {
            return withdrawmoney;
        }

        public String getActualmoney() {
            return actualmoney;
        }
    }
}
