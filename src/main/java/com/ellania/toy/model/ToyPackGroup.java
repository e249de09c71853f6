/*
 * Maps a group of toy packs to rows of table toypack_group, with an auto-increment id, a recommend
 * flag, a date string and the packs held in one ToyPackList column.
 */
package com.ellania.toy.model;

import com.ellania.toy.typeserializers.ToyPackList;

import se.emilsjolander.sprinkles.annotations.AutoIncrementPrimaryKey;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Table;

@Table("toypack_group")
public class ToyPackGroup extends BaseData {
    @AutoIncrementPrimaryKey
    @Column("id")
    private long toySuiteNameId;

    @Column("is_recommand")
    public boolean isRecommend;

    @Column("suites")
    public ToyPackList suites;

    @Column("suitable_date")
    public String date;
}
