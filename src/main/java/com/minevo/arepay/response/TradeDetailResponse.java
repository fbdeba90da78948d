/*
 * Holds one order: its status and number, the paying card's bank and number, the receiving card's
 * bank and number, and the trade handling charge, all as Strings read through getters.
 */
package com.minevo.arepay.response;

public class TradeDetailResponse extends ResponseResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Kept as sent; nothing here maps it to a label.
         */
        private String orderstatus;
        private String ordernumber;
        private String tradebankname;
        private String tradebankcardnumber;
        private String gatheringbankname;
        private String gatheringbankcardnumber;
        /**
         * Charge for this order; TradeListResponse rows carry a field of the same name.
         */
        private String tradehandlingcharge;

        public String getOrderstatus() {
            return orderstatus;
        }

        public String getOrdernumber() {
            return ordernumber;
        }

        public String getTradebankname() {
            return tradebankname;
        }

        public String getTradebankcardnumber() {
            return tradebankcardnumber;
        }

        public String getGatheringbankname() {
            return gatheringbankname;
        }

        public String getGatheringbankcardnumber() {
            return gatheringbankcardnumber;
        }

        public String getTradehandlingcharge() {
            return tradehandlingcharge;
        }
    }
}
