/*
 * Extends ResponseResult with a list of wallet-detail records whose fields are all strings, with
 * their status-related values read independently.
 */
package com.minevo.arepay.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetOffLineAwardResponse extends ResponseResult {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Operation status appears as both a code and a text form; the two are independent strings
         * with no consistency check.
         */
        private String operationstatuscode;
        private String memberwalletdetailid;
        private String createtime;
        private String money;
        private String operationstatus;
        /**
         * Gson maps the JSON key status onto statusX, so the Java name differs from the wire name;
         * renaming the field is harmless, but changing the annotation value stops it binding.
         */
        @SerializedName("status")
        private String statusX;

        public String getOperationstatuscode() {
            return operationstatuscode;
        }

        public String getMemberwalletdetailid() {
            return memberwalletdetailid;
        }

        public String getCreatetime() {
            return createtime;
        }

        public String getMoney() {
            return money;
        }

        public String getOperationstatus() {
            return operationstatus;
        }

        public String getStatusX() {
            return statusX;
        }
    }
}
