/*
 * Gson target for a reply listing activation codes. data.activatecodeinfo holds one entry per
 * code, with its level name, its use flag and who used it and when. There are only getters, so
 * Gson fills the fields by reflection.
 */
package com.minevo.arepay.response;

import java.util.List;

public class ActiveCodeResponse {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Stays null when the reply has no activatecodeinfo key, so callers must check it before
         * iterating.
         */
        private List<ActivatecodeinfoBean> activatecodeinfo;

        public List<ActivatecodeinfoBean> getActivatecodeinfo() {
            return activatecodeinfo;
        }

        public static class ActivatecodeinfoBean {

            private String activatecode;
            private String levelname;
            private String isuse;
            private String usemembername;
            private String usetime;

            public String getActivatecode() {
                return activatecode;
            }

            public String getLevelname() {
                return levelname;
            }

            public String getIsuse() {
                return isuse;
            }

            public String getUsemembername() {
                return usemembername;
            }

            public String getUsetime() {
                return usetime;
            }
        }
    }
}
