/*
 * Holds one data object describing a merchant: contact, category, region, business licence, legal
 * representative, settlement bank and image fields, all stored as strings. Most fields have
 * setters, so the object can be edited in place after parsing. The message, auth status code,
 * category type name and name, province and county names, and the five image fields have getters
 * only and keep their parsed values. No getter or setter converts or validates anything.
 */
package com.minevo.arepay.response;

public class MerchantDataResponse {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Message and auth status code have no setters, so they always show what was parsed and
         * cannot be changed by later edits to the other fields.
         */
        private String message;
        private String authstatuscode;
        private String merchantname;
        private String merchantshortname;
        private String contacttelephone;
        private String contactmobiletelphone;
        private String contactaddress;
        /**
         * Only the code has a setter; the type name and name beside it keep their parsed values,
         * so changing the code does not update them.
         */
        private String mcccode;
        private String mcctypename;
        private String mccname;
        /**
         * Province, city and county ids are all settable, but among the names only the city name
         * has a setter; setting a province or county id leaves the matching name at its parsed
         * value.
         */
        private String provinceid;
        private String cityid;
        private String countyid;
        private String provincename;
        private String countyname;
        private String cityname;
        private String businesslicensnumber;
        /**
         * Licence and certificate dates are free strings with no format check, so any comparison
         * or expiry logic must parse them first.
         */
        private String businesslicensbegindate;
        private String businesslicensenddate;
        private String legalname;
        private String legalcertificatenumber;
        private String legalcertificatebegindate;
        private String legalcertificateenddate;
        private String bankname;
        private String branchbankname;
        private String branchbanknumber;
        /**
         * The settlement account number and account name are settable strings; nothing here ties
         * them to the bank or branch fields.
         */
        private String settlementbankaccount;
        private String settlementaccountname;
        /**
         * The five image fields are read-only strings, so a replacement image cannot be recorded
         * on this object through its own methods.
         */
        private String cardfront;
        private String cardback;
        private String doorhead;
        private String businesspic;
        private String bankcardfront;

        /**
         * Getters return the stored reference directly, which is null when the source omitted the
         * key.
         */
        public String getMessage() {
            return message;
        }

        public String getAuthstatuscode() {
            return authstatuscode;
        }

        public String getMerchantname() {
            return merchantname;
        }

        /**
         * Each setter replaces one field and does no validation, so null and empty strings are
         * stored as they are.
         */
        public void setMerchantname(String merchantname) {
            this.merchantname = merchantname;
        }

        public String getMerchantshortname() {
            return merchantshortname;
        }

        public void setMerchantshortname(String merchantshortname) {
            this.merchantshortname = merchantshortname;
        }

        public String getContacttelephone() {
            return contacttelephone;
        }

        public void setContacttelephone(String contacttelephone) {
            this.contacttelephone = contacttelephone;
        }

        public String getContactmobiletelphone() {
            return contactmobiletelphone;
        }

        public void setContactmobiletelphone(String contactmobiletelphone) {
            this.contactmobiletelphone = contactmobiletelphone;
        }

        public String getContactaddress() {
            return contactaddress;
        }

        public void setContactaddress(String contactaddress) {
            this.contactaddress = contactaddress;
        }

        public String getMcccode() {
            return mcccode;
        }

        public void setMcccode(String mcccode) {
            this.mcccode = mcccode;
        }

        public String getMcctypename() {
            return mcctypename;
        }

        public String getMccname() {
            return mccname;
        }

        public String getProvinceid() {
            return provinceid;
        }

        public void setProvinceid(String provinceid) {
            this.provinceid = provinceid;
        }

        public String getCityid() {
            return cityid;
        }

        public void setCityid(String cityid) {
            this.cityid = cityid;
        }

        public String getCountyid() {
            return countyid;
        }

        public void setCountyid(String countyid) {
            this.countyid = countyid;
        }

        public String getProvincename() {
            return provincename;
        }

        public String getCountyname() {
            return countyname;
        }

        public String getCityname() {
            return cityname;
        }

        public void setCityname(String cityname) {
            this.cityname = cityname;
        }

        public String getBusinesslicensnumber() {
            return businesslicensnumber;
        }

        public void setBusinesslicensnumber(String businesslicensnumber) {
            this.businesslicensnumber = businesslicensnumber;
        }

        public String getBusinesslicensbegindate() {
            return businesslicensbegindate;
        }

        public void setBusinesslicensbegindate(String businesslicensbegindate) {
            this.businesslicensbegindate = businesslicensbegindate;
        }

        public String getBusinesslicensenddate() {
            return businesslicensenddate;
        }

        public void setBusinesslicensenddate(String businesslicensenddate) {
            this.businesslicensenddate = businesslicensenddate;
        }

        public String getLegalname() {
            return legalname;
        }

        public void setLegalname(String legalname) {
            this.legalname = legalname;
        }

        public String getLegalcertificatenumber() {
            return legalcertificatenumber;
        }

        public void setLegalcertificatenumber(String legalcertificatenumber) {
            this.legalcertificatenumber = legalcertificatenumber;
        }

        public String getLegalcertificatebegindate() {
            return legalcertificatebegindate;
        }

        public void setLegalcertificatebegindate(String legalcertificatebegindate) {
            this.legalcertificatebegindate = legalcertificatebegindate;
        }

        public String getLegalcertificateenddate() {
            return legalcertificateenddate;
        }

        public void setLegalcertificateenddate(String legalcertificateenddate) {
            this.legalcertificateenddate = legalcertificateenddate;
        }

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

        public String getSettlementbankaccount() {
            return settlementbankaccount;
        }

        public void setSettlementbankaccount(String settlementbankaccount) {
            this.settlementbankaccount = settlementbankaccount;
        }

        public String getSettlementaccountname() {
            return settlementaccountname;
        }

        public void setSettlementaccountname(String settlementaccountname) {
            this.settlementaccountname = settlementaccountname;
        }

        public String getCardfront() {
            return cardfront;
        }

        public String getCardback() {
            return cardback;
        }

        public String getDoorhead() {
            return doorhead;
        }

        public String getBusinesspic() {
            return businesspic;
        }

        public String getBankcardfront() {
            return bankcardfront;
        }
    }
}
