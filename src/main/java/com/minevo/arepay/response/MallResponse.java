/*
 * Holds a data object bundling three independent lists: products with id, name, price and picture;
 * slide picture URLs; and product types with name and id. Each list is reached through its own
 * getter and is null when the source omits it, so callers check each one separately.
 */
package com.minevo.arepay.response;

import java.util.List;

public class MallResponse {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<ProductinfoBean> productinfo;
        /**
         * Name-based binding is case-sensitive, so the key must match slidepictureInfo with its
         * capital I; other casing leaves this list null.
         */
        private List<SlidepictureInfoBean> slidepictureInfo;
        private List<ProducttypeinfoBean> producttypeinfo;

        public List<ProductinfoBean> getProductinfo() {
            return productinfo;
        }

        public List<SlidepictureInfoBean> getSlidepictureInfo() {
            return slidepictureInfo;
        }

        public List<ProducttypeinfoBean> getProducttypeinfo() {
            return producttypeinfo;
        }

        public static class ProductinfoBean {

            private String productid;
            private String productname;
            /**
             * Price is text, so arithmetic or sorting needs parsing first; a plain string
             * comparison would order "10" before "9".
             */
            private String productprice;
            private String productpicture;

            public String getProductid() {
                return productid;
            }

            public String getProductname() {
                return productname;
            }

            public String getProductprice() {
                return productprice;
            }

            public String getProductpicture() {
                return productpicture;
            }
        }

        public static class SlidepictureInfoBean {

            private String slidepictureurl;

            public String getSlidepictureurl() {
                return slidepictureurl;
            }
        }

        public static class ProducttypeinfoBean {

            private String producttypename;
            private String producttypeid;

            public String getProducttypename() {
                return producttypename;
            }

            public String getProducttypeid() {
                return producttypeid;
            }
        }
    }
}
