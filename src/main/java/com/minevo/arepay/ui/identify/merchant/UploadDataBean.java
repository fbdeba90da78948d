/*
 * Holds the 25 text fields of a merchant upload, named for JSON through Gson and passed between
 * Android components as a Parcelable. Every field starts as empty text; the Parcel constructor
 * reads the fields back in the exact order writeToParcel writes them, and CREATOR is what the
 * platform calls to rebuild one bean or an array of them.
 */
package com.minevo.arepay.ui.identify.merchant;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UploadDataBean implements Parcelable {
    @SerializedName("merchantname")
    public String merchantname = "";
    @SerializedName("merchantshortname")
    public String merchantshortname = "";
    @SerializedName("contacttelephone")
    public String contacttelephone = "";
    @SerializedName("contactmobiletelphone")
    public String contactmobiletelphone = "";
    @SerializedName("contactaddress")
    public String contactaddress = "";
    @SerializedName("mcccode")
    public String mcccode = "";
    @SerializedName("provinceid")
    public String provinceid = "";
    @SerializedName("cityid")
    public String cityid = "";
    @SerializedName("countyid")
    public String countyid = "";
    @SerializedName("businesslicensnumber")
    public String businesslicensnumber = "";
    @SerializedName("businesslicensbegindate")
    public String businesslicensbegindate = "";
    @SerializedName("businesslicensenddate")
    public String businesslicensenddate = "";
    @SerializedName("legalname")
    public String legalname = "";
    @SerializedName("legalcertificatenumber")
    public String legalcertificatenumber = "";
    @SerializedName("legalcertificatebegindate")
    public String legalcertificatebegindate = "";
    @SerializedName("legalcertificateenddate")
    public String legalcertificateenddate = "";
    @SerializedName("bankname")
    public String bankname = "";
    @SerializedName("branchbanknumber")
    public String branchbanknumber = "";
    @SerializedName("settlementbankaccount")
    public String settlementbankaccount = "";
    @SerializedName("settlementaccountname")
    public String settlementaccountname = "";
    @SerializedName("cardfront")
    public String cardfront = "";
    @SerializedName("cardback")
    public String cardback = "";
    @SerializedName("bankcardfront")
    public String bankcardfront = "";
    @SerializedName("doorhead")
    public String doorhead = "";
    @SerializedName("businesspic")
    public String businesspic = "";

    /**
     * Leaves every field at empty text, so Gson, which by default omits null fields, still sends
     * an unfilled field as an empty value.
     */
    public UploadDataBean() {

    }

    /**
     * Reads the strings by position only: the order must match writeToParcel field for field, or
     * each value lands in the wrong field, and a field added to one method needs the same slot in
     * the other.
     */
    protected UploadDataBean(Parcel in) {
        merchantname = in.readString();
        merchantshortname = in.readString();
        contacttelephone = in.readString();
        contactmobiletelphone = in.readString();
        contactaddress = in.readString();
        mcccode = in.readString();
        provinceid = in.readString();
        cityid = in.readString();
        countyid = in.readString();
        businesslicensnumber = in.readString();
        businesslicensbegindate = in.readString();
        businesslicensenddate = in.readString();
        legalname = in.readString();
        legalcertificatenumber = in.readString();
        legalcertificatebegindate = in.readString();
        legalcertificateenddate = in.readString();
        bankname = in.readString();
        branchbanknumber = in.readString();
        settlementbankaccount = in.readString();
        settlementaccountname = in.readString();
        cardfront = in.readString();
        cardback = in.readString();
        bankcardfront = in.readString();
        doorhead = in.readString();
        businesspic = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes all 25 fields in declaration order; a field set to null is written as null and
        // read back as null.
        dest.writeString(merchantname);
        dest.writeString(merchantshortname);
        dest.writeString(contacttelephone);
        dest.writeString(contactmobiletelphone);
        dest.writeString(contactaddress);
        dest.writeString(mcccode);
        dest.writeString(provinceid);
        dest.writeString(cityid);
        dest.writeString(countyid);
        dest.writeString(businesslicensnumber);
        dest.writeString(businesslicensbegindate);
        dest.writeString(businesslicensenddate);
        dest.writeString(legalname);
        dest.writeString(legalcertificatenumber);
        dest.writeString(legalcertificatebegindate);
        dest.writeString(legalcertificateenddate);
        dest.writeString(bankname);
        dest.writeString(branchbanknumber);
        dest.writeString(settlementbankaccount);
        dest.writeString(settlementaccountname);
        dest.writeString(cardfront);
        dest.writeString(cardback);
        dest.writeString(bankcardfront);
        dest.writeString(doorhead);
        dest.writeString(businesspic);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors, only strings.
        return 0;
    }

    /**
     * Android looks this up by the name CREATOR when unparceling, so it must stay public, static
     * and named so.
     */
    public static final Creator<UploadDataBean> CREATOR = new Creator<UploadDataBean>() {
        @Override
        public UploadDataBean createFromParcel(Parcel in) {
            return new UploadDataBean(in);
        }

        @Override
        public UploadDataBean[] newArray(int size) {
            // Lets the platform build arrays of the bean; every slot starts as null.
            return new UploadDataBean[size];
        }
    };
}
