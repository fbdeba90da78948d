/*
 * Extends ResponseResult with a list of withdrawal records, each holding amounts, time, card, bank
 * and status as strings.
 */
package com.minevo.arepay.response;

import java.util.List;

public class CashOutListResponse extends ResponseResult {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        /**
         * The requested and actual amounts are separate strings that nothing here relates, so any
         * difference between them must be computed by the caller after parsing both.
         */
        private String withdrawmoney;
        private String withdrawtime;
        private String bankcardnumber;
        private String bankname;
        private String withdrawstatus;
        private String actualmoney;

        public String getWithdrawmoney() {
            return withdrawmoney;
        }

        public String getWithdrawtime() {
            return withdrawtime;
        }

        public String getBankcardnumber() {
            return bankcardnumber;
        }

        public String getBankname() {
            return bankname;
        }

        public String getWithdrawstatus() {
            return withdrawstatus;
        }

        public String getActualmoney() {
            return actualmoney;
        }
    }
}
