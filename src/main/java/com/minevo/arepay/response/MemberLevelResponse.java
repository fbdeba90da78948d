/*
 * Extends ResponseResult with a data object holding a list of level entries with a name and id, a
 * list of member-name entries and a count string.
 */
package com.minevo.arepay.response;

import java.util.List;

public class MemberLevelResponse extends ResponseResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<MemberLevelInfoBean> memberLevelInfo;
        private List<MemberNameInfoBean> memberNameInfo;
        /**
         * The count is a string kept apart from both lists; nothing here ties it to either list's
         * size.
         */
        private String count;

        public List<MemberLevelInfoBean> getMemberLevelInfo() {
            return memberLevelInfo;
        }

        public List<MemberNameInfoBean> getMemberNameInfo() {
            return memberNameInfo;
        }

        public String getCount() {
            return count;
        }

        public static class MemberLevelInfoBean {

            private String memberlevelname;
            private String memberlevelid;

            public String getMemberlevelname() {
                return memberlevelname;
            }

            public String getMemberlevelid() {
                return memberlevelid;
            }
        }

        /**
         * Each entry wraps a single string, so callers unwrap getMembername() to build a plain
         * list of names.
         */
        public static class MemberNameInfoBean {

            private String membername;

            public String getMembername() {
                return membername;
            }
        }
    }
}
