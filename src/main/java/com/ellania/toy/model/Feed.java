/*
 * Maps one feed entry to a row of the Sprinkles table feed, with each annotated field stored in
 * the column it names.
 */
package com.ellania.toy.model;

import com.ellania.toy.typeserializers.BannerDataList;

import se.emilsjolander.sprinkles.annotations.AutoIncrementPrimaryKey;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Table;

@Table("feed")
public class Feed extends BaseData {
    @Column("module_type")
    public int moduleType;
    /**
     * The database assigns this id on insert through the auto-increment key, so the field is
     * private and has no setter in this class.
     */
    @AutoIncrementPrimaryKey
    @Column("feed_id")
    private long feedId;
    @Column("ar_id")
    public long arId;
    @Column("ar_title")
    public String arTitle;
    @Column("ar_sub_title")
    public String arSubTitle;
    @Column("ar_image")
    public String arImage;
    @Column("title")
    public String title;
    @Column("name")
    public String name;
    @Column("image")
    public String image;
    @Column("dis_price")
    public long disPrice;
    @Column("unit_rent")
    public long unitRent;
    @Column("rent_period_type")
    public int rentPeriodType;
    @Column("age_range")
    public String ageRange;
    @Column("suite_id")
    public long suiteId;
    @Column("tag")
    public String tag;
    /**
     * BannerDataList is not a basic column type, so storing it depends on a type serializer for it
     * being registered with Sprinkles.
     */
    @Column("banner_data")
    public BannerDataList data;
}
