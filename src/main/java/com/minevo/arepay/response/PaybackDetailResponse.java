/*
 * Extends ResponseResult with a data object holding a mark, a total withdraw amount and a list of
 * detail entries. Each entry has task money, handling charge, withdraw money and creation time as
 * strings.
 */
package com.minevo.arepay.response;

import java.util.List;

public class PaybackDetailResponse extends ResponseResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String mark;
        /**
         * The total is stored, not summed from the entries, so it need not equal the sum of their
         * withdraw amounts.
         */
        private String totalwithdrawmoney;
        private List<RepaydetailinfoBean> repaydetailinfo;

        public String getMark() {
            return mark;
        }

        public String getTotalwithdrawmoney() {
            return totalwithdrawmoney;
        }

        public List<RepaydetailinfoBean> getRepaydetailinfo() {
            return repaydetailinfo;
        }

        public static class RepaydetailinfoBean {

            /**
             * taskMoney uses camel case, unlike its lowercase siblings, so name-based binding
             * needs the key with exactly that casing.
             */
            private String taskMoney;
            private String handlingcharge;
            private String withdrawmoney;
            private String createtime;

            public String getTaskMoney() {
                return taskMoney;
            }

            public String getHandlingcharge() {
                return handlingcharge;
            }

            public String getWithdrawmoney() {
                return withdrawmoney;
            }

            public String getCreatetime() {
                return createtime;
            }
        }
    }
}
