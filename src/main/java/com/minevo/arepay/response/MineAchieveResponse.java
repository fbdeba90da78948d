/*
 * Extends ResponseResult with a data object holding today and month earnings, a partner count and
 * a list of earning entries. Each entry has type, time, person, icon, amount and message strings.
 */
package com.minevo.arepay.response;

import java.util.List;

public class MineAchieveResponse extends ResponseResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Today and month totals are separate strings, not sums over earninfo; nothing here
         * recomputes them from the list.
         */
        private String todayearn;
        private String monthearn;
        private String partnercount;
        private List<EarninfoBean> earninfo;

        public String getTodayearn() {
            return todayearn;
        }

        public String getMonthearn() {
            return monthearn;
        }

        public String getPartnercount() {
            return partnercount;
        }

        public List<EarninfoBean> getEarninfo() {
            return earninfo;
        }

        /**
         * Entries are plain holders whose amount is text, so summing them means parsing each value
         * first, for example "1.50" plus "2.25" gives 3.75.
         */
        public static class EarninfoBean {

            private String earntype;
            private String incometime;
            private String incomeperson;
            private String incomepersonicon;
            private String incomemoney;
            private String trademessage;

            public String getEarntype() {
                return earntype;
            }

            public String getIncometime() {
                return incometime;
            }

            public String getIncomeperson() {
                return incomeperson;
            }

            public String getIncomepersonicon() {
                return incomepersonicon;
            }

            public String getIncomemoney() {
                return incomemoney;
            }

            public String getTrademessage() {
                return trademessage;
            }
        }
    }
}
