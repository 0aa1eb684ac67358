/*
 * Exposes seven SQLite tables through a ContentProvider. Each incoming URI is matched to a table
 * code, and query, insert, update and delete run that operation on the matching table; the writes
 * then notify observers of the URI. Inserting into the file table takes a longer path: insertFile
 * writes the row, splits the comma-separated keyword and category values into the keyword and
 * category tables and their join tables, removes temp_file rows and adds an unread notification,
 * all in one transaction. The nested writes go back through insert and delete, so each one sends
 * its own change notification. The inner DatabaseHelper builds the schema from a string-array
 * resource and turns on foreign keys on writable connections.
 */
package com.zaldenex.poweredbydub.assoc.mm.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zaldenex.poweredbydub.assoc.common.AndroidUtils;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FileProvider extends ContentProvider {
	public static final String AUTHORITY = "com.zaldenex.poweredbydub.assoc.mm.provider.file";
	private static final String FILE_TABLE_NAME = "file";
	private static final int FILE_CODE = 1;
	
	private static final String TEMP_FILE_TABLE_NAME = "temp_file";
	private static final int TEMP_FILE_CODE = 0;
	
	private static final String NOTIFICATION_TABLE_NAME = "notification";
	private static final int NOTIFICATION_CODE = 6;
	
	private static final String CATEGORY_TABLE_NAME = "category";
	private static final int CATEGORY_CODE = 2;
	
	private static final String KEYWORD_TABLE_NAME = "keyword";
	private static final int KEYWORD_CODE = 3;
	
	private static final String CATEGORY_FILE_TABLE_NAME = "category_file";
	private static final int CATEGORY_FILE_CODE = 4;
	
	private static final String KEYWORD_FILE_TABLE_NAME = "keyword_file";
	private static final int KEYWORD_FILE_CODE = 5;
	
	/**
	 * Maps each table path to its code. Any URI not listed here, including one with a row id
	 * appended, matches NO_MATCH (-1) and falls to the default branches, which throw
	 * IllegalArgumentException.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	
	static {
		URI_MATCHER.addURI(AUTHORITY, TEMP_FILE_TABLE_NAME, TEMP_FILE_CODE);
		URI_MATCHER.addURI(AUTHORITY, FILE_TABLE_NAME, FILE_CODE);
		URI_MATCHER.addURI(AUTHORITY, CATEGORY_TABLE_NAME, CATEGORY_CODE);
		URI_MATCHER.addURI(AUTHORITY, CATEGORY_FILE_TABLE_NAME, CATEGORY_FILE_CODE);
		URI_MATCHER.addURI(AUTHORITY, KEYWORD_TABLE_NAME, KEYWORD_CODE);
		URI_MATCHER.addURI(AUTHORITY, KEYWORD_FILE_TABLE_NAME, KEYWORD_FILE_CODE);
		URI_MATCHER.addURI(AUTHORITY, NOTIFICATION_TABLE_NAME, NOTIFICATION_CODE);
	}

	/**
	 * Created in onCreate, and every operation gets its database from it. SQLiteOpenHelper hands
	 * back the same open database each time, so writes made inside insertFile join its
	 * transaction.
	 */
	private DatabaseHelper databaseHelper;
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		int noOfRowsDeleted;
		// The selection and its arguments go straight to SQLite, so a null selection deletes every
		// row of the matched table.
		switch (URI_MATCHER.match(uri)) {
		case FILE_CODE:
			noOfRowsDeleted = db.delete(FILE_TABLE_NAME, selection, selectionArgs);
			break;
		case TEMP_FILE_CODE:
			noOfRowsDeleted = db.delete(TEMP_FILE_TABLE_NAME, selection, selectionArgs);
			break;
		case NOTIFICATION_CODE:
			noOfRowsDeleted = db.delete(NOTIFICATION_TABLE_NAME, selection, selectionArgs);
			break;
		case CATEGORY_CODE:
			noOfRowsDeleted = db.delete(CATEGORY_TABLE_NAME, selection, selectionArgs);
			break;
		case KEYWORD_CODE:
			noOfRowsDeleted = db.delete(KEYWORD_TABLE_NAME, selection, selectionArgs);
			break;
		case CATEGORY_FILE_CODE:
			noOfRowsDeleted = db.delete(CATEGORY_FILE_TABLE_NAME, selection, selectionArgs);
			break;
		case KEYWORD_FILE_CODE:
			noOfRowsDeleted = db.delete(KEYWORD_FILE_TABLE_NAME, selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Notifies on the caller's URI even when no rows were deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return noOfRowsDeleted;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// Stays -1 when the file case gets null values, so the returned URI then ends in /-1;
		// db.insert also returns -1 when the insert fails.
		long rowId = -1;
		switch (URI_MATCHER.match(uri)) {
		case FILE_CODE:
			if(null!=values){
				rowId = insertFile(values);
			}
			break;
		case TEMP_FILE_CODE:
			rowId = db.insert(TEMP_FILE_TABLE_NAME, null, values);
			break;
		case NOTIFICATION_CODE:
			rowId = db.insert(NOTIFICATION_TABLE_NAME, null, values);
			break;
		case CATEGORY_CODE:
			rowId = db.insert(CATEGORY_TABLE_NAME, null, values);
			break;
		case KEYWORD_CODE:
			rowId = db.insert(KEYWORD_TABLE_NAME, null, values);
			break;
		case CATEGORY_FILE_CODE:
			rowId = db.insert(CATEGORY_FILE_TABLE_NAME, null, values);
			break;
		case KEYWORD_FILE_CODE:
			rowId = db.insert(KEYWORD_FILE_TABLE_NAME, null, values);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Appends the new row id as a path segment; for example, the keyword URI plus id 7 gives
		// .../keyword/7, which ContentUris.parseId reads back in insertKeywords and
		// insertCategories.
		Uri returnUri = Uri.withAppendedPath(uri, String.valueOf(rowId));
		getContext().getContentResolver().notifyChange(returnUri, null);
		return returnUri;
	}
	

	@Override
	public boolean onCreate() {
		// The database name and version come from string resources; the version string must parse
		// as an integer, or Integer.valueOf throws NumberFormatException.
		databaseHelper = new DatabaseHelper(getContext(), getContext().getString(R.string.database_name), null,
				Integer.valueOf(getContext().getString(R.string.database_version)));
		// Opening the database here makes DatabaseHelper.onCreate build the schema when the
		// provider starts, rather than on the first request.
		databaseHelper.getWritableDatabase();
		return true;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Returns the cursor open; the caller owns it and must close it, as getIdIfAvailable does.
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor ;
		switch (URI_MATCHER.match(uri)) {
		case FILE_CODE:
			cursor = db.query(FILE_TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case TEMP_FILE_CODE:
			cursor = db.query(TEMP_FILE_TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case NOTIFICATION_CODE:
			cursor = db.query(NOTIFICATION_TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case CATEGORY_CODE:
			cursor = db.query(CATEGORY_TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case KEYWORD_CODE:
			cursor = db.query(KEYWORD_TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case CATEGORY_FILE_CODE:
			cursor = db.query(CATEGORY_FILE_TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case KEYWORD_FILE_CODE:
			cursor = db.query(KEYWORD_FILE_TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		int noOfRowsUpdated ;
		switch (URI_MATCHER.match(uri)) {
		case FILE_CODE:
			noOfRowsUpdated = db.update(FILE_TABLE_NAME, values, selection, selectionArgs);
			break;
		case TEMP_FILE_CODE:
			noOfRowsUpdated = db.update(TEMP_FILE_TABLE_NAME, values, selection, selectionArgs);
			break;
		case NOTIFICATION_CODE:
			noOfRowsUpdated = db.update(NOTIFICATION_TABLE_NAME, values, selection, selectionArgs);
			break;
		case CATEGORY_CODE:
			noOfRowsUpdated = db.update(CATEGORY_TABLE_NAME, values, selection, selectionArgs);
			break;
		case KEYWORD_CODE:
			noOfRowsUpdated = db.update(KEYWORD_TABLE_NAME, values, selection, selectionArgs);
			break;
		case CATEGORY_FILE_CODE:
			noOfRowsUpdated = db.update(CATEGORY_FILE_TABLE_NAME, values, selection, selectionArgs);
			break;
		case KEYWORD_FILE_CODE:
			noOfRowsUpdated = db.update(KEYWORD_FILE_TABLE_NAME, values, selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Uses the same dispatch as delete, and also notifies on the caller's URI whatever the row
		// count.
		getContext().getContentResolver().notifyChange(uri, null);
		return noOfRowsUpdated;
	}
	
	/**
	 * Inserts a file row and its related rows as one unit. The keyword and category lists are read
	 * first, then the new file row's id keys the join rows and the notification. The transaction
	 * commits only after every step has run.
	 */
	private long insertFile(ContentValues contentValues) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.beginTransaction();
		String[] keywords = null;
		// KEYWORD holds a comma-separated list; for example, "Tax, Estates" splits to ["Tax", "
		// Estates"], and insertKeywords trims and lowercases the parts later.
		if (!AndroidUtils
				.isEmpty((String) contentValues.get(FileData.File.KEYWORD))) {
			keywords = ((String) contentValues.get(FileData.File.KEYWORD))
					.split(",");
		}
		String[] categories = null;
		if (!AndroidUtils
				.isEmpty((String) contentValues.get(FileData.File.CATEGORY))) {
			categories = ((String) contentValues.get(FileData.File.CATEGORY))
					.split(",");
		}
		String[] selectionArgs = new String[] { (String) contentValues
				.get(FileData.File.OPINION_NO) };
		String selection = FileData.File.FILE_NAME + "=?";

		// The full values, including the keyword and category strings, go into the file table; id
		// is -1 if SQLite rejects the row.
		long id = db.insert(FileData.File.TABLE_NAME, null, contentValues);

		ContentValues notificationContentValues = new ContentValues();
		notificationContentValues.put(FileData.Notification.FILE_ID, id);
		notificationContentValues.put(FileData.Notification.ADDED_DATE,
				System.currentTimeMillis());
		notificationContentValues.put(FileData.Notification.FILE_NAME,
				(String) contentValues.get(FileData.File.FILE_NAME));
		// New notifications start unread (0) and carry the current time in milliseconds.
		notificationContentValues.put(FileData.Notification.IS_READ, 0);

		if (null != keywords && keywords.length > 0) {
			insertKeywords(keywords, id);
		}
		if (null != categories && categories.length > 0) {
			insertCategories(categories, id);
		}
		// Both writes go through this provider's own delete and insert, so observers of temp_file
		// and notification are told of the change, and both share the open transaction.
		delete(FileData.TempFile.CONTENT_URI, selection, selectionArgs);
		insert(FileData.Notification.CONTENT_URI, notificationContentValues);
		// Marks the transaction successful and then ends it, which commits the file row and every
		// nested write together.
		db.setTransactionSuccessful();
		db.endTransaction();
		return id;
	}

	/**
	 * Normalises the array in place (trim, then lower case), drops duplicates through a HashSet,
	 * then for each non-empty keyword reuses an existing keyword row or creates one and links it
	 * to the file in keyword_file. For example, "Tax, tax ,Estates" gives the set {"tax",
	 * "estates"}, so two lookups and two join rows; the order of the set is not fixed.
	 */
	private void insertKeywords(String[] keywordsArray, long id) {
		for (int i = 0; i < keywordsArray.length; i++) {
			if (null != keywordsArray[i]
					&& !keywordsArray[i].equalsIgnoreCase("")) {
				// An entry made only of spaces passes this check and becomes empty after trim; the
				// check in the loop below then skips it.
				keywordsArray[i] = keywordsArray[i].trim().toLowerCase();
			}
		}
		List<String> keywordList = Arrays.asList(keywordsArray);
		Set<String> keywordStrings = new HashSet<String>(keywordList);
		String[] keywords = new String[keywordStrings.size()];
		keywordStrings.toArray(keywords);
		// One ContentValues is reused, so it is cleared before each insert to keep columns from an
		// earlier row out.
		ContentValues contentValues = new ContentValues();
		for (int j = 0; j < keywords.length; j++) {
			String keyword = keywords[j];
			if (null != keyword && !keyword.equalsIgnoreCase("")) {
				long value = getIdIfAvailable(FileData.Keyword.CONTENT_URI, keyword,
						FileData.Keyword.KEYWORD_NAME);
				// -1 means no keyword row has exactly this name, so one is inserted and its id is
				// read back from the returned URI.
				if (value == -1) {
					contentValues.clear();
					contentValues.put(FileData.Keyword.KEYWORD_NAME, keyword);
					Uri uri = insert(FileData.Keyword.CONTENT_URI,
							contentValues);
					value = ContentUris.parseId(uri);
				}
				contentValues.clear();
				contentValues.put(FileData.KeywordFile.KEYWORD_ID, value);
				contentValues.put(FileData.KeywordFile.FILE_ID, id);
				insert(FileData.KeywordFile.CONTENT_URI, contentValues);
			}
		}
	}

	/**
	 * Follows the same steps as insertKeywords, for categories and the category_file join table.
	 */
	private void insertCategories(String[] categoriesArray, long id) {
		for (int i = 0; i < categoriesArray.length; i++) {
			if (null != categoriesArray[i]
					&& !categoriesArray[i].equalsIgnoreCase("")) {
				categoriesArray[i] = categoriesArray[i].trim().toLowerCase();
			}
		}
		List<String> categoriesList = Arrays.asList(categoriesArray);
		Set<String> categoryStrings = new HashSet<String>(categoriesList);
		String[] categories = new String[categoryStrings.size()];
		categoryStrings.toArray(categories);
		ContentValues contentValues = new ContentValues();
		for (int j = 0; j < categories.length; j++) {
			String category = categories[j];
			if (null != category && !category.equalsIgnoreCase("")) {
				long value = getIdIfAvailable(FileData.Category.CONTENT_URI,
						category, FileData.Category.CATEGORY_NAME);
				if (value == -1) {
					contentValues.clear();
					contentValues.put(FileData.Category.CATEGORY_NAME, category);
					Uri uri = insert(FileData.Category.CONTENT_URI,
							contentValues);
					value = ContentUris.parseId(uri);
				}
				contentValues.clear();
				contentValues.put(FileData.CategoryFile.FILE_ID, id);
				contentValues.put(FileData.CategoryFile.CATEGORY_ID, value);
				insert(FileData.CategoryFile.CONTENT_URI, contentValues);
			}
		}
	}

	/**
	 * Looks up the first row whose column equals the value exactly and returns its _ID, or -1 when
	 * no such row exists.
	 */
	private long getIdIfAvailable(Uri uri, String value,
			String coloumnName) {
		String selection, selectionArgs[];
		long id = -1;
		String[] projection = { BaseColumns._ID };
		selection = coloumnName + "=?";
		selectionArgs = new String[] { value };
		Cursor cursor = query(uri, projection, selection,
				selectionArgs, null);
		// Closes the cursor here, because query hands ownership to the caller.
		if (null != cursor) {
			if (cursor.moveToNext()) {
				id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
			}
			cursor.close();
		}
		return id;
	}

	/**
	 * Creates the schema from SQL held in resources and sets up each connection as it opens.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The schema is the list of statements in the database_queries string array, run in
			// array order.
			String[] sqlQueries = getContext().getResources().getStringArray(
					R.array.database_queries);
			executeTransaction(sqlQueries, db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		private void executeTransaction(String[] sqlQueries,
				SQLiteDatabase db) {
			// All statements run in one transaction: if any execSQL throws,
			// setTransactionSuccessful is skipped, and endTransaction in the finally block rolls
			// back every statement.
			db.beginTransaction();
			try {
				for (int queryIndex = 0; queryIndex < sqlQueries.length; queryIndex++) {
					String query = sqlQueries[queryIndex];
					db.execSQL(query);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
			if (!db.isReadOnly()) {
				// Enable foreign key constraints
				db.execSQL("PRAGMA foreign_keys=ON;");
			}
		}
	}
}
