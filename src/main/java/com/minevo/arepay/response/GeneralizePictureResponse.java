/*
 * Holds a list of picture URL strings, each wrapped in a single-field entry; the list is null
 * until populated.
 */
package com.minevo.arepay.response;

import java.util.List;

public class GeneralizePictureResponse {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String pictureurl;

        public String getPictureurl() {
            return pictureurl;
        }
    }
}
