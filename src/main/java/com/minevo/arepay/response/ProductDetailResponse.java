/*
 * Holds a product's id, name, price and a list of picture entries. The outer object and both
 * nested types implement Serializable, so each level can take part in Java serialization as long
 * as the list instance holding the pictures is serializable too.
 */
package com.minevo.arepay.response;

import java.io.Serializable;
import java.util.List;

public class ProductDetailResponse implements Serializable {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private String productid;
        private String productname;
        private String productprice;
        /**
         * A list of single-field entries, so callers unwrap getProductpicture() for each image; it
         * is null when the source omits the list.
         */
        private List<ProductpicinfoBean> productpicinfo;

        public String getProductid() {
            return productid;
        }

        public String getProductname() {
            return productname;
        }

        public String getProductprice() {
            return productprice;
        }

        public List<ProductpicinfoBean> getProductpicinfo() {
            return productpicinfo;
        }

        public static class ProductpicinfoBean implements Serializable {

            private String productpicture;

            public String getProductpicture() {
                return productpicture;
            }
        }
    }
}
