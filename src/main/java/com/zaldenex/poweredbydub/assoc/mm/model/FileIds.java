/*
 * Turns a server JSON object holding a fileNames array into inserts on the temporary file table of
 * the file content provider. getChildren wraps each array element as an Item. insertIds drops the
 * leading ids that FileManager reports as available, then sends one insert per remaining id in a
 * single applyBatch call.
 */
package com.zaldenex.poweredbydub.assoc.mm.model;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.poweredbydub.assoc.manager.ApplicationContextManager;
import com.zaldenex.poweredbydub.assoc.manager.FileManager;
import com.zaldenex.poweredbydub.assoc.mm.provider.FileData;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 
 * The model for the files json retrieved from the server.
 */
public class FileIds extends JsonModel 
{
	/**
	 * Wraps one object from the fileNames array.
	 */
	public static class Item extends JsonModel
	{
		public Item(Hashtable data)
		{
			super(data);
		}
		
		/**
		 * Returns the string stored under the first key the hashtable enumerates, so an object
		 * with a single entry yields that entry's value whatever its key is; an object with no
		 * keys makes nextElement throw NoSuchElementException.
		 */
		public String getFileId()
		{
			Hashtable hashTable = this.getData();
			Enumeration<String> keys = hashTable.keys();
			String fileId = this.getString(keys.nextElement());
			return fileId;
		}
	}

    public static FileIds cast(IModel m)
    {
        return m instanceof JsonModel ? new FileIds((JsonModel)m) : null;
    }

    public FileIds(JsonModel m)
    {
        super(m);
    }
    
	public FileIds.Item[] getChildren()
	{

		// Callers get an empty array rather than null when there is no data or no fileNames array.
		FileIds.Item[] result = new FileIds.Item[0];
		Object data = this.getData();
		if (data != null)
		{
			Object[] childrenJson = this.getArray("fileNames");
			if (childrenJson != null)
			{
				// got some json
				result = new FileIds.Item[childrenJson.length];
				for (int i = 0; i < childrenJson.length; i++)
				{
					// Each element is cast to Hashtable, so an element that is not a JSON object
					// throws ClassCastException.
					FileIds.Item child = new FileIds.Item((Hashtable) childrenJson[i]);
					result[i] = child;
				}
			}
		}
		return result;
	}
    
    public void insertIds()
	{
		FileIds.Item[] children = this.getChildren();
		if (children != null && children.length > 0)
		{
			ContentValues filesValues = new ContentValues();
			ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
			Vector<Item> willAddFilesVector = getFilesNotAvailableInDb(children);
			
			for (int i = 0; i < willAddFilesVector.size(); i++)
			{	
				filesValues.put("file_name", willAddFilesVector.get(i).getFileId());
				addIdInsertOperation(operationList, filesValues);
				// Cleared after each add so the next id's operation starts with no leftover
				// values.
				filesValues.clear();
			}
			// apply insert operation..
			try 
			{	ApplicationContextManager.getInstance().getApplicationContext().getContentResolver().applyBatch("com.zaldenex.poweredbydub.assoc.mm.provider.file", operationList);
			} catch (RemoteException e) { e.printStackTrace(); } 
			catch (OperationApplicationException e) { e.printStackTrace(); }
		}
	}
	private Vector<com.zaldenex.poweredbydub.assoc.mm.model.FileIds.Item> getFilesNotAvailableInDb(com.zaldenex.poweredbydub.assoc.mm.model.FileIds.Item[] children)
	{
		Vector<FileIds.Item> willAddFilesVector = new Vector<FileIds.Item>();
		boolean isFileInDB = true;
		for (int i = 0; i < children.length; i++)
		{	
			// Children are checked with FileManager only until the first one that is not
			// available. From then on isFileInDB stays false and every later child is added
			// without a lookup. For example, ids A, B, C with only B missing give B and C.
			if(isFileInDB)
			{
				isFileInDB = FileManager.getInstance().isFileAvailable(children[i].getFileId());
				if(!isFileInDB)
				{
					willAddFilesVector.add(children[i]);
				}
				else
				{
					Log.d("FileIds.insertIds", "Ignoring file with opinionNumber: "+children[i].getFileId()+", as it is already available in the database");
				}
			}
			else
			{
				willAddFilesVector.add(children[i]);
			}
		}
		return willAddFilesVector;
	}
    
	private void addIdInsertOperation(ArrayList<ContentProviderOperation> operationList, ContentValues filesValues)
	{
		Builder builder = ContentProviderOperation.newInsert(FileData.TempFile.CONTENT_URI);
		builder.withValues(filesValues);
		operationList.add(builder.build());	
	}
}
