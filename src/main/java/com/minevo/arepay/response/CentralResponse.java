/*
 * Extends ResponseResult with a list of entries, each holding text content, a creation time and an
 * image address as strings.
 */
package com.minevo.arepay.response;

import java.util.List;

public class CentralResponse extends ResponseResult {

    /**
     * Remains null until filled reflectively, since only a getter exists.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String content;
        private String createtime;
        private String imageaddress;

        public String getContent() {
            return content;
        }

        public String getCreatetime() {
            return createtime;
        }

        public String getImageaddress() {
            return imageaddress;
        }
    }
}
