/*
 * Holds a data object with a list of type entries. Each entry carries type and item name and code
 * strings plus a selected flag. Setters let callers mark choices and overwrite the item name and
 * code after parsing.
 */
package com.minevo.arepay.response;

import java.util.List;

public class MccTypeResponse {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<McctypeinfoBean> mcctypeinfo;

        public List<McctypeinfoBean> getMcctypeinfo() {
            return mcctypeinfo;
        }

        public static class McctypeinfoBean {

            private String mcctypename;
            private String mcctypecode;
            private String mccname;
            private String mcccode;
            /**
             * A primitive boolean, so it starts false unless the source sets it, and it has no
             * null state.
             */
            private boolean selected;

            public String getMcctypename() {
                return mcctypename;
            }

            public String getMcctypecode() {
                return mcctypecode;
            }

            public String getMccname() {
                return mccname;
            }

            /**
             * Only the item name and code have setters; the type name and type code keep their
             * parsed values.
             */
            public void setMccname(String mccname) {
                this.mccname = mccname;
            }

            public String getMcccode() {
                return mcccode;
            }

            public void setMcccode(String mcccode) {
                this.mcccode = mcccode;
            }

            public boolean isSelected() {
                return selected;
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }
        }
    }
}
