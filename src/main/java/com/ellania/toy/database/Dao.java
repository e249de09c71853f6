/*
 * Static data-access layer over the Sprinkles ORM. init must run first to bind Sprinkles to the
 * OpenHelper singleton and register serializers for list-valued fields. The find methods build raw
 * SELECT strings from the table name in each model's @Table annotation, quoting string values
 * after escape, and copy the cursor into a list before closing it. save and delete hand off to the
 * models, and the clear methods empty tables with raw DELETE statements.
 */
package com.ellania.toy.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ellania.toy.application.App;
import com.ellania.toy.model.CardDataList;
import com.ellania.toy.typeserializers.BannerDataList;
import com.ellania.toy.typeserializers.BannerDataListSerializer;
import com.ellania.toy.typeserializers.CardDataListSerializer;
import com.ellania.toy.typeserializers.GroupList;
import com.ellania.toy.typeserializers.GroupListSerializer;
import com.ellania.toy.typeserializers.NotifyInfoList;
import com.ellania.toy.typeserializers.NotifyInfoListSerializer;
import com.ellania.toy.typeserializers.RobCouponList;
import com.ellania.toy.typeserializers.RobCouponListSerializer;
import com.ellania.toy.typeserializers.StringList;
import com.ellania.toy.typeserializers.StringListSerializer;
import com.ellania.toy.typeserializers.ToyList;
import com.ellania.toy.typeserializers.ToyListSerializer;

import java.util.List;

import se.emilsjolander.sprinkles.CursorList;
import se.emilsjolander.sprinkles.ManyQuery;
import se.emilsjolander.sprinkles.Migration;
import se.emilsjolander.sprinkles.Model;
import se.emilsjolander.sprinkles.OneQuery;
import se.emilsjolander.sprinkles.Query;
import se.emilsjolander.sprinkles.Sprinkles;
import se.emilsjolander.sprinkles.SprinklesOpenHelper;
import se.emilsjolander.sprinkles.Transaction;
import se.emilsjolander.sprinkles.annotations.Table;
import se.emilsjolander.sprinkles.exceptions.NoTableAnnotationException;

public class Dao {

	/**
	 * Set by the first init call; once it is non-null, later calls do nothing.
	 */
	private static Sprinkles sprinkles;

	/**
	 * Returns every row of the model's table; the cursor is closed even if asList throws.
	 */
	public static <T extends Model> List findAll(Class<T> clazz) {
		CursorList<T> cursors = Query.all(clazz).get();
		try {
			return cursors.asList();
		} finally {
			cursors.close();
		}
	}

	public static <T extends Model> T find(Class<T> clazz, String colum,
			String value) {
		// For a value of O'Brien this builds select * from <table> where <colum> = 'O''Brien'. The
		// column name is inserted as given, so colum must be a plain column name. Returns null
		// when Sprinkles gives back no query object.
		OneQuery<T> oneQuery = Query.one(clazz, String.format(
				"select * from %s where %s = '%s'", getTableName(clazz),
				colum, escape(value)));
		return oneQuery != null ? oneQuery.get() : null;
	}

	/**
	 * Selects rows whose date is below the given value, at most limit of them. Like the other
	 * findAll and findByGroup variants, it returns null rather than an empty list when no query
	 * object is produced.
	 */
	public static <T extends Model> List findByTimeLimit(Class<T> clazz,
			long date, int limit) {
		List datas = null;
		CursorList<T> cursors = null;
		ManyQuery<T> manyQuery = Query
				.many(clazz, String.format(
						"select * from %s where date < '%s' limit %s",
						getTableName(clazz), date, limit));
		try {
			if (manyQuery != null) {
				cursors = manyQuery.get();
				datas = cursors.asList();
			}
		} finally {
			if (cursors != null)
				cursors.close();
		}
		return datas;
	}

	public static <T extends Model> List findAll(Class<T> clazz, String colum,
			String value) {
		List datas = null;
		CursorList<T> cursors = null;
		ManyQuery<T> manyQuery = Query.many(clazz, String.format(
				"select * from %s where %s = '%s'", getTableName(clazz), colum,
				escape(value)));
		try {
			if (manyQuery != null) {
				cursors = manyQuery.get();
				datas = cursors.asList();
			}
		} finally {
			if (cursors != null)
				cursors.close();
		}
		return datas;
	}

	public static <T extends Model> List findAll(Class<T> clazz, String colum1,
			String value1, String colum2, String value2, String colum3,
			String value3) {
		List datas = null;
		CursorList<T> cursors = null;
		ManyQuery<T> manyQuery = Query
				.many(clazz, String.format(
						"select * from %s where %s = '%s' and %s = '%s'and %s = '%s'",
						getTableName(clazz), colum1, escape(value1), colum2, escape(value2),
						colum3, escape(value3)));
		try {
			if (manyQuery != null) {
				cursors = manyQuery.get();
				datas = cursors.asList();
			}
		} finally {
			if (cursors != null)
				cursors.close();
		}
		return datas;
	}

	public static <T extends Model> List findAll(Class<T> clazz, String colum1,
			String value1, String colum2, String value2) {
		List datas = null;
		CursorList<T> cursors = null;
		ManyQuery<T> manyQuery = Query
				.many(clazz, String.format(
						"select * from %s where %s = '%s' and %s = '%s'",
						getTableName(clazz), colum1, escape(value1), colum2, escape(value2)));
		try {
			if (manyQuery != null) {
				cursors = manyQuery.get();
				datas = cursors.asList();
			}
		} finally {
			if (cursors != null)
				cursors.close();
		}
		return datas;
	}

	public static <T extends Model> List findByGroup(Class<T> clazz,
			String colum1, String value1, String groupby) {
		List datas = null;
		CursorList<T> cursors = null;
		// groupby is inserted as given; SQLite returns one row per distinct group value among the
		// matching rows.
		ManyQuery<T> manyQuery = Query.many(clazz, String.format(
				"select * from %s where %s = '%s' group by %s",
				getTableName(clazz), colum1, escape(value1), groupby));
		try {
			if (manyQuery != null) {
				cursors = manyQuery.get();
				datas = cursors.asList();
			}
		} finally {
			if (cursors != null)
				cursors.close();
		}
		return datas;
	}

	// Doubles single quotes so a value cannot end the quoted SQL literal
	private static String escape(String value) {
		// String.valueOf turns a null value into the text "null", so a null search value matches
		// the literal string null rather than SQL NULL.
		return String.valueOf(value).replace("'", "''");
	}

	public static boolean save(Model data) {
		if (data != null)
			return data.save();
		return false;
	}

	/**
	 * Saves all models inside one transaction. If any save returns false, the loop returns before
	 * the transaction is marked successful, so finish ends it uncommitted and the earlier saves in
	 * the batch are not kept.
	 */
	public static boolean save(List<? extends Model> datas) {
		Transaction transaction = new Transaction();
		try {
			for (Model data : datas) {
				if (!save(data)) {
					return false;
				}
			}
			transaction.setSuccessful(true);
			return true;
		} finally {
			transaction.finish();
		}
	}

	public static void delete(Model data) {
		if (data != null)
			data.delete();
	}

	private static String getTableName(Class<? extends Model> clazz) {
		if (!clazz.isAnnotationPresent(Table.class)) {
			throw new NoTableAnnotationException();
		}

		Table table = clazz.getAnnotation(Table.class);
		return table.value();
	}

	/**
	 * Repeated calls do nothing, because sprinkles is checked first.
	 */
	public static void init(Context context) {

		if (sprinkles == null) {
			sprinkles = Sprinkles.init(context,
					new Sprinkles.SprinklesOpenHelperGenerator() {

						@Override
						public SprinklesOpenHelper getSprinklesOpenHelper(
								Context context) {
							// Sprinkles uses the same OpenHelper singleton that clear and
							// executeMigration use.
							return OpenHelper.get(context);
						}

					});
			sprinkles.registerType(ToyList.class, new ToyListSerializer());
			sprinkles.registerType(GroupList.class, new GroupListSerializer());
			sprinkles.registerType(RobCouponList.class,
					new RobCouponListSerializer());
			sprinkles.registerType(StringList.class, new StringListSerializer());
			sprinkles.registerType(BannerDataList.class, new BannerDataListSerializer());
			sprinkles.registerType(NotifyInfoList.class, new NotifyInfoListSerializer());
			sprinkles.registerType(CardDataList.class, new CardDataListSerializer());
		}

	}

	/**
	 * Deletes all rows, keeping the tables, from every class in OpenHelper.models, as one
	 * migration run on the writable database.
	 */
	public static void clear(Context context) {
		Migration initialMigration = new Migration();
		for (Class<? extends Model> clazz : OpenHelper.models) {
			initialMigration.addRawStatement("delete from "
					+ getTableName(clazz));
		}
		OpenHelper.get(context).executeMigration(initialMigration);
	}

	public static void clear(Class<? extends Model> clazz) {
		try {
			SQLiteDatabase db = OpenHelper.get(App.get()).getWritableDatabase();
			db.delete(getTableName(clazz), null, null);
		} catch (Exception e) {

		}
	}
}
