/*
 * Parcelable delivery address that arrives as server JSON, moves between screens inside Intents,
 * and goes back to the server as JSON through GsonHelper. Setters cover the fields a user edits or
 * picks on a map, while addressId and showAddress have only getters, so they come only from JSON
 * or a Parcel. writeToParcel and the Parcel constructor define one format that both must follow in
 * the same order. The checked flag is list state that travels in a Parcel but not in JSON.
 */
package com.ellania.toy.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellania.toy.helper.GsonHelper;

/**
 * A delivery address, located by an AMap POI (the gd* fields). toJSON is the form the server takes
 * back as addressJson.
 */
public class AddressBean extends BaseData implements Parcelable {
    /**
     * No setter exists, so an address built with the no-arg constructor keeps 0 here unless it is
     * read from JSON or a Parcel.
     */
    private long addressId;
    private String addressConsignee;
    private String consigneePhone;
    private int consigneeSex;
    /**
     * Named isDefault so Gson matches the JSON key of that name; the accessors are isDefault() and
     * setDefault().
     */
    private boolean isDefault;
    private String showAddress;
    private String addressDetail;
    private String gdId;
    private double gdLatitude;
    private double gdLongitude;
    private String gdTitle;
    private String gdSnippet;
    private String gdBusinessArea;
    private String gdAdCode;
    private String gdAdName;
    private String gdCityCode;
    private String gdCityName;
    private String gdProvinceCode;
    private String gdProvinceName;
    // client side: chosen in a list
    private transient boolean checked;

    /**
     * Public no-arg form for callers that fill an address through setters; the Parcel constructor
     * is protected and used by CREATOR.
     */
    public AddressBean() {
    }

    public long getAddressId() {
        return addressId;
    }

    public String getAddressConsignee() {
        return addressConsignee;
    }

    public void setAddressConsignee(String addressConsignee) {
        this.addressConsignee = addressConsignee;
    }

    public String getConsigneePhone() {
        return consigneePhone;
    }

    public void setConsigneePhone(String consigneePhone) {
        this.consigneePhone = consigneePhone;
    }

    public int getConsigneeSex() {
        return consigneeSex;
    }

    public void setConsigneeSex(int consigneeSex) {
        this.consigneeSex = consigneeSex;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getShowAddress() {
        return showAddress;
    }

    public String getAddressDetail() {
        return addressDetail;
    }

    public void setAddressDetail(String addressDetail) {
        this.addressDetail = addressDetail;
    }

    public void setGdId(String gdId) {
        this.gdId = gdId;
    }

    public double getGdLatitude() {
        return gdLatitude;
    }

    public void setGdLatitude(double gdLatitude) {
        this.gdLatitude = gdLatitude;
    }

    public double getGdLongitude() {
        return gdLongitude;
    }

    public void setGdLongitude(double gdLongitude) {
        this.gdLongitude = gdLongitude;
    }

    public String getGdTitle() {
        return gdTitle;
    }

    public void setGdTitle(String gdTitle) {
        this.gdTitle = gdTitle;
    }

    public void setGdSnippet(String gdSnippet) {
        this.gdSnippet = gdSnippet;
    }

    public void setGdBusinessArea(String gdBusinessArea) {
        this.gdBusinessArea = gdBusinessArea;
    }

    public void setGdAdCode(String gdAdCode) {
        this.gdAdCode = gdAdCode;
    }

    public String getGdAdName() {
        return gdAdName;
    }

    public void setGdAdName(String gdAdName) {
        this.gdAdName = gdAdName;
    }

    public String getGdCityCode() {
        return gdCityCode;
    }

    public void setGdCityCode(String gdCityCode) {
        this.gdCityCode = gdCityCode;
    }

    public String getGdCityName() {
        return gdCityName;
    }

    public void setGdCityName(String gdCityName) {
        this.gdCityName = gdCityName;
    }

    public void setGdProvinceCode(String gdProvinceCode) {
        this.gdProvinceCode = gdProvinceCode;
    }

    public void setGdProvinceName(String gdProvinceName) {
        this.gdProvinceName = gdProvinceName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Delegates to GsonHelper; the transient modifier on checked is what keeps that list flag out
     * of the JSON under Gson's default exclusion rules.
     */
    public String toJSON() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        // toString yields the full JSON, so string concatenation or logging prints every field
        // instead of a short label.
        return toJSON();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the Parcel format: the protected constructor reads the same fields in
        // the same order, so a field added, removed or swapped on one side shifts every later
        // value on the other.
        dest.writeLong(addressId);
        dest.writeString(addressConsignee);
        dest.writeString(consigneePhone);
        dest.writeInt(consigneeSex);
        // Booleans travel as int 1 or 0; the reader treats any non-zero value as true.
        dest.writeInt(isDefault ? 1 : 0);
        dest.writeString(showAddress);
        dest.writeString(addressDetail);
        dest.writeString(gdId);
        dest.writeDouble(gdLatitude);
        dest.writeDouble(gdLongitude);
        dest.writeString(gdTitle);
        dest.writeString(gdSnippet);
        dest.writeString(gdBusinessArea);
        dest.writeString(gdAdCode);
        dest.writeString(gdAdName);
        dest.writeString(gdCityCode);
        dest.writeString(gdCityName);
        dest.writeString(gdProvinceCode);
        dest.writeString(gdProvinceName);
        // checked is written even though it is transient, since transient only affects Gson; a
        // selected address is still selected after the trip.
        dest.writeInt(checked ? 1 : 0);
    }

    /**
     * Reached only through CREATOR; it mirrors writeToParcel line for line.
     */
    protected AddressBean(Parcel in) {
        addressId = in.readLong();
        addressConsignee = in.readString();
        consigneePhone = in.readString();
        consigneeSex = in.readInt();
        isDefault = in.readInt() != 0;
        showAddress = in.readString();
        addressDetail = in.readString();
        gdId = in.readString();
        gdLatitude = in.readDouble();
        gdLongitude = in.readDouble();
        gdTitle = in.readString();
        gdSnippet = in.readString();
        gdBusinessArea = in.readString();
        gdAdCode = in.readString();
        gdAdName = in.readString();
        gdCityCode = in.readString();
        gdCityName = in.readString();
        gdProvinceCode = in.readString();
        gdProvinceName = in.readString();
        checked = in.readInt() != 0;
    }

    /**
     * The platform looks up this static field by name when it unparcels an AddressBean, for
     * example from Intent extras; newArray backs typed arrays.
     */
    public static final Creator<AddressBean> CREATOR = new Creator<AddressBean>() {
        @Override
        public AddressBean createFromParcel(Parcel source) {
            return new AddressBean(source);
        }

        @Override
        public AddressBean[] newArray(int size) {
            return new AddressBean[size];
        }
    };
}
