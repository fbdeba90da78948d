/*
 * Extends ResponseResult with a single data object of member-level, authorization, link and popup
 * fields. All of them are strings with getters only, so they reflect exactly what was parsed.
 */
package com.minevo.arepay.response;

public class MerStatusResponse extends ResponseResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String memberlevelname;
        private String levelicon;
        private String memberlevelcode;
        /**
         * Auth status and merchant auth status are separate fields, read independently with no
         * link between them.
         */
        private String authstatus;
        private String merchantauthstatus;
        /**
         * The three URL fields are stored as given, with no format check.
         */
        private String netapplyurl;
        private String evaluateurl;
        private String exchangeurl;
        /**
         * The popup flag is a string, not a boolean, so callers decide it by comparing text; the
         * popup content sits beside it as a separate string.
         */
        private String ispopup;
        private String popcontent;

        public String getMemberlevelname() {
            return memberlevelname;
        }

        public String getLevelicon() {
            return levelicon;
        }

        public String getMemberlevelcode() {
            return memberlevelcode;
        }

        public String getAuthstatus() {
            return authstatus;
        }

        public String getMerchantauthstatus() {
            return merchantauthstatus;
        }

        public String getNetapplyurl() {
            return netapplyurl;
        }

        public String getEvaluateurl() {
            return evaluateurl;
        }

        public String getExchangeurl() {
            return exchangeurl;
        }

        public String getIspopup() {
            return ispopup;
        }

        public String getPopcontent() {
            return popcontent;
        }
    }
}
