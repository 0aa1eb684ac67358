/*
 * Keeps string properties under string keys in one SQLite table, behind a lazily created single
 * instance. It uses prepared statements for lookup, existence check, insert, update and delete.
 * Construction needs Backend.APP_CONTEXT set and compiles those statements inside one transaction
 * after making sure the table exists. Most public methods are synchronized on the instance because
 * they bind and clear the shared statements. put inserts or updates depending on contains, and
 * deletes the key when the value is null.
 */
package com.zaldenex.framework11.android.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.zaldenex.framework11.android.Backend;
import com.zaldenex.framework11.service.AbstractPersistence;
import com.zaldenex.framework11.util.StringArray;

public class Persistence extends AbstractPersistence {

	private static Persistence	mThis;
	private static String		DB_NAME		= "dubproperties.db";
	private static String		TABLE_NAME	= "`_properties`";
	private SQLiteDatabase		mDatabase;
	private SQLiteStatement		mQueryValue;
	private SQLiteStatement		mQueryId;
	private SQLiteStatement		mInsert;
	private SQLiteStatement		mUpdate;
	private SQLiteStatement		mDelete;

	/**
	 * Synchronized on the class, so concurrent first calls construct only one instance.
	 */
	public static synchronized Persistence getInstance() {
		if (mThis == null) {
			mThis = new Persistence();
		}
		return mThis;
	}

	@Override
	public synchronized String getString(String key) {
		// An absent key makes simpleQueryForString throw SQLiteDoneException, so null is returned.
		mQueryValue.bindString(1, key);
		String string = null;
		try {
			string = mQueryValue.simpleQueryForString();
		} catch (SQLiteDoneException e) {

		}
		// Clearing the binding leaves the shared statement ready for the next call.
		mQueryValue.clearBindings();
		return string;
	}

	@Override
	public synchronized boolean contains(String key) {
		boolean contains = false;
		mQueryId.bindString(1, key);
		String result;
		try {
			// Any matching row yields its id, so result is non-null whenever the key exists.
			result = mQueryId.simpleQueryForString();
			if (result != null) {
				contains = true;
			}
			else {
				contains = false;
			}
		} catch (SQLiteDoneException e) {
		}
		mQueryId.clearBindings();
		return contains;
	}

	@Override
	public synchronized void put(String key, String value) {
		// Don't store null keys
		if (key == null) {
			return;
		}
		// "Put" null value => deletes key
		else if (value == null) {
			this.delete(key);
		}
		// New
		else if (!contains(key)) {
			mInsert.bindString(1, key);
			mInsert.bindString(2, value);
			mInsert.executeInsert();
			mInsert.clearBindings();
		}
		// Update
		else {
			mUpdate.bindString(1, value);
			// Parameters follow the UPDATE text: value first, then key.
			mUpdate.bindString(2, key);
			mUpdate.execute();
			mUpdate.clearBindings();
		}
	}

	@Override
	public String[] keys() {
		String[] array = null;
		Cursor cursor = null;
		try {
			cursor = mDatabase.query(TABLE_NAME, new String[] { "_key" }, null, null, null, null, null);
			// An empty table gives null rather than an empty array.
			if (cursor.getCount() > 0) {
				StringArray stringArray = new StringArray();
				while (cursor.moveToNext()) {
					String string = cursor.getString(0);
					stringArray.add(string);
				}
				array = stringArray.array(false);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			close(cursor);
		}
		return array;
	}

	@Override
	public synchronized void delete(String key) {
		// Deleting an absent key changes nothing and raises no error.
		mDelete.bindString(1, key);
		mDelete.execute();
		mDelete.clearBindings();

	}
	
	private void close(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	private void createTable(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (`_id` INTEGER PRIMARY KEY, " + "`_key` TEXT,"
				+ "`_value` TEXT)");
	}

	private Persistence() {
		Helper helper = new Helper(Backend.APP_CONTEXT);
		mDatabase = helper.getWritableDatabase();
		// The transaction wraps table creation and statement compilation; endTransaction commits
		// it because setTransactionSuccessful was called first.
		mDatabase.beginTransaction();
		createTable(mDatabase);
		mQueryValue = mDatabase.compileStatement("SELECT `_value` FROM " + TABLE_NAME + " WHERE `_key`=?");
		mQueryId = mDatabase.compileStatement("SELECT `_id` FROM " + TABLE_NAME + " WHERE `_key`=?");
		mInsert = mDatabase.compileStatement("INSERT INTO " + TABLE_NAME + " VALUES (NULL,?,?)");
		mUpdate = mDatabase.compileStatement("UPDATE " + TABLE_NAME + " SET `_value`=? WHERE `_key`=?");
		mDelete = mDatabase.compileStatement("DELETE FROM " + TABLE_NAME + " WHERE `_key`=?");
		mDatabase.setTransactionSuccessful();
		mDatabase.endTransaction();
	}

	/**
	 * Opens dubproperties.db at DB_VERSION. On a version change the table is dropped and the
	 * constructor's createTable recreates it empty, so every stored property is lost.
	 */
	private class Helper extends SQLiteOpenHelper {

		public Helper(Context context) {

			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			createTable(db);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Simplest possible way -- just clear the prefs table
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		}

	}

}
