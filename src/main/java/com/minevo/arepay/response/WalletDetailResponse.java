/*
 * Lists wallet entries, each with an earn type, a time, the person it came from and their icon, an
 * amount and a trade message. Every field is a String read through a getter, and data is a plain
 * list that is null until set.
 */
package com.minevo.arepay.response;

import java.util.List;

public class WalletDetailResponse extends ResponseResult {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String earntype;
        private String incometime;
        private String incomeperson;
        private String incomepersonicon;
        private String incomemoney;
        private String trademessage;

        public String getEarntype() {
            return earntype;
        }

        public String getIncometime() {
            return incometime;
        }

        public String getIncomeperson() {
            return incomeperson;
        }

        public String getIncomepersonicon() {
            return incomepersonicon;
        }

        public String getIncomemoney() {
            return incomemoney;
        }

        public String getTrademessage() {
            return trademessage;
        }
    }
}
