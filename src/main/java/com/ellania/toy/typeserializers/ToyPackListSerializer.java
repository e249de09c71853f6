/*
 * Persists a ToyPackList through Sprinkles as one JSON string in a TEXT column, turning it back
 * into a list when the row is read.
 */
package com.ellania.toy.typeserializers;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.reflect.TypeToken;
import com.ellania.toy.helper.GsonHelper;

import se.emilsjolander.sprinkles.typeserializers.SqlType;
import se.emilsjolander.sprinkles.typeserializers.TypeSerializer;

/**
 * ToyPackList 数据List的序列化类
 */
public class ToyPackListSerializer implements TypeSerializer<ToyPackList> {

	@Override
	public ToyPackList unpack(Cursor c, String columnName) {
		String value = c.getString(c.getColumnIndex(columnName));
		//反序列化为特定的对象
		return GsonHelper.fromJson(value, new TypeToken<ToyPackList>() {
		}.getType());
	}

	@Override
	public void pack(ToyPackList object, ContentValues cv, String columnName) {
		// Every element of the list ends up in the same string, so the column stores the full list
		// on each save.
		cv.put(columnName, GsonHelper.toJson(object));
	}


	@Override
	public SqlType getSqlType() {
		return SqlType.TEXT;
	}
}
