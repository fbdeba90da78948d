/*
 * Carries a list of card records whose fields are all strings: type, default flag, card number,
 * bank name and icon, plus two day values.
 */
package com.minevo.arepay.response;

import java.io.Serializable;
import java.util.List;

public class CardDataResponse {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Implements Serializable so a record can take part in Java serialization; all its fields are
     * Strings, which are serializable themselves.
     */
    public static class DataBean implements Serializable {

        private String cardtype;
        /**
         * The default-card flag is kept as text, so callers compare string values rather than test
         * a boolean.
         */
        private String isdefaultcard;
        private String bankcardnumber;
        private String bankname;
        private String bankicon;
        /**
         * Both day fields are raw text, so any numeric use needs parsing by the caller.
         */
        private String billday;
        private String repayday;

        public String getCardtype() {
            return cardtype;
        }

        public String getIsdefaultcard() {
            return isdefaultcard;
        }

        public String getBankcardnumber() {
            return bankcardnumber;
        }

        public String getBankname() {
            return bankname;
        }

        public String getBankicon() {
            return bankicon;
        }

        public String getBillday() {
            return billday;
        }

        public String getRepayday() {
            return repayday;
        }
    }
}
