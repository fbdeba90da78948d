/*
 * Holds a list of provinces, each with a name, a code and a nested list of cities with their own
 * names and codes, on top of the shared status fields of ResponseResult. There are getters only,
 * and the lists are returned as stored, so a caller that changes them changes this object.
 */
package com.minevo.arepay.response;

import java.util.List;

public class ProviceCityReponse extends ResponseResult {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String provincename;
        private String provincecode;
        private List<CityinfoBean> cityinfo;

        public String getProvincename() {
            return provincename;
        }

        public String getProvincecode() {
            return provincecode;
        }

        public List<CityinfoBean> getCityinfo() {
            return cityinfo;
        }

        public static class CityinfoBean {

            private String cityname;
            private String citycode;

            public String getCityname() {
                return cityname;
            }

            public String getCitycode() {
                return citycode;
            }
        }
    }
}
