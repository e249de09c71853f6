/*
 * Central toy model: Gson fills it from JSON, Parcelable carries it between screens, Comparable
 * orders it by toyId and clone makes a shallow copy. equals, hashCode and compareTo all look only
 * at toyId, so toys with the same id collapse in sets and sort together even if other fields
 * differ. The Parcel format is set by writeToParcel and must match the Parcel constructor field
 * for field. The last three fields are UI state that also travels in the Parcel.
 */
package com.ellania.toy.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A toy as the server sends it (money in 1/1000 yuan). Two toys are equal when their toyId is
 * equal; they sort by toyId.
 */
public class Toy extends BaseData implements Parcelable, Cloneable, Comparable<Toy> {
    public long toyId;
    public String toyName;
    public String image;
    public List<String> images;
    public String brandImg;
    public String ageRange;
    public String limit;
    public long price;
    public long rentMoney;
    public long specialMoney;
    public long realRentMoney;
    public boolean isSpecialMoney;
    public boolean isRecommend;
    public boolean isHot;
    public boolean isLatest;
    public boolean isInRent;
    public boolean sw;
    public int stockNum;
    public int rentPeriodType;
    public int rentType;
    public String toySize;
    public String toySizes;
    public int toyNum;
    public int isReserved;
    public String depotName;
    public String stockText;
    public long endTime;
    public int rentNum;
    public List<HeadersBean> headers;
    // share fields of the detail
    public String content;
    public String title;
    public String url;
    // client side
    public int toyLimit;
    public boolean isChecked;
    public boolean canSelect;

    public Toy() {
    }

    /**
     * super.clone copies fields shallowly: the images and headers lists are shared with the copy,
     * so editing a list through one toy changes both.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot be reached because Toy implements Cloneable; throwing an error keeps clone
            // free of a checked exception.
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Toy && ((Toy) o).toyId == toyId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits like Long.hashCode: toyId 5 gives 5, and toyId 2^32
        // gives 1.
        return (int) (toyId ^ (toyId >>> 32));
    }

    @Override
    public int compareTo(Toy another) {
        // Compares instead of subtracting, because toyId - another.toyId could overflow a long for
        // far-apart ids of opposite sign; equal ids give 0 to agree with equals.
        return toyId < another.toyId ? -1 : (toyId == another.toyId ? 0 : 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(toyId);
        dest.writeString(toyName);
        dest.writeString(image);
        dest.writeStringList(images);
        dest.writeString(brandImg);
        dest.writeString(ageRange);
        dest.writeString(limit);
        dest.writeLong(price);
        dest.writeLong(rentMoney);
        dest.writeLong(specialMoney);
        dest.writeLong(realRentMoney);
        // Eight flags go in one boolean array; the constructor reads them into an array of length
        // 8 in this order, and readBooleanArray needs the lengths to match, so a new flag changes
        // both sides.
        dest.writeBooleanArray(new boolean[]{isSpecialMoney, isRecommend, isHot, isLatest, isInRent, sw,
                isChecked, canSelect});
        dest.writeInt(stockNum);
        dest.writeInt(rentPeriodType);
        dest.writeInt(rentType);
        dest.writeString(toySize);
        dest.writeString(toySizes);
        dest.writeInt(toyNum);
        dest.writeInt(isReserved);
        dest.writeString(depotName);
        dest.writeString(stockText);
        dest.writeLong(endTime);
        dest.writeInt(rentNum);
        // A null headers list is written as null and comes back null from createTypedArrayList;
        // images behaves the same through the string list calls.
        dest.writeTypedList(headers);
        dest.writeString(content);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeInt(toyLimit);
    }

    protected Toy(Parcel in) {
        toyId = in.readLong();
        toyName = in.readString();
        image = in.readString();
        images = in.createStringArrayList();
        brandImg = in.readString();
        ageRange = in.readString();
        limit = in.readString();
        price = in.readLong();
        rentMoney = in.readLong();
        specialMoney = in.readLong();
        realRentMoney = in.readLong();
        boolean[] flags = new boolean[8];
        in.readBooleanArray(flags);
        isSpecialMoney = flags[0];
        isRecommend = flags[1];
        isHot = flags[2];
        isLatest = flags[3];
        isInRent = flags[4];
        sw = flags[5];
        isChecked = flags[6];
        canSelect = flags[7];
        stockNum = in.readInt();
        rentPeriodType = in.readInt();
        rentType = in.readInt();
        toySize = in.readString();
        toySizes = in.readString();
        toyNum = in.readInt();
        isReserved = in.readInt();
        depotName = in.readString();
        stockText = in.readString();
        endTime = in.readLong();
        rentNum = in.readInt();
        headers = in.createTypedArrayList(HeadersBean.CREATOR);
        content = in.readString();
        title = in.readString();
        url = in.readString();
        toyLimit = in.readInt();
    }

    /**
     * The platform finds this CREATOR by name when a Toy is unparceled from a Bundle or Intent.
     */
    public static final Creator<Toy> CREATOR = new Creator<Toy>() {
        @Override
        public Toy createFromParcel(Parcel source) {
            return new Toy(source);
        }

        @Override
        public Toy[] newArray(int size) {
            return new Toy[size];
        }
    };
}
