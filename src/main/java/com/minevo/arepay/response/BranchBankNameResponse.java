/*
 * Wraps a data object that holds a list of branch entries, each pairing a branch bank name with a
 * branch bank number as strings.
 */
package com.minevo.arepay.response;

import java.util.List;

public class BranchBankNameResponse {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Stays null until populated, because no setter exists, so callers should check it before
         * iterating.
         */
        private List<MerchantbranchinfoBean> merchantbranchinfo;

        public List<MerchantbranchinfoBean> getMerchantbranchinfo() {
            return merchantbranchinfo;
        }

        public static class MerchantbranchinfoBean {

            private String branchbankname;
            private String branchbanknumber;

            public String getBranchbankname() {
                return branchbankname;
            }

            public String getBranchbanknumber() {
                return branchbanknumber;
            }
        }
    }
}
