/*
 * Holds deposit and credit amounts as longs, a description string and a list of detail entries,
 * with getters and setters and a Parcelable form. Only the nine amounts and creditDescription go
 * into a Parcel. depositDetailList is not written, so an instance rebuilt from a Parcel starts
 * with the empty list from its initializer. writeToParcel and the Parcel constructor must keep the
 * same field order.
 */
package com.ellania.toy.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DepositBean implements Parcelable {

    public long allDepositBalance;//显示App 全部押金
    public long creditLimit;//保玩额度
    public long depositBalance;//保证金(现金)总额
    public long creditUsable;//可用保玩额度
    public long depositWithdraw;//可提现金额
    public long depositLocked;//冻结中的保证金额
    public long depositUsable;//可用保证金
    public long creditLocked;//冻结中的保玩额
    public long allDepositUsable;//可用总保证金
    public String creditDescription;//可用保玩额度描述

    /**
     * Starts as an empty list, so readers get a non-null list until setDepositDetailList replaces
     * it; the setter stores whatever it is given, including null.
     */
    public List<DepositDetailList> depositDetailList = new ArrayList<DepositDetailList>();

    public List<DepositDetailList> getDepositDetailList() {
        return depositDetailList;
    }

    public void setDepositDetailList(List<DepositDetailList> depositDetailList) {
        this.depositDetailList = depositDetailList;
    }


    public long getAllDepositBalance() {
        return allDepositBalance;
    }

    public void setAllDepositBalance(long allDepositBalance) {
        this.allDepositBalance = allDepositBalance;
    }

    public long getCreditLimit() {
        return creditLimit;
    }

    public void setCreditLimit(long creditLimit) {
        this.creditLimit = creditLimit;
    }

    public long getDepositBalance() {
        return depositBalance;
    }

    public void setDepositBalance(long depositBalance) {
        this.depositBalance = depositBalance;
    }

    public long getCreditUsable() {
        return creditUsable;
    }

    public void setCreditUsable(long creditUsable) {
        this.creditUsable = creditUsable;
    }

    public long getDepositWithdraw() {
        return depositWithdraw;
    }

    public void setDepositWithdraw(long depositWithdraw) {
        this.depositWithdraw = depositWithdraw;
    }

    public long getDepositLocked() {
        return depositLocked;
    }

    public void setDepositLocked(long depositLocked) {
        this.depositLocked = depositLocked;
    }

    public long getDepositUsable() {
        return depositUsable;
    }

    public void setDepositUsable(long depositUsable) {
        this.depositUsable = depositUsable;
    }

    public long getCreditLocked() {
        return creditLocked;
    }

    public void setCreditLocked(long creditLocked) {
        this.creditLocked = creditLocked;
    }

    public long getAllDepositUsable() {
        return allDepositUsable;
    }

    public void setAllDepositUsable(long allDepositUsable) {
        this.allDepositUsable = allDepositUsable;
    }


    /**
     * One detail record with a type code and name, the amounts changeMoney and balanceMoney, a
     * record time and an order id. It is an inner non-static class, so each instance is bound to
     * an enclosing DepositBean.
     */
    public class DepositDetailList {
        public int detailType;
        public long changeMoney;
        public String detailTypeName;
        public long balanceMoney;
        public long recordTime;
        public String orderId;

        public int getDetailType() {
            return detailType;
        }

        public void setDetailType(int detailType) {
            this.detailType = detailType;
        }

        public long getChangeMoney() {
            return changeMoney;
        }

        public void setChangeMoney(long changeMoney) {
            this.changeMoney = changeMoney;
        }

        public String getDetailTypeName() {
            return detailTypeName;
        }

        public void setDetailTypeName(String detailTypeName) {
            this.detailTypeName = detailTypeName;
        }

        public long getBalanceMoney() {
            return balanceMoney;
        }

        public void setBalanceMoney(long balanceMoney) {
            this.balanceMoney = balanceMoney;
        }

        public long getRecordTime() {
            return recordTime;
        }

        public void setRecordTime(long recordTime) {
            this.recordTime = recordTime;
        }

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }
    }


    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the nine long amounts and then creditDescription; the constructor below reads them
     * back in this exact order, so a new field must be added at the same position on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.allDepositBalance);
        dest.writeLong(this.creditLimit);
        dest.writeLong(this.depositBalance);
        dest.writeLong(this.creditUsable);
        dest.writeLong(this.depositWithdraw);
        dest.writeLong(this.depositLocked);
        dest.writeLong(this.depositUsable);
        dest.writeLong(this.creditLocked);
        dest.writeLong(this.allDepositUsable);
        dest.writeString(this.creditDescription);
    }

    /**
     * Field initializers run before this body, so depositDetailList here is a fresh empty list,
     * not the sender's.
     */
    protected DepositBean(Parcel in) {
        this.allDepositBalance = in.readLong();
        this.creditLimit = in.readLong();
        this.depositBalance = in.readLong();
        this.creditUsable = in.readLong();
        this.depositWithdraw = in.readLong();
        this.depositLocked = in.readLong();
        this.depositUsable = in.readLong();
        this.creditLocked = in.readLong();
        this.allDepositUsable = in.readLong();
        this.creditDescription = in.readString();
    }

    /**
     * Static CREATOR that Android uses to rebuild DepositBean from a Parcel and to allocate arrays
     * of it.
     */
    public static final Creator<DepositBean> CREATOR = new Creator<DepositBean>() {
        @Override
        public DepositBean createFromParcel(Parcel source) {
            return new DepositBean(source);
        }

        @Override
        public DepositBean[] newArray(int size) {
            return new DepositBean[size];
        }
    };
}
