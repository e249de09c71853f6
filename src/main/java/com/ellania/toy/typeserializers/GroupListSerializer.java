/*
 * Round-trips a GroupList through one TEXT column of a Sprinkles model, using a JSON string as the
 * stored form.
 */
package com.ellania.toy.typeserializers;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.reflect.TypeToken;
import com.ellania.toy.helper.GsonHelper;

import se.emilsjolander.sprinkles.typeserializers.SqlType;
import se.emilsjolander.sprinkles.typeserializers.TypeSerializer;

/**
 * GroupList 的序列化类
 */
public class GroupListSerializer implements TypeSerializer<GroupList> {

    @Override
    public GroupList unpack(Cursor c, String columnName) {
        // Reads the stored JSON from the cursor's current row, so the cursor must already be
        // positioned on a row.
        String value = c.getString(c.getColumnIndex(columnName));
        //反序列化为特定的对象
        return GsonHelper.fromJson(value, new TypeToken<GroupList>() {
        }.getType());
    }

    @Override
    public void pack(GroupList object, ContentValues cv, String columnName) {
        // The whole list becomes one string, so the column holds the full list rather than
        // separate rows.
        cv.put(columnName, GsonHelper.toJson(object));
    }


    @Override
    public SqlType getSqlType() {
        return SqlType.TEXT;
    }
}
