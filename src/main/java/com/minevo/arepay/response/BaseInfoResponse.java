/*
 * Holds one data object with two string fields, a name and a mobile number, which can only be read
 * through getters and stay null unless filled reflectively.
 */
package com.minevo.arepay.response;

public class BaseInfoResponse {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String name;
        private String mobilenumber;

        public String getName() {
            return name;
        }

        public String getMobilenumber() {
            return mobilenumber;
        }
    }
}
