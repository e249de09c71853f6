/*
 * Maps one feed entry onto the Sprinkles table feed_object, one annotated field per column, and
 * inherits whatever BaseData adds. List-valued data such as toys, images, groups, banners, cards
 * and coupons each sit in a single column through the serializer-backed list types. The re-rent
 * flag and the new-user marker have no @Column annotation, so they have no column here and exist
 * only on the object.
 */
package com.ellania.toy.model;

import com.ellania.toy.typeserializers.BannerDataList;
import com.ellania.toy.typeserializers.GroupList;
import com.ellania.toy.typeserializers.RobCouponList;
import com.ellania.toy.typeserializers.StringList;
import com.ellania.toy.typeserializers.ToyList;

import se.emilsjolander.sprinkles.annotations.AutoIncrementPrimaryKey;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Table;

@Table("feed_object")
public class FeedObject extends BaseData {

    /**
     * The key is generated on insert, and the field is private with no accessor here, so only
     * Sprinkles fills it in.
     */
    @AutoIncrementPrimaryKey
    @Column("feed_id")
    private long feedId;

    @Column("feed_name")
    public String name;

    @Column("feed_title")
    public String title;

    @Column("feed_q")
    public String q;

    @Column("feed_q_title")
    public String qTitle;

    @Column("hpmt")
    public int hpmt;

    @Column("is_setBabyAge")
    public boolean isSetBabyAge;

    @Column("feed_image")
    public String image;

    @Column("rent_money")
    public long rentMoney;

    /**
     * ToyList and the other list wrapper types let Sprinkles turn a whole list into one column
     * value and back.
     */
    @Column("toy_list")
    public ToyList toyList;
    @Column("suite_id")
    public long suiteId;
    @Column("feed_images")
    public StringList images;
    @Column("group_list") //推广组合
    public GroupList groupList;
    @Column("banner")
    public BannerDataList banner;
    @Column("card")
    public CardDataList card;
    //电话助力现金券数据
    @Column("rob_coupon")
    public RobCouponList list;

    //是否隐藏商品title
    @Column("show_title")
    public boolean showTitle;

    //专题落地页 land_page
    @Column("land_page")
    public String landPage;

    //优惠券名称
    @Column("coupon_name")
    public String couponName;
    //优惠额度(分)
    @Column("coupon_money")
    public long couponMoney;
    //使用门槛（元）
    @Column("limit_money")
    public long limitMoney;
    //专题结束时间（过期时间）
    @Column("end_time")
    public long endTime;
    @Column("is_expire")
    public boolean isExpire;
    //年龄要求
    @Column("age_range")
    public String ageRange;

    //是否有续租订单
    public boolean hasRerentOrder;

    //是否是新用户优惠券 （1 新用户 0 不是）
    public int isNewUser;

    //租赁周期类型
    @Column("rent_period_type")
    public int rentPeriodType;
}
