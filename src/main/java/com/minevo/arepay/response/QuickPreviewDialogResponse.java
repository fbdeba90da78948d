/*
 * Carries one data object with the figures of a trade preview: the trade and actual amounts, the
 * handling charge and its percentage, a withdrawal charge, and the minimum and maximum limits.
 * Every value is a String, so a caller comparing an amount with minlimit or maxlimit must parse
 * both first.
 */
package com.minevo.arepay.response;

public class QuickPreviewDialogResponse extends ResponseResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String trademoney;
        private String actualmoney;
        private String handlingcharge;
        private String handlingchargepercent;
        private String withdrawhandlingcharge;
        private String minlimit;
        private String maxlimit;

        public String getTrademoney() {
            return trademoney;
        }

        public String getActualmoney() {
            return actualmoney;
        }

        public String getHandlingcharge() {
            return handlingcharge;
        }

        public String getHandlingchargepercent() {
            return handlingchargepercent;
        }

        public String getWithdrawhandlingcharge() {
            return withdrawhandlingcharge;
        }

        public String getMinlimit() {
            return minlimit;
        }

        public String getMaxlimit() {
            return maxlimit;
        }
    }
}
