/*
 * Holds a list of order summaries, each with an amount, a creation time, a charge, a status and an
 * order id. Here data is the list itself, not an object wrapping it.
 */
package com.minevo.arepay.response;

import java.util.List;

public class TradeListResponse extends ResponseResult {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String ordermoney;
        private String createtime;
        private String tradehandlingcharge;
        private String orderstatus;
        /**
         * Identifies the row; it is a String like every other field here.
         */
        private String orderid;

        public String getOrdermoney() {
            return ordermoney;
        }

        public String getCreatetime() {
            return createtime;
        }

        public String getTradehandlingcharge() {
            return tradehandlingcharge;
        }

        public String getOrderstatus() {
            return orderstatus;
        }

        public String getOrderid() {
            return orderid;
        }
    }
}
