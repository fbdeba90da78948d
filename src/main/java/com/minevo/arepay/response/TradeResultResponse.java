/*
 * Carries a single order id beside the shared status fields.
 */
package com.minevo.arepay.response;

public class TradeResultResponse extends ResponseResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String orderid;

        public String getOrderid() {
            return orderid;
        }
    }
}
