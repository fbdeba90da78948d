/*
 * Extends ResponseResult with a list of notice entries, each holding a title, content and creation
 * time as strings.
 */
package com.minevo.arepay.response;

import java.util.List;

public class NoteResponse extends ResponseResult {

    /**
     * Null until populated, since only a getter exists.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String informtitle;
        private String informcontent;
        private String createtime;

        public String getInformtitle() {
            return informtitle;
        }

        public String getInformcontent() {
            return informcontent;
        }

        public String getCreatetime() {
            return createtime;
        }
    }
}
