/*
 * Wraps one data object that holds a list of areas, each with a name, an id and a selected flag.
 * Unlike the other responses here it does not extend ResponseResult, so it has no status, msg or
 * deviceid.
 */
package com.minevo.arepay.response;

import java.util.List;

public class ProviceResponse {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<AreaInfoBean> areaInfo;

        public List<AreaInfoBean> getAreaInfo() {
            return areaInfo;
        }

        public static class AreaInfoBean {

            private String areaname;
            private String areaid;
            /**
             * This is the only field with a setter, so a caller can mark entries after reading
             * them; it starts false.
             */
            private boolean selected;

            public String getAreaname() {
                return areaname;
            }

            public String getAreaid() {
                return areaid;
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
