/*
 * Carries a stock count for one toy id as a Parcelable; the only constructor reads from a Parcel,
 * so instances come through CREATOR or a subclass.
 */
package com.ellania.toy.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ToyStockNumInfo extends BaseData implements Parcelable {
    public int toyStockNum;
    public long toyId;

    protected ToyStockNumInfo(Parcel in) {
        toyStockNum = in.readInt();
        toyId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the int before the long, the same order the Parcel constructor reads them;
        // changing one order without the other scrambles both fields.
        dest.writeInt(toyStockNum);
        dest.writeLong(toyId);
    }

    public static final Creator<ToyStockNumInfo> CREATOR = new Creator<ToyStockNumInfo>() {
        @Override
        public ToyStockNumInfo createFromParcel(Parcel in) {
            return new ToyStockNumInfo(in);
        }

        @Override
        public ToyStockNumInfo[] newArray(int size) {
            return new ToyStockNumInfo[size];
        }
    };
}
