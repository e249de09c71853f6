/*
 * Keeps a StringList in one TEXT column of a Sprinkles model by writing it as JSON text and
 * parsing that text on load.
 */
package com.ellania.toy.typeserializers;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.reflect.TypeToken;
import com.ellania.toy.helper.GsonHelper;

import se.emilsjolander.sprinkles.typeserializers.SqlType;
import se.emilsjolander.sprinkles.typeserializers.TypeSerializer;

/**
 * StringList 的序列化类
 */
public class StringListSerializer implements TypeSerializer<StringList> {

	@Override
	public StringList unpack(Cursor c, String columnName) {
		String value = c.getString(c.getColumnIndex(columnName));
		//反序列化为特定的对象
		return GsonHelper.fromJson(value, new TypeToken<StringList>() {
		}.getType());
	}

	@Override
	public void pack(StringList object, ContentValues cv, String columnName) {
		// pack and unpack must agree on the JSON form, since unpack parses exactly what pack
		// stored.
		cv.put(columnName, GsonHelper.toJson(object));
	}

	@Override
	public SqlType getSqlType() {
		return SqlType.TEXT;
	}
}
