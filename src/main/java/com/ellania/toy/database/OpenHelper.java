/*
 * Owns the SQLite database file for the Sprinkles models as a lazily created singleton. onCreate
 * builds a table for each class in models. onUpgrade picks one drop-and-create step based on the
 * old version number.
 */
package com.ellania.toy.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ellania.toy.model.Feed;
import com.ellania.toy.model.FeedObject;
import com.ellania.toy.model.NotifyInfo;
import com.ellania.toy.model.ToyPackGroup;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.sprinkles.Migration;
import se.emilsjolander.sprinkles.Model;
import se.emilsjolander.sprinkles.SprinklesOpenHelper;

public class OpenHelper extends SprinklesOpenHelper {

	private static final int DATABASE_VERSION = 6;

	private static OpenHelper instance;

	/**
	 * The same list drives both table creation and Dao.clear(Context), so a model added here is
	 * also cleared.
	 */
	public static final List<Class<? extends Model>> models = new ArrayList<Class<? extends Model>>();
	static {
		models.add(FeedObject.class);
		models.add(NotifyInfo.class);
	}

	/**
	 * Creates the helper on the first call with that context and returns the same instance
	 * afterwards.
	 */
	public static OpenHelper get(Context context) {
		if (instance == null) {
			instance = new OpenHelper(context);
		}
		return instance;
	}

	private OpenHelper(Context context) {
		super(context, "com.ellania.toy.db", null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Migration initialMigration = new Migration();

		for (Class<? extends Model> model : models) {
			initialMigration.createTable(model);
		}

		executeMigration(db, initialMigration);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Migration initialMigration = new Migration();
		// Exactly one case runs per upgrade, chosen by the starting version. Upgrading from 4 to 6
		// drops and recreates the FeedObject table, losing its rows; an old version outside 1 to 5
		// changes nothing.
		switch (oldVersion) {
		case 1:
			initialMigration.dropTable(ToyPackGroup.class);
			initialMigration.createTable(FeedObject.class);
			break;
		case 2:
			initialMigration.dropTable(Feed.class);
			initialMigration.createTable(FeedObject.class);
			break;
		case 3:
		case 4:
		case 5:
			initialMigration.dropTable(FeedObject.class);
			initialMigration.createTable(FeedObject.class);
			break;
		default:
			break;
		}

		executeMigration(db, initialMigration);
	}

	/**
	 * Runs a migration on the writable database, opening it if needed.
	 */
	public void executeMigration(Migration migration) {
		executeMigration(getWritableDatabase(), migration);
	}
}
