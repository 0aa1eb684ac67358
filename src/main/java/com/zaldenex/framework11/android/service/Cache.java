/*
 * Stores string or byte values under string keys in one SQLite table, with each row's creation
 * time in milliseconds, behind a lazily created single instance. Construction opens the database
 * through Backend.APP_CONTEXT, so a Backend must exist first. It then prepares reusable statements
 * and deletes rows older than C.CACHE_MAX_AGE. The byte total mCurrentSize is recomputed from the
 * table after each delete or reclaim and raised after each insert. put checks that total against
 * the database size limit. String values are encoded and decoded with C.DEFAULT_ENCODING.
 */
package com.zaldenex.framework11.android.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.android.Backend;
import com.zaldenex.framework11.service.AbstractPersistence;

public class Cache extends AbstractPersistence {
	
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static Cache				mThis;
	private static String				DB_NAME		= "dubcache.db";
	private static String				TABLE_NAME	= "`_cache`";
	private SQLiteDatabase				mDatabase;
	private SQLiteStatement				mQueryId;
	private SQLiteStatement				mInsert;
	private SQLiteStatement				mReclaim;
	private SQLiteStatement				mDelete;
	/**
	 * Database size limit, read once at construction; put compares the running total against it.
	 */
	private long						mMaxSize;
	/**
	 * Sum of stored value lengths in bytes, kept in step with the table by setCurrentSize and put.
	 */
	private long						mCurrentSize;

	public static Cache getInstance() {
		if (mThis == null) {
			mThis = new Cache();
		}
		return mThis;
	}

	@Override
	public void put(String key, String data) {

		if (key == null || data == null) {
			return;
		}

		try {
			// An encoding failure is printed and the value is not stored.
			put(key, data.getBytes(C.DEFAULT_ENCODING));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String[] keys() {
		String[] array = null;
		Cursor cursor = null;
		try {
			cursor = mDatabase.rawQuery("SELECT `_key` FROM " + TABLE_NAME, null);
			if (cursor != null) {
				// The array is sized from the row count, one slot per returned row.
				array = new String[cursor.getCount()];
				int i = 0;
				while (cursor.moveToNext()) {
					array[i] = cursor.getString(0);
					i++;
				}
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
	public String getString(String key) {
		String string = null;
		// A missing key and a failed query both give null bytes, and so a null string.
		byte[] bytes = getBytes(key);
		if (bytes == null) {
			string = null;
		}
		else {
			try {
				string = new String(bytes, C.DEFAULT_ENCODING);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return string;
	}

	@Override
	public byte[] getBytes(String key) {
		byte[] bytes = null;
		Cursor cursor = null;
		try {
			cursor = mDatabase.rawQuery("SELECT `_value` FROM " + TABLE_NAME + " WHERE `_key`=?", new String[] { key });
			// Only the first matching row's value is read.
			if (cursor.moveToNext()) {
				bytes = cursor.getBlob(0);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			close(cursor);
		}
		return bytes;
	}

	@Override
	public boolean contains(String key) {
		// The prepared statement is shared, so its binding is cleared afterwards for the next
		// caller.
		mQueryId.bindString(1, key);
		String result;
		boolean contains = false;
		try {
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
	public void reclaim(long timeframe) {
		// Cutoff is now minus timeframe; at now 10000000 with timeframe 3600000, rows created
		// before 6400000 are deleted.
		mReclaim.bindLong(1, System.currentTimeMillis() - timeframe);
		mReclaim.execute();
		mReclaim.clearBindings();
		// Deleted rows change the total, so it is re-read from the table.
		setCurrentSize();
	}

	@Override
	public void delete(String key) {
		mDelete.bindString(1, key);
		mDelete.execute();
		mDelete.clearBindings();
		setCurrentSize();
	}

	@Override
	public void put(String key, byte[] bytes) {
		// The key's earlier rows go first. The write is dropped silently when the total would reach
		// mMaxSize.
		delete(key);
		// With mCurrentSize 900 and mMaxSize 1000, a 100-byte value is rejected because 1000 is
		// not below 1000, while 99 bytes is stored.
		if (mCurrentSize + bytes.length < mMaxSize) {
			mInsert.bindString(1, key);
			mInsert.bindLong(2, System.currentTimeMillis());
			mInsert.bindBlob(3, bytes);
			mInsert.execute();
			mInsert.clearBindings();
			// The new row adds exactly bytes.length, so the total is updated without another
			// query.
			mCurrentSize += bytes.length;
		}
	}
	
	private void close(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	private void createTable(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (`_id` INTEGER PRIMARY KEY, " + "`_key` TEXT, "
				+ "`_created` INTEGER," + "`_value` BLOB)");
	}

	private void setCurrentSize() {
		SQLiteStatement stmt = null;
		try {
			// LENGTH on a BLOB counts bytes, so the sum matches the bytes.length values added in
			// put.
			stmt = mDatabase.compileStatement("SELECT SUM(LENGTH(`_value`)) FROM " + TABLE_NAME);
			mCurrentSize = stmt.simpleQueryForLong();
		} finally {
			stmt.close();
		}

	}

	/**
	 * createTable must run before compileStatement, because the statements refer to the table. The
	 * closing reclaim also sets mCurrentSize for the first time.
	 */
	private Cache() {
		Helper helper = new Helper(Backend.APP_CONTEXT);
		mDatabase = helper.getWritableDatabase();
		// Needed besides onCreate because onUpgrade drops the table without recreating it.
		createTable(mDatabase);

		// Get current max size
		mMaxSize = mDatabase.getMaximumSize();

		// Default query of id by key
		mQueryId = mDatabase.compileStatement("SELECT `_id` FROM " + TABLE_NAME + " WHERE `_key`=?");

		// Default insert
		mInsert = mDatabase.compileStatement("INSERT INTO " + TABLE_NAME + " VALUES (NULL,?,?,?)");

		// Default reclaim
		mReclaim = mDatabase.compileStatement("DELETE FROM " + TABLE_NAME + " WHERE `_created`<?");

		// Default delete
		mDelete = mDatabase.compileStatement("DELETE FROM " + TABLE_NAME + " WHERE `_key`=?");

		// Reclaim all elements older than the maximum cache age
		reclaim(C.CACHE_MAX_AGE);
	}

	/**
	 * Opens dubcache.db at DB_VERSION. A version change empties the cache: the table is dropped
	 * and the constructor recreates it.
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

			// Simplest possible way -- just clear the cache
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		}

	}

}
