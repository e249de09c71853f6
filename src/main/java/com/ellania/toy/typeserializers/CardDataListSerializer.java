/*
 * Lets Sprinkles keep a CardDataList in one column: pack turns the list into JSON text under the
 * given column name, unpack reads that column from the cursor and parses it back, and getSqlType
 * declares the column as TEXT to match.
 */
package com.ellania.toy.typeserializers;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.reflect.TypeToken;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.model.CardDataList;

import se.emilsjolander.sprinkles.typeserializers.SqlType;
import se.emilsjolander.sprinkles.typeserializers.TypeSerializer;

/**
 * CardDataList 数据List的序列化类
 */
public class CardDataListSerializer implements TypeSerializer<CardDataList> {

    @Override
    public CardDataList unpack(Cursor c, String columnName) {
        // The column is looked up by name on every call, so the cursor's result set must contain
        // columnName.
        String value = c.getString(c.getColumnIndex(columnName));
        //反序列化为特定的对象
        return GsonHelper.fromJson(value, new TypeToken<CardDataList>() {
        }.getType());
    }

    @Override
    public void pack(CardDataList object, ContentValues cv, String columnName) {
        cv.put(columnName, GsonHelper.toJson(object));
    }


    @Override
    public SqlType getSqlType() {
        return SqlType.TEXT;
    }
}
