/*
 * Holds one coupon as public fields, with identity based on its id and timestamps and a Parcelable
 * form for passing it between Android components. equals and hashCode agree because hashCode uses
 * only couponId, which equal coupons share. writeToParcel and the Parcel constructor must keep the
 * same field order.
 */
package com.ellania.toy.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Coupon extends BaseData implements Parcelable {
    /*COUPON_TYPE:0=>normal, 1=> percentage, 2=>no deposit*/
    public interface COUPON_TYPE {
        int NORMAL = 0;
        int DISCOUNT = 1;
        int NOT_DEPOSIT = 2;
    }

    public long expireTime;
    public boolean isUsed;
    public String couponName;
    public long updateTime;
    public int couponType;
    public int calculationType;
    public String couponContent;
    public long couponMoney;
    public int couponDiscount;
    public long couponId;
    public boolean isExpire;
    public String displayName;
    /**
     * Boxed so these two can stay null, which writeValue and readValue carry through a Parcel
     * where writeByte could not.
     */
    public Boolean available;
    public Boolean willExpire;

    /**
     * Adds 7 to couponId and narrows to int; e.g. couponId 100 gives 107. Ids beyond the int range
     * wrap around, which only makes collisions more likely.
     */
    @Override
    public int hashCode() {
        return (int) (7 + this.couponId);
    }

    /**
     * True only for the same runtime class with identical couponId, expireTime and updateTime, and
     * false for null. Name, money and flags are ignored, so the same coupon with a new updateTime
     * counts as a different element in sets and lists.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if( o != null ){
            if( o == this ) {
                result = true;
            }else if( getClass() == o.getClass() ) {
                Coupon e = (Coupon) o;

                if( (this.couponId == e.couponId ) &&
                        this.expireTime == e.expireTime &&
                        this.updateTime == e.updateTime ) {

                    result = true;
                }
            }
        }

        return result;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.expireTime);
        dest.writeByte(this.isUsed ? (byte) 1 : (byte) 0);
        dest.writeString(this.couponName);
        dest.writeLong(this.updateTime);
        dest.writeInt(this.couponType);
        dest.writeInt(this.calculationType);
        dest.writeString(this.couponContent);
        dest.writeLong(this.couponMoney);
        dest.writeInt(this.couponDiscount);
        dest.writeLong(this.couponId);
        dest.writeByte(this.isExpire ? (byte) 1 : (byte) 0);
        dest.writeString(this.displayName);
        // writeValue tags each value's type, so a null Boolean comes back as null from readValue.
        dest.writeValue(this.available);
        dest.writeValue(this.willExpire);
    }

    public Coupon() {
    }

    /**
     * Reads in the same order writeToParcel writes; Boolean's class loader suffices because these
     * values are Booleans or null.
     */
    protected Coupon(Parcel in) {
        this.expireTime = in.readLong();
        this.isUsed = in.readByte() != 0;
        this.couponName = in.readString();
        this.updateTime = in.readLong();
        this.couponType = in.readInt();
        this.calculationType = in.readInt();
        this.couponContent = in.readString();
        this.couponMoney = in.readLong();
        this.couponDiscount = in.readInt();
        this.couponId = in.readLong();
        this.isExpire = in.readByte() != 0;
        this.displayName = in.readString();
        this.available = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.willExpire = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel source) {
            return new Coupon(source);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };

    @Override
    public String toString() {
        return "Coupon{" +
                "expireTime=" + expireTime +
                ", isUsed=" + isUsed +
                ", couponName='" + couponName + '\'' +
                ", updateTime=" + updateTime +
                ", couponType=" + couponType +
                ", calculationType=" + calculationType +
                ", couponContent='" + couponContent + '\'' +
                ", couponMoney=" + couponMoney +
                ", couponDiscount=" + couponDiscount +
                ", couponId=" + couponId +
                ", isExpire=" + isExpire +
                ", displayName='" + displayName + '\'' +
                ", available=" + available +
                ", willExpire=" + willExpire +
                '}';
    }
}
