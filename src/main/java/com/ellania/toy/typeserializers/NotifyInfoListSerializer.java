/*
 * Converts a NotifyInfoList to and from a JSON string so that Sprinkles can store the whole list
 * in a single TEXT column of a model row.
 */
package com.ellania.toy.typeserializers;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.reflect.TypeToken;
import com.ellania.toy.helper.GsonHelper;

import se.emilsjolander.sprinkles.typeserializers.SqlType;
import se.emilsjolander.sprinkles.typeserializers.TypeSerializer;

/**
 * NotifyInfoList 数据List的序列化类
 */
public class NotifyInfoListSerializer implements TypeSerializer<NotifyInfoList> {

    @Override
    public NotifyInfoList unpack(Cursor c, String columnName) {
        String value = c.getString(c.getColumnIndex(columnName));
        //反序列化为特定的对象
        return GsonHelper.fromJson(value, new TypeToken<NotifyInfoList>() {
        }.getType());
    }

    @Override
    public void pack(NotifyInfoList object, ContentValues cv, String columnName) {
        // Putting under columnName replaces any value already put for that key in cv.
        cv.put(columnName, GsonHelper.toJson(object));
    }


    @Override
    public SqlType getSqlType() {
        // Must stay TEXT because pack always stores a string.
        return SqlType.TEXT;
    }
}
