/*
 * Stores a BannerDataList in a single TEXT column for the Sprinkles ORM: pack writes the list as a
 * JSON string, and unpack parses that string back into a new list when a row is loaded.
 */
package com.ellania.toy.typeserializers;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.reflect.TypeToken;
import com.ellania.toy.helper.GsonHelper;

import se.emilsjolander.sprinkles.typeserializers.SqlType;
import se.emilsjolander.sprinkles.typeserializers.TypeSerializer;

/**
 * banner 数据List的序列化类
 */
public class BannerDataListSerializer implements TypeSerializer<BannerDataList> {

    @Override
    public BannerDataList unpack(Cursor c, String columnName) {
        // The anonymous TypeToken subclass supplies BannerDataList as the target Type, so the
        // parsed result comes back as that list subclass rather than a plain list.
        String value = c.getString(c.getColumnIndex(columnName));
        //反序列化为特定的对象
        return GsonHelper.fromJson(value, new TypeToken<BannerDataList>() {
        }.getType());
    }

    @Override
    public void pack(BannerDataList object, ContentValues cv, String columnName) {
        cv.put(columnName, GsonHelper.toJson(object));
    }


    @Override
    public SqlType getSqlType() {
        return SqlType.TEXT;
    }
}
