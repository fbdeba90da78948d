/*
 * Lists member levels, each with an id, a name, an icon, an explanation, a charge and an isdisplay
 * flag. isdisplay is a String rather than a boolean, so a caller deciding whether to show a level
 * must compare its text; nothing here filters on it.
 */
package com.minevo.arepay.response;

import java.util.List;

public class VipUpgradeResponse extends ResponseResult {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String isdisplay;
        private String membercharge;
        private String memberlevelid;
        private String levelicon;
        private String memberlevelname;
        private String memberlevelexplain;

        public String getIsdisplay() {
            return isdisplay;
        }

        public String getMembercharge() {
            return membercharge;
        }

        public String getMemberlevelid() {
            return memberlevelid;
        }

        public String getLevelicon() {
            return levelicon;
        }

        public String getMemberlevelname() {
            return memberlevelname;
        }

        public String getMemberlevelexplain() {
            return memberlevelexplain;
        }
    }
}
