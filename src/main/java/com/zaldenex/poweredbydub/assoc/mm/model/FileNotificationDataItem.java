/*
 * Represents one stored file notification as a hashtable-backed list row. getNotifications reads
 * every row of the notification table into new items, each holding its id, added date, read flag
 * and a FileDataItem for the file. render draws these items, and markAsRead and deleteNotification
 * write changes back to the same table by _id. getNotificationCount runs its own count query.
 */
package com.zaldenex.poweredbydub.assoc.mm.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.zaldenex.poweredbydub.assoc.common.Utils;
import com.zaldenex.poweredbydub.assoc.manager.ApplicationContextManager;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.mm.provider.FileData;
import com.zaldenex.poweredbydub.assoc.model.DataItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A class representing a DataItem for FileNotification.
 * 
 */
public class FileNotificationDataItem extends DataItem
{

	/** The date format for notification date display
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
	
	/**
	 * Creates an instance of FileNotificationDataItem.
	 * @param item   The model item that the FileNotificationDataItem represents.
	 */
	private FileNotificationDataItem(Object item)
	{
		// The constructor is private, so instances come only from getNotifications, which passes
		// the hashtable that get(key) reads.
		super(item);
		
	}
	
	@Override
	public Object get(String key)
	{
		// mItem must be a Hashtable; any other item type throws ClassCastException here.
		return ((Hashtable)mItem).get(key);
	}

	@Override
	public void render(View view)
	{
		if (view != null)
		{
			
			TextView text1 = (TextView) view.findViewById(R.id.text1);
			TextView text2 = (TextView) view.findViewById(R.id.text2);
			TextView text3 = (TextView) view.findViewById(R.id.text3);

			

			// Relies on getFile() returning a FileDataItem, which holds for items built by
			// getNotifications.
			text1.setText("Added New File: "+getFile().getName());	
			
			Date date = new Date(getDate());
			text2.setText(dateFormat.format(date));
			
			// added_date is read as epoch milliseconds both for the Date above and for the
			// days-since text.
			text3.setText(Utils.getDaysSince(getDate()));	
			
			// Unread notifications get a bold title and read ones a normal title.
			if (isRead())
			{
				text1.setTypeface(null, Typeface.NORMAL);
			}
			else
			{
				text1.setTypeface(null, Typeface.BOLD);
			}
		}
		
	}
	
	/**
	 * Gets a count of notifications in the database
	 * @return a count of notifications in the database
	 */
	public static int getNotificationCount() 
	{
		// Stays -1 when the query gives no cursor or no row, so a failed count can be told apart
		// from zero.
		int result = -1;
		Cursor cursor = null;
		String[] projection = new String[] 
		{ "count(_id)" 
		};
		
		ContentResolver resolver = ApplicationContextManager.getInstance().getApplicationContext().getContentResolver();
		
		// The count(_id) projection asks for the number of notification rows rather than the rows
		// themselves. The value is read from column 0 of the first row.
		cursor = resolver.query(FileData.Notification.CONTENT_URI, projection, null, null, null);
		if (cursor != null && cursor.moveToFirst()) 
		{
			result = cursor.getInt(0);
		}
		if (cursor != null)
		{
			cursor.close();
		}
		
		return result;
	}
	
	public boolean deleteNotification()
	{
		String where = "_id = ?";
		String[] selectionArgs = new String[] 
		{ String.valueOf(getId()) 
		};
		ContentResolver resolver = ApplicationContextManager.getInstance().getApplicationContext().getContentResolver();
		// Returns true when at least one row with this id was deleted.
		return resolver.delete(FileData.Notification.CONTENT_URI, where, selectionArgs) != 0;		
		
	}
	
	public boolean markAsRead()
	{
		
		// An item that is already read skips the update and returns true.
		if (!isRead())
		{
			ContentValues values = new ContentValues();
			values.put("is_read", 1);
			String where = "_id = ?";
			String[] selectionArgs = new String[] 
			{ String.valueOf(getId()) 
			};
			ContentResolver resolver = ApplicationContextManager.getInstance().getApplicationContext().getContentResolver();
			int numberUpdated = resolver.update(FileData.Notification.CONTENT_URI, values, where, selectionArgs);
			// The in-memory is_read flag changes only when the provider reports an updated row. If
			// no row is updated, the item stays unread and the method returns false.
			if (numberUpdated > 0)
			{
				((Hashtable)get()).put("is_read", true);
				
			}
		}
				
		
		return isRead();
		
	}

	public static Vector<FileNotificationDataItem> getNotifications(Vector<FileNotificationDataItem> result)
	{
		
		Cursor cursor = null;
		
		// A null vector is returned as is, with no query. Otherwise its previous contents are
		// discarded before it is refilled.
		if (result != null)
		{
			result.clear();
			
			ContentResolver resolver = ApplicationContextManager.getInstance().getApplicationContext().getContentResolver();
			
			cursor = resolver.query(FileData.Notification.CONTENT_URI, null, null, null, null);
			if (cursor != null)
			{
				while (cursor.moveToNext())
				{
					Hashtable notify = new Hashtable();
					notify.put("_id", new Integer(cursor.getInt(cursor.getColumnIndex("_id"))));
					notify.put("added_date", new Long(cursor.getLong(cursor.getColumnIndex("added_date"))));
					
					int value = cursor.getInt(cursor.getColumnIndex("is_read"));
					// The stored integer becomes a Boolean: 0 means unread and any other value
					// means read.
					if (value == 0)
					{
						notify.put("is_read", new Boolean(false));
					}
					else
					{
						notify.put("is_read", new Boolean(true));						
					}
					
					Hashtable file = new Hashtable();
					file.put("file_name", cursor.getString(cursor.getColumnIndex("file_name")));
					// The file's id comes from the file_id column but is stored under _id in the
					// nested file map.
					file.put("_id", new Integer(cursor.getInt(cursor.getColumnIndex("file_id"))));
					
					FileDataItem fileItem = new FileDataItem(file);
					
					notify.put("File", fileItem);
					
					FileNotificationDataItem dataItem = new FileNotificationDataItem(notify);					

					result.add(dataItem);					
				}
				cursor.close();
			}
		}
		
		return result;
	}
	
	public int getId()
	{
		return getInt("_id");
	}

	public long getDate()
	{
		return getLong("added_date");
	}

	public boolean isRead()
	{
		return getBoolean("is_read");
	}

	public FileDataItem getFile()
	{
		return (FileDataItem)get("File");
	}

}
