/*
 * Holds a data object with a list of entries, each pairing an mcc name with an mcc code as
 * strings.
 */
package com.minevo.arepay.response;

import java.util.List;

public class MccInfoResponse {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Null when not populated, so a missing list and an empty list look different to callers.
         */
        private List<MccinfoBean> mccinfo;

        public List<MccinfoBean> getMccinfo() {
            return mccinfo;
        }

        public static class MccinfoBean {

            private String mccname;
            private String mcccode;

            public String getMccname() {
                return mccname;
            }

            public String getMcccode() {
                return mcccode;
            }
        }
    }
}
