/*
 * Holds the cart as a list of entries, each with a count, a cart id, a product name, a money
 * value, an image and a choose flag. Unlike most responses here, every entry field has a setter,
 * so a caller can change the count or the choice in place after reading.
 */
package com.minevo.arepay.response;

import java.util.List;

public class ShoppingCarResponse extends ResponseResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * The getter returns this list as is, so edits made through it change this response.
         */
        private List<ShoppingcartinfoentityBean> shoppingcartinfoentity;

        public List<ShoppingcartinfoentityBean> getShoppingcartinfoentity() {
            return shoppingcartinfoentity;
        }

        public static class ShoppingcartinfoentityBean {

            /**
             * This is a String, like the money field, so any counting needs parsing first.
             */
            private String productcount;
            private String shoppingcartid;
            private String productname;
            private String shoppingcartmoney;
            private String productimage;
            /**
             * Starts false on every entry until set. No field here is derived from it, so any
             * total over the chosen entries must be summed by the caller.
             */
            private boolean choose;

            public String getProductcount() {
                return productcount;
            }

            public void setProductcount(String productcount) {
                this.productcount = productcount;
            }

            public String getShoppingcartid() {
                return shoppingcartid;
            }

            public void setShoppingcartid(String shoppingcartid) {
                this.shoppingcartid = shoppingcartid;
            }

            public String getProductname() {
                return productname;
            }

            public void setProductname(String productname) {
                this.productname = productname;
            }

            public String getShoppingcartmoney() {
                return shoppingcartmoney;
            }

            public void setShoppingcartmoney(String shoppingcartmoney) {
                this.shoppingcartmoney = shoppingcartmoney;
            }

            public String getProductimage() {
                return productimage;
            }

            public void setProductimage(String productimage) {
                this.productimage = productimage;
            }

            public boolean isChoose() {
                return choose;
            }

            public void setChoose(boolean choose) {
                this.choose = choose;
            }
        }
    }
}
