/*
 * Extends ResponseResult with a member data object. Unlike most sibling responses, it exposes
 * setters for data and for the name, auth status and certificate number, so callers can patch
 * these after parsing while the other member fields stay as parsed.
 */
package com.minevo.arepay.response;

public class LoginResponse extends ResponseResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Replaces the whole member object; anyone still holding the previous DataBean reference keeps
     * its old values.
     */
    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String memberid;
        private String mobilenumber;
        private String name;
        private String authstatus;
        private String certificatenumber;
        private String servicetelephone;
        private String servicetime;

        public String getMemberid() {
            return memberid;
        }

        public String getMobilenumber() {
            return mobilenumber;
        }

        public String getName() {
            return name;
        }

        /**
         * Name, auth status and certificate number are the only mutable member fields; the id,
         * phone and service contact fields have getters only.
         */
        public void setName(String name) {
            this.name = name;
        }

        public String getAuthstatus() {
            return authstatus;
        }

        public void setAuthstatus(String authstatus) {
            this.authstatus = authstatus;
        }

        public String getCertificatenumber() {
            return certificatenumber;
        }

        public void setCertificatenumber(String certificatenumber) {
            this.certificatenumber = certificatenumber;
        }

        public String getServicetelephone() {
            return servicetelephone;
        }

        public String getServicetime() {
            return servicetime;
        }
    }
}
