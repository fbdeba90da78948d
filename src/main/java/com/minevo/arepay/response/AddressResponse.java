/*
 * Gson target for a reply listing addresses under data.addressinfo. Each entry is Serializable, so
 * it can be put whole into an Intent or Bundle; this works because all five of its fields are
 * Strings.
 */
package com.minevo.arepay.response;

import java.io.Serializable;
import java.util.List;

public class AddressResponse {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Null when the reply has no addressinfo key.
         */
        private List<AddressinfoBean> addressinfo;

        public List<AddressinfoBean> getAddressinfo() {
            return addressinfo;
        }

        public static class AddressinfoBean implements Serializable {

            private String name;
            private String detailaddress;
            private String mobilenumber;
            private String addressid;
            private String isdefault;

            public String getName() {
                return name;
            }

            public String getDetailaddress() {
                return detailaddress;
            }

            public String getMobilenumber() {
                return mobilenumber;
            }

            public String getAddressid() {
                return addressid;
            }

            public String getIsdefault() {
                return isdefault;
            }
        }
    }
}
