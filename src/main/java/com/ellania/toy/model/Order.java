/*
 * Order record covering rent, deposit, delivery, refund and display-text fields, made Parcelable
 * so it can travel between Android components in a Parcel. writeToParcel and the Parcel
 * constructor handle the fields strictly by position, so their two sequences must stay in step.
 * Equality and hashing look only at createTime, status and returnTime, which lets copies of the
 * same order collapse in hash-based collections.
 */
package com.ellania.toy.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Order extends BaseData implements Parcelable {

    /**
     * Field declaration order does not match parcel order; rentDiscount, for instance, is written
     * after depositDiscount, so the parcel methods, not this list, fix the sequence.
     */
    public long rentDiscount;

    public String orderId;

    public String ageRange;

    public String img;

    public int status;

    public long realPayMoney;

    public long totalMoney;

    // 用于列表显示
    public int payChannel;

    public int totalCount;

    public int orderType;

    public long totalRent;

    public String phone;

    public long returnTime;

    public long unitRent;

    public long deliveryDiscount;

    public int rentPeriodType;

    public int deliveryMethod;

    public long deliveryMoney;

    public String userName;

    public long deliverTime;

    public long couponMoney;

    public boolean isDelete;

    public boolean canSa;
    //商品是否售罄
    public boolean isRunOut;
    //会员是否到期
    public boolean isExpire;
    //是否可以兑换商品
    public boolean canExchange;
    //是否可以换货
    public boolean canChange;

    public String couponName;

    public int calculationType;

    /**
     * 套装的属性
     */

    public long suiteId;

    public ArrayList<Toy> toyList;//套装订单中的Toy数据

    public int orderCategory;

    public int orderRole;

    //普通 任性租 订单时fales
    public boolean canWithdraw;

    /**
     * 玩具订单属性
     */

    public String depotName;//店铺名称

    public int rentPeriod;

    public int toyCount;

    public long createTime;

    public String address;

    public String suiteName;

    public long deposit;//押金(总额)

    public long realPayDeposit;//押金(实付)

    public long transferDeposit;//押金(转余额)

    //押金返回时间
    public long depositReturnTime;

    public ArrayList<Toy> toys;//可选模式订单中的Toy数据


    // 物流相关
    public SendBackInfo sendBackInfo;

    public List<TimeInfo> returnDay;//退还时间

    public List<TimeInfo> returnHour;//退还时刻


    /**
     * 支出详情相关
     */

    public long depositDiscount;//押金优惠

    public long rentReuse;//租金复用

    public long depositReuse;//押金复用

    public long otherMoney;//其他(Java中为保留属性)

    public long rentMakeup;//租金补缴

    public long deliveryDisMakeup;//寄回快递优惠补缴

    public long rentDisMakeup;//租金优惠补缴

    public long serviceFee;//运营费

    public long totalRefund;//差价退款总额

    public long rentRefund;//差价租金(总额)

    public long depositRefund;//差价押金

    public long payOrder;//关联支出订单


    /**
     * 文案属性
     */

    public int depotId;//店铺id

    public String channelPayMsg;//支付提示

    public String rentReuseMsg;

    public String depositReuseMsg;

    public String rentMakeupMsg;

    public String couponMoneyMsg;

    public String deliveryMakeupMsg;

    public String serviceFeeMsg;

    public String rentRefundMsg;


    // 如果status相等 createTime相等 returnTime相等的话 这两个order是相等(为了去重)
    @Override
    public int hashCode() {
        // Adds the three equality fields as longs and truncates the sum to int; for example
        // createTime 1000, status 2 and returnTime 5000 give 7 + 1000 + 2 + 5000 = 6009. Different
        // orders with the same sum, such as status 3 and returnTime 4999, collide here, but equals
        // still tells them apart, and equal orders always produce the same value.
        return (int) (7 + createTime + status + returnTime);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Comparing exact classes means an instance of a subclass never equals a plain Order, even
        // when the fields match.
        if (getClass() != obj.getClass()) {
            return false;
        }
        Order order = (Order) obj;
        // True only when all three fields match; orderId, money and every other field are ignored,
        // so two distinct orders with the same createTime, status and return time count as equal,
        // and one is dropped from a HashSet.
        return !(createTime != order.createTime || status != order.status || returnTime != order.returnTime);
    }

    /**
     * Interface used only as a holder of named int constants for order type, which are implicitly
     * public static final.
     */
    public interface ORDER_TYPE {
        int ONLY_OPTIONAL = 1;//可选套装
        int ONLY_SUITE = 0;//已指定TC
    }

    /**
     * Named values 0 to 2 for the role an order plays; orderRole itself is a plain int and accepts
     * any number.
     */
    public interface ORDER_ROLE {
        int NORMAL = 0;
        int PARENT = 1;
        int CHILD = 2;
    }


    /**
     * Declared explicitly because the protected Parcel constructor below would otherwise remove
     * the implicit no-argument one.
     */
    public Order() {
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each value is written by position with no names or tags. The Parcel constructor must
        // read the same types in the same order, and any field added here needs a matching read at
        // the same spot, or every later field is misread.
        dest.writeInt(this.status);
        dest.writeInt(this.orderType);
        dest.writeInt(this.orderCategory);
        dest.writeInt(this.orderRole);
        dest.writeInt(this.payChannel);
        dest.writeLong(this.unitRent);
        dest.writeLong(this.deposit);
        dest.writeString(this.depotName);
        dest.writeLong(this.realPayDeposit);
        dest.writeLong(this.transferDeposit);
        dest.writeLong(this.depositReturnTime);
        dest.writeLong(this.realPayMoney);
        dest.writeString(this.suiteName);
        dest.writeLong(this.suiteId);
        dest.writeInt(this.rentPeriod);
        dest.writeInt(this.rentPeriodType);
        dest.writeLong(this.returnTime);
        dest.writeString(this.img);
        dest.writeInt(this.toyCount);
        dest.writeString(this.orderId);
        dest.writeString(this.ageRange);
        dest.writeLong(this.totalMoney);
        dest.writeInt(this.totalCount);
        dest.writeLong(this.totalRent);
        dest.writeInt(this.deliveryMethod);
        dest.writeLong(this.deliveryMoney);
        dest.writeLong(this.deliveryDiscount);
        dest.writeLong(this.deliverTime);
        dest.writeLong(this.couponMoney);
        dest.writeLong(this.createTime);
        dest.writeString(this.userName);
        dest.writeString(this.phone);
        dest.writeString(this.address);
        // Booleans go out as a single byte, 1 for true and 0 for false, and come back true for any
        // nonzero byte.
        dest.writeByte(this.isDelete ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canSa ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isRunOut ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isExpire ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canExchange ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canChange ? (byte) 1 : (byte) 0);
        dest.writeString(this.couponName);
        dest.writeInt(this.calculationType);
        // Both toy lists are written as typed Parcelable lists, so Toy must supply its own CREATOR
        // for the reading side.
        dest.writeTypedList(this.toyList);
        dest.writeTypedList(this.toys);
        // Written with the caller's flags and read back with SendBackInfo's class loader.
        dest.writeParcelable(this.sendBackInfo, flags);
        // Generic lists of TimeInfo are written item by item with type information and read back
        // below with TimeInfo's class loader.
        dest.writeList(this.returnDay);
        dest.writeList(this.returnHour);
        dest.writeLong(this.depositDiscount);
        dest.writeLong(this.rentDiscount);
        dest.writeLong(this.rentReuse);
        dest.writeLong(this.depositReuse);
        dest.writeLong(this.otherMoney);
        dest.writeLong(this.rentMakeup);
        dest.writeLong(this.deliveryDisMakeup);
        dest.writeLong(this.rentDisMakeup);
        dest.writeLong(this.serviceFee);
        dest.writeLong(this.totalRefund);
        dest.writeLong(this.rentRefund);
        dest.writeLong(this.depositRefund);
        dest.writeLong(this.payOrder);
        dest.writeInt(this.depotId);
        dest.writeString(this.channelPayMsg);
        dest.writeString(this.rentReuseMsg);
        dest.writeString(this.depositReuseMsg);
        dest.writeString(this.rentMakeupMsg);
        dest.writeString(this.couponMoneyMsg);
        dest.writeString(this.deliveryMakeupMsg);
        dest.writeString(this.serviceFeeMsg);
        dest.writeString(this.rentRefundMsg);
    }

    /**
     * Rebuilds an Order in the exact sequence writeToParcel used; reading one field out of step
     * shifts every value after it.
     */
    protected Order(Parcel in) {
        this.status = in.readInt();
        this.orderType = in.readInt();
        this.orderCategory = in.readInt();
        this.orderRole = in.readInt();
        this.payChannel = in.readInt();
        this.unitRent = in.readLong();
        this.deposit = in.readLong();
        this.depotName = in.readString();
        this.realPayDeposit = in.readLong();
        this.transferDeposit = in.readLong();
        this.depositReturnTime = in.readLong();
        this.realPayMoney = in.readLong();
        this.suiteName = in.readString();
        this.suiteId = in.readLong();
        this.rentPeriod = in.readInt();
        this.rentPeriodType = in.readInt();
        this.returnTime = in.readLong();
        this.img = in.readString();
        this.toyCount = in.readInt();
        this.orderId = in.readString();
        this.ageRange = in.readString();
        this.totalMoney = in.readLong();
        this.totalCount = in.readInt();
        this.totalRent = in.readLong();
        this.deliveryMethod = in.readInt();
        this.deliveryMoney = in.readLong();
        this.deliveryDiscount = in.readLong();
        this.deliverTime = in.readLong();
        this.couponMoney = in.readLong();
        this.createTime = in.readLong();
        this.userName = in.readString();
        this.phone = in.readString();
        this.address = in.readString();
        this.isDelete = in.readByte() != 0;
        this.canSa = in.readByte() != 0;
        this.isRunOut = in.readByte() != 0;
        this.isExpire = in.readByte() != 0;
        this.canExchange = in.readByte() != 0;
        this.canChange = in.readByte() != 0;
        this.couponName = in.readString();
        this.calculationType = in.readInt();
        // createTypedArrayList builds a new ArrayList, using Toy.CREATOR for each element.
        this.toyList = in.createTypedArrayList(Toy.CREATOR);
        this.toys = in.createTypedArrayList(Toy.CREATOR);
        this.sendBackInfo = in.readParcelable(SendBackInfo.class.getClassLoader());
        // The return lists are created fresh before readList fills them, so after unparcelling
        // they are never null.
        this.returnDay = new ArrayList<>();
        in.readList(this.returnDay, TimeInfo.class.getClassLoader());
        this.returnHour = new ArrayList<>();
        in.readList(this.returnHour, TimeInfo.class.getClassLoader());
        this.depositDiscount = in.readLong();
        this.rentDiscount = in.readLong();
        this.rentReuse = in.readLong();
        this.depositReuse = in.readLong();
        this.otherMoney = in.readLong();
        this.rentMakeup = in.readLong();
        this.deliveryDisMakeup = in.readLong();
        this.rentDisMakeup = in.readLong();
        this.serviceFee = in.readLong();
        this.totalRefund = in.readLong();
        this.rentRefund = in.readLong();
        this.depositRefund = in.readLong();
        this.payOrder = in.readLong();
        this.depotId = in.readInt();
        this.channelPayMsg = in.readString();
        this.rentReuseMsg = in.readString();
        this.depositReuseMsg = in.readString();
        this.rentMakeupMsg = in.readString();
        this.couponMoneyMsg = in.readString();
        this.deliveryMakeupMsg = in.readString();
        this.serviceFeeMsg = in.readString();
        this.rentRefundMsg = in.readString();
    }

    /**
     * Android looks up this public static CREATOR to rebuild Orders; createFromParcel delegates to
     * the Parcel constructor, and newArray only allocates an array of nulls.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel source) {
            return new Order(source);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };
}
