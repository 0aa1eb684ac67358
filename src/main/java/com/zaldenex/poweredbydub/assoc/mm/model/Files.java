/*
 * Maps a server JSON object with a results array onto rows of the file table of the file content
 * provider. getChildren wraps each array element as an Item whose getters each read one JSON key.
 * insertFiles copies the non-empty fields of every item into column values and inserts all rows
 * with one applyBatch call.
 */
package com.zaldenex.poweredbydub.assoc.mm.model;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.poweredbydub.assoc.common.AndroidUtils;
import com.zaldenex.poweredbydub.assoc.manager.ApplicationContextManager;
import com.zaldenex.poweredbydub.assoc.mm.provider.FileData;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 
 * The model for the files json retrieved from the server.
 */
public class Files extends JsonModel 
{
	/**
	 * Read-only view of one object in the results array; each getter returns the string under one
	 * JSON key.
	 */
	public static class Item extends JsonModel
	{
		public Item(Hashtable data)
		{
			super(data);
		}
		
		/**
		 * Reads the key fileid, which insertFiles stores in the opinion_no column.
		 */
		public String getFileId()
		{
			String fileId = this.getString("fileid");
			return fileId;
		}
						
		public String getFileName()
		{
			String fileName = this.getString("fileName");
			return fileName;
		}

		public String getFileHeader()
		{
			String header = this.getString ("fileHeader");
			return header;
		}
		
		public String getTopic()
		{	
			String topic = this.getString ("topic");
			return topic;
		}
		public String getDigest()
		{
			String digest = this.getString ("digest");
			return digest;
		}
		public String getDescription()
		{
			String description = this.getString ("description");
			return description;
		}
		public String getCategory()
		{
			String category = this.getString ("category");
			return category;
		}
		public String getKeyword()
		{
			String keyword = this.getString ("keyword");
			return keyword;
		}
		/**
		 * Reads the key fileurl, which insertFiles stores in the pdf_path column.
		 */
		public String getFileUrl()
		{
			String fileUrl = this.getString ("fileurl");
			return fileUrl;
		}
	}

    public static Files cast(IModel m)
    {
        return m instanceof JsonModel ? new Files((JsonModel)m) : null;
    }

    public Files(JsonModel m)
    {
        super(m);
    }
    
	public Files.Item[] getChildren()
	{

		// Callers get an empty array, not null, when there is no data or no results array.
		Files.Item[] result = new Files.Item[0];
		Object data = this.getData();
		if (data != null)
		{
			Object[] childrenJson = this.getArray("results");
			if (childrenJson != null)
			{
				// got some json
				result = new Files.Item[childrenJson.length];
				for (int i = 0; i < childrenJson.length; i++)
				{
					// Each element is cast to Hashtable, so an element that is not a JSON object
					// throws ClassCastException.
					Files.Item child = new Files.Item((Hashtable) childrenJson[i]);
					result[i] = child;
				}
			}
		}
		return result;
	}
    
    public void insertFiles()
	{
		Files.Item[] children = this.getChildren();
		if (children != null && children.length > 0)
		{
			ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
			ContentValues filesValues = new ContentValues();
			
			// Unlike FileIds.insertIds, nothing here checks the database first, so every item
			// becomes an insert.
			for (int i = 0; i < children.length; i++)
			{	
				// A field is copied only when AndroidUtils.isEmpty returns false for it. A missing
				// value therefore leaves that column out of this row's values.
				String header = children[i].getCategory();
				if (!AndroidUtils.isEmpty(header)) 
				{
					filesValues.put("category", header);
				}
				
				header = children[i].getDescription();
				if (!AndroidUtils.isEmpty(header)) 
				{
					filesValues.put("description", header);
				}
				
				header = children[i].getDigest();
				if (!AndroidUtils.isEmpty(header)) 
				{
					filesValues.put("digest", header);
				}
								
				header = children[i].getFileHeader();
				if (!AndroidUtils.isEmpty(header)) 
				{
					filesValues.put("file_header", header);
				}
				
				header = children[i].getFileName();
				if (!AndroidUtils.isEmpty(header)) 
				{
					filesValues.put("file_name", header);
				}
				
				header = children[i].getKeyword();
				if (!AndroidUtils.isEmpty(header)) 
				{
					filesValues.put("keyword", header);
				}
				
				// Here the JSON key and the column name differ: fileid goes to opinion_no.
				header = children[i].getFileId();
				if (!AndroidUtils.isEmpty(header)) 
				{
					filesValues.put("opinion_no", header);
				}
				
				// fileurl goes to the pdf_path column.
				header = children[i].getFileUrl();
				if (!AndroidUtils.isEmpty(header)) 
				{
					filesValues.put("pdf_path", header);
				}
				
				header = children[i].getTopic();
				if (!AndroidUtils.isEmpty(header)) 
				{
					filesValues.put("topic", header);
				}
				
				// Operations are only collected here. Nothing reaches the provider until the
				// single applyBatch after the loop, and that call's RemoteException and
				// OperationApplicationException are printed, not rethrown.
				addFileInsertOperation(operationList, filesValues);
				// Cleared per item so that an item lacking, say, topic does not inherit the
				// previous item's topic.
				filesValues.clear();
			}
			// apply insert operation..
			try 
			{	ApplicationContextManager.getInstance().getApplicationContext().getContentResolver().applyBatch("com.zaldenex.poweredbydub.assoc.mm.provider.file", operationList);
			} catch (RemoteException e) { e.printStackTrace(); } 
			catch (OperationApplicationException e) { e.printStackTrace(); }
		}
	}
    
	
	private void addFileInsertOperation(ArrayList<ContentProviderOperation> operationList, ContentValues filesValues)
	{
		// Each operation is a plain insert into FileData.File.CONTENT_URI carrying that item's
		// values.
		Builder builder = ContentProviderOperation.newInsert(FileData.File.CONTENT_URI);
		builder.withValues(filesValues);
		operationList.add(builder.build());	
	}
}
