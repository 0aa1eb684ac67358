/*
 * Names the tables, columns and content URIs that the provider and its callers share. Each nested
 * class stands for one table, and its URI is the provider authority plus the table name, which
 * FileProvider's URI matcher maps back to that table. File holds the documents, while TempFile,
 * Notification, Keyword and Category are further tables. KeywordFile and CategoryFile are join
 * tables that pair a file id with a keyword id or a category id. The column constants are the
 * literal SQL names, so they must match the schema that is built from resources.
 */
package com.zaldenex.poweredbydub.assoc.mm.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class FileData {

	public static class File implements BaseColumns {
		public static final String TABLE_NAME = "file";
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.zaldenex.poweredbydub.assoc.mm.provider.file/file");
		
		
		//Columns
		public static final String ID = BaseColumns._ID;
		public static final String DIGEST = "digest";
		public static final String FILE_HEADER = "file_header";
		public static final String FILE_NAME = "file_name";
		/**
		 * Holds a comma-separated list; when a file is inserted, the provider splits it and adds
		 * keyword and keyword_file rows from it.
		 */
		public static final String KEYWORD = "keyword";
		public static final String PDF_PATH = "pdf_path";
		public static final String TOPIC = "topic";
		public static final String OPINION_NO = "opinion_no";
		public static final String DESCRIPTION = "description";
		/**
		 * Holds a comma-separated list; when a file is inserted, the provider splits it into
		 * category and category_file rows.
		 */
		public static final String CATEGORY = "category";
	}
	
	public static class TempFile implements BaseColumns {
		public static final String TABLE_NAME = "temp_file";
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.zaldenex.poweredbydub.assoc.mm.provider.file/temp_file");
		
		
		//Columns
		public static final String ID = BaseColumns._ID;
		public static final String FILE_NAME = "file_name";
	}
	
	public static class Notification implements BaseColumns {
		public static final String TABLE_NAME = "notification";
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.zaldenex.poweredbydub.assoc.mm.provider.file/notification");
		
		
		//Columns
		public static final String ID = BaseColumns._ID;
		/**
		 * Row id of the file row, filled in by the provider when it inserts that file.
		 */
		public static final String FILE_ID = "file_id";
		/**
		 * Milliseconds since the epoch, taken from System.currentTimeMillis when the notification
		 * is inserted.
		 */
		public static final String ADDED_DATE = "added_date";
		/**
		 * Stored as 0 when the provider creates the notification.
		 */
		public static final String IS_READ = "is_read";
		public static final String FILE_NAME = "file_name";
	}
	
	public static class Keyword implements BaseColumns {
		public static final String TABLE_NAME = "keyword";
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.zaldenex.poweredbydub.assoc.mm.provider.file/keyword");
		
		
		//Columns
		public static final String ID = BaseColumns._ID;
		public static final String KEYWORD_NAME = "keyword_name";
	}
	
	public static class Category implements BaseColumns {
		public static final String TABLE_NAME = "category";
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.zaldenex.poweredbydub.assoc.mm.provider.file/category");
		
		
		//Columns
		public static final String ID = BaseColumns._ID;
		public static final String CATEGORY_NAME = "category_name";
	}
	
	public static class KeywordFile implements BaseColumns {
		public static final String TABLE_NAME = "keyword_file";
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.zaldenex.poweredbydub.assoc.mm.provider.file/keyword_file");
		
		
		//Columns
		public static final String FILE_ID = "file_id";
		/**
		 * Together with file_id this forms one link; the provider inserts one pair for each
		 * distinct keyword of a file.
		 */
		public static final String KEYWORD_ID = "keyword_id";
	}
	
	public static class CategoryFile implements BaseColumns {
		public static final String TABLE_NAME = "category_file";
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.zaldenex.poweredbydub.assoc.mm.provider.file/category_file");
		
		
		//Columns
		public static final String FILE_ID = "file_id";
		public static final String CATEGORY_ID = "category_id";
	}
}
