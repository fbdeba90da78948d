/*
 * Extends ResponseResult with a list of records. Each record holds a repay task id, balance, bank
 * details, card number, icon, bag id, gathering card info and creation time, all as strings.
 */
package com.minevo.arepay.response;

import java.util.List;

public class PayBackResponse extends ResponseResult {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String repaytaskid;
        /**
         * Balance is text, so any arithmetic or comparison on it needs parsing first.
         */
        private String balance;
        private String bankname;
        private String bankcardnumber;
        private String bankicon;
        private String memberrepaybagid;
        /**
         * Gathering card info is one opaque string, kept separate from the bank name and card
         * number fields beside it.
         */
        private String gatheringbankcardinfo;
        private String createtime;

        public String getRepaytaskid() {
            return repaytaskid;
        }

        public String getBalance() {
            return balance;
        }

        public String getBankname() {
            return bankname;
        }

        public String getBankcardnumber() {
            return bankcardnumber;
        }

        public String getBankicon() {
            return bankicon;
        }

        public String getMemberrepaybagid() {
            return memberrepaybagid;
        }

        public String getGatheringbankcardinfo() {
            return gatheringbankcardinfo;
        }

        public String getCreatetime() {
            return createtime;
        }
    }
}
