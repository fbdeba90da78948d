/*
 * Extends ResponseResult with a list of task records. Each record carries type, order number, card
 * info, time, status, four money figures and the task id as strings.
 */
package com.minevo.arepay.response;

import java.util.List;

public class PayTaskResponse extends ResponseResult {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String tasktype;
        private String ordernumber;
        private String bankcardinfo;
        private String createtime;
        /**
         * Status and type are strings compared by value; no enum constrains them.
         */
        private String taskstatus;
        /**
         * Total and already-done amounts are independent strings, and no remaining amount is
         * stored, so callers derive it; for example, a total of "1000" minus a repaid "400" leaves
         * 600.
         */
        private String repaytotalmoney;
        private String repaytotalhandlingcharge;
        private String repayedmoney;
        private String handledcharge;
        private String repaytaskid;

        public String getTasktype() {
            return tasktype;
        }

        public String getOrdernumber() {
            return ordernumber;
        }

        public String getBankcardinfo() {
            return bankcardinfo;
        }

        public String getCreatetime() {
            return createtime;
        }

        public String getTaskstatus() {
            return taskstatus;
        }

        public String getRepaytotalmoney() {
            return repaytotalmoney;
        }

        public String getRepaytotalhandlingcharge() {
            return repaytotalhandlingcharge;
        }

        public String getRepayedmoney() {
            return repayedmoney;
        }

        public String getHandledcharge() {
            return handledcharge;
        }

        public String getRepaytaskid() {
            return repaytaskid;
        }
    }
}
