/*
 * Maps a ToyList onto one TEXT column for Sprinkles: each save stores the list as a JSON string,
 * and each load parses that string into a new ToyList.
 */
package com.ellania.toy.typeserializers;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.reflect.TypeToken;
import com.ellania.toy.helper.GsonHelper;

import se.emilsjolander.sprinkles.typeserializers.SqlType;
import se.emilsjolander.sprinkles.typeserializers.TypeSerializer;

/**
 * ToyList 的序列化类
 */
public class ToyListSerializer implements TypeSerializer<ToyList> {

    @Override
    public ToyList unpack(Cursor c, String columnName) {
        // getColumnIndex finds the column by name in the cursor's result set, so the query must
        // select it.
        String value = c.getString(c.getColumnIndex(columnName));
        //反序列化为特定的对象
        return GsonHelper.fromJson(value, new TypeToken<ToyList>() {
        }.getType());
    }

    @Override
    public void pack(ToyList object, ContentValues cv, String columnName) {
        cv.put(columnName, GsonHelper.toJson(object));
    }


    @Override
    public SqlType getSqlType() {
        return SqlType.TEXT;
    }
}
