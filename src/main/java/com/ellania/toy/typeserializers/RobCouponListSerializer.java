/*
 * Serializes a RobCouponList as JSON text for one Sprinkles column and parses it back when a row
 * is loaded.
 */
package com.ellania.toy.typeserializers;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.reflect.TypeToken;
import com.ellania.toy.helper.GsonHelper;

import se.emilsjolander.sprinkles.typeserializers.SqlType;
import se.emilsjolander.sprinkles.typeserializers.TypeSerializer;

public class RobCouponListSerializer implements TypeSerializer<RobCouponList> {

	@Override
	public RobCouponList unpack(Cursor c, String columnName) {
		// The anonymous TypeToken subclass captures RobCouponList as the Type handed to
		// GsonHelper.fromJson.
		String value = c.getString(c.getColumnIndex(columnName));
		//反序列化为特定的对象
		return GsonHelper.fromJson(value, new TypeToken<RobCouponList>() {
		}.getType());
	}

	@Override
	public void pack(RobCouponList object, ContentValues cv, String columnName) {
		cv.put(columnName, GsonHelper.toJson(object));
	}

	@Override
	public SqlType getSqlType() {
		return SqlType.TEXT;
	}
}
