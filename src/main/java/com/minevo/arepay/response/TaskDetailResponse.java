/*
 * Describes one repayment task on three levels: the card and its totals, then a list of repayment
 * dates, each holding a list of the steps for that date with time, type, amount, charge and
 * status. Counts such as totalrepaynumber and repayednumber and amounts such as repaytotalmoney
 * and repayedmoney sit side by side as Strings. Progress such as "3 of 12", or a remaining amount,
 * must therefore be parsed and worked out by the caller. No value is computed here; every getter
 * returns its field as read.
 */
package com.minevo.arepay.response;

import java.util.List;

public class TaskDetailResponse extends ResponseResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String bankicon;
        private String gatheringbankcardinfo;
        private String bankname;
        private String bankcardnumber;
        private String billday;
        private String repayday;
        private String totalrepaynumber;
        private String repaytotalmoney;
        private String totalhandlingcharge;
        private String repayednumber;
        private String repayedmoney;
        private String handlingcharge;
        /**
         * One entry per date, and each date's steps sit in its own repaytaskDetailInfo, so the
         * full step list is all of those lists joined in order.
         */
        private List<RepayTaskInfoBean> repayTaskInfo;

        public String getBankicon() {
            return bankicon;
        }

        public String getGatheringbankcardinfo() {
            return gatheringbankcardinfo;
        }

        public String getBankname() {
            return bankname;
        }

        public String getBankcardnumber() {
            return bankcardnumber;
        }

        public String getBillday() {
            return billday;
        }

        public String getRepayday() {
            return repayday;
        }

        public String getTotalrepaynumber() {
            return totalrepaynumber;
        }

        public String getRepaytotalmoney() {
            return repaytotalmoney;
        }

        public String getTotalhandlingcharge() {
            return totalhandlingcharge;
        }

        public String getRepayednumber() {
            return repayednumber;
        }

        public String getRepayedmoney() {
            return repayedmoney;
        }

        public String getHandlingcharge() {
            return handlingcharge;
        }

        public List<RepayTaskInfoBean> getRepayTaskInfo() {
            return repayTaskInfo;
        }

        public static class RepayTaskInfoBean {

            private String repaydate;
            private List<RepaytaskDetailInfoBean> repaytaskDetailInfo;

            public String getRepaydate() {
                return repaydate;
            }

            public List<RepaytaskDetailInfoBean> getRepaytaskDetailInfo() {
                return repaytaskDetailInfo;
            }

            public static class RepaytaskDetailInfoBean {

                private String repaytime;
                private String repaytype;
                private String repaymoney;
                /**
                 * Charge for this single step, kept apart from the task-level handlingcharge and
                 * totalhandlingcharge fields.
                 */
                private String handlingcharge;
                /**
                 * Kept as a String; this class gives its values no meaning.
                 */
                private String repaytaskstatus;

                public String getRepaytime() {
                    return repaytime;
                }

                public String getRepaytype() {
                    return repaytype;
                }

                public String getRepaymoney() {
                    return repaymoney;
                }

                public String getHandlingcharge() {
                    return handlingcharge;
                }

                public String getRepaytaskstatus() {
                    return repaytaskstatus;
                }
            }
        }
    }
}
