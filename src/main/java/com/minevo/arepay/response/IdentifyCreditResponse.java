/*
 * Extends ResponseResult with a data object carrying one string, a bind-card id, read through its
 * getter.
 */
package com.minevo.arepay.response;

public class IdentifyCreditResponse extends ResponseResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String bindcardid;

        public String getBindcardid() {
            return bindcardid;
        }
    }
}
