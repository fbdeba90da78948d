/*
 * Holds a data object with a list of member entries and a separate total count string, each entry
 * carrying id, name, auth status, phone, level name and join time.
 */
package com.minevo.arepay.response;

import java.util.List;

public class LowerLevelResponse {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<MemberlistBean> memberlist;
        /**
         * The total is a separate string that nothing here derives from the list size, so it and
         * getMemberlist().size() need not agree.
         */
        private String sumchildmembercount;

        public List<MemberlistBean> getMemberlist() {
            return memberlist;
        }

        public String getSumchildmembercount() {
            return sumchildmembercount;
        }

        /**
         * Each entry's fields, including auth status and join time, are plain strings with no
         * parsing or validation.
         */
        public static class MemberlistBean {

            private String memberid;
            private String membername;
            private String authstatus;
            private String mobilenumber;
            private String memberlevelname;
            private String jointime;

            public String getMemberid() {
                return memberid;
            }

            public String getMembername() {
                return membername;
            }

            public String getAuthstatus() {
                return authstatus;
            }

            public String getMobilenumber() {
                return mobilenumber;
            }

            public String getMemberlevelname() {
                return memberlevelname;
            }

            public String getJointime() {
                return jointime;
            }
        }
    }
}
