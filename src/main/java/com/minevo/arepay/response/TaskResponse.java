/*
 * Describes a proposed repayment plan: the card, its reserved money, totals and task id, then a
 * list of dates, each with a list of planned steps. Every level implements Serializable, so the
 * whole tree can be written with Java serialisation, for example into an Intent extra. The lists
 * it holds must then be of a serialisable type.
 */
package com.minevo.arepay.response;

import java.io.Serializable;
import java.util.List;

/**
 * ResponseResult is not Serializable, so status, msg and deviceid are not written when this object
 * is serialised and come back null; only the data tree survives.
 */
public class TaskResponse extends ResponseResult implements Serializable {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Without Serializable on a nested bean, serialising the response would throw
     * NotSerializableException as soon as that bean is present.
     */
    public static class DataBean implements Serializable {

        private String bankcardreservedmoney;
        private String bankname;
        private String bankcardnumber;
        private String totalhandlingcharge;
        private String repaynumber;
        private String repaytotalmoney;
        private List<PlaninfoBean> planinfo;
        private String repaytaskid;

        public String getBankcardreservedmoney() {
            return bankcardreservedmoney;
        }

        public String getBankname() {
            return bankname;
        }

        public String getBankcardnumber() {
            return bankcardnumber;
        }

        public String getTotalhandlingcharge() {
            return totalhandlingcharge;
        }

        public String getRepaynumber() {
            return repaynumber;
        }

        public String getRepaytotalmoney() {
            return repaytotalmoney;
        }

        public List<PlaninfoBean> getPlaninfo() {
            return planinfo;
        }

        public String getRepaytaskid() {
            return repaytaskid;
        }

        public static class PlaninfoBean implements Serializable {

            private String repaydate;
            private List<PlandetailBean> plandetail;

            public String getRepaydate() {
                return repaydate;
            }

            public List<PlandetailBean> getPlandetail() {
                return plandetail;
            }

            public static class PlandetailBean implements Serializable {

                private String repaytype;
                private String repaymoney;
                private String handlingcharge;
                private String repaytime;

                public String getRepaytype() {
                    return repaytype;
                }

                public String getRepaymoney() {
                    return repaymoney;
                }

                public String getHandlingcharge() {
                    return handlingcharge;
                }

                public String getRepaytime() {
                    return repaytime;
                }
            }
        }
    }
}
