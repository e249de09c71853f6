/*
 * Carries where a return is sent: consignee address, name and phone, plus a depot id, and can pass
 * through an Android Parcel. writeToParcel writes the four fields in a fixed order and the Parcel
 * constructor reads them back in that same order, so a new field must be added at the same
 * position in both.
 */
package com.ellania.toy.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SendBackInfo extends BaseData implements Parcelable {

    /**
     * Parcelable needs this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<SendBackInfo> CREATOR = new Creator<SendBackInfo>() {
        @Override
        public SendBackInfo createFromParcel(Parcel in) {
            return new SendBackInfo(in);
        }

        @Override
        public SendBackInfo[] newArray(int size) {
            return new SendBackInfo[size];
        }
    };
    public String consignee_address;
    public String consignee_name;
    public String consignee_phone;
    public int    depot_id;

    /**
     * The only constructor declared; the read order must match writeToParcel exactly or the values
     * shift into the wrong fields.
     */
    protected SendBackInfo(Parcel in) {
        consignee_address = in.readString();
        consignee_name = in.readString();
        consignee_phone = in.readString();
        depot_id = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 reports that no special contents such as file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(consignee_address);
        dest.writeString(consignee_name);
        dest.writeString(consignee_phone);
        dest.writeInt(depot_id);
    }

    /**
     * Includes every field, phone and address among them, so the output shows all of them wherever
     * it is logged.
     */
    @Override
    public String toString() {
        return "SendBackInfo{" +
                "consignee_address='" + consignee_address + '\'' +
                ", consignee_name='" + consignee_name + '\'' +
                ", consignee_phone='" + consignee_phone + '\'' +
                ", depot_id=" + depot_id +
                '}';
    }
}
