/*
 * Gson target for a bank list under data.bankinfo: bank name, branch name and number, pinyin and
 * firstLetter per entry. Unlike the other reply classes here, entries can also be edited from code
 * through setters, so a list can be filled or changed after parsing.
 */
package com.minevo.arepay.response;

import java.util.List;

public class BankNameRespose {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<BankinfoBean> bankinfo;

        public List<BankinfoBean> getBankinfo() {
            return bankinfo;
        }

        public static class BankinfoBean {

            private String bankname;
            private String branchbankname;
            private String branchbanknumber;
            private String pinyin;
            /**
             * Has no setter, so only deserialization fills it; setting pinyin from code leaves
             * firstLetter as it was.
             */
            private String firstLetter;

            public String getBankname() {
                return bankname;
            }

            public void setBankname(String bankname) {
                this.bankname = bankname;
            }

            public String getBranchbankname() {
                return branchbankname;
            }

            public void setBranchbankname(String branchbankname) {
                this.branchbankname = branchbankname;
            }

            public String getBranchbanknumber() {
                return branchbanknumber;
            }

            public void setBranchbanknumber(String branchbanknumber) {
                this.branchbanknumber = branchbanknumber;
            }

            public String getPinyin() {
                return pinyin;
            }

            public void setPinyin(String pinyin) {
                this.pinyin = pinyin;
            }

            public String getFirstLetter() {
                return firstLetter;
            }
        }
    }
}
