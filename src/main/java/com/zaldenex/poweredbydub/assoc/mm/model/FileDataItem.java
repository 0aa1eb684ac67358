/*
 * Opinion file records read from a content provider. searchFiles builds an SQL selection from an
 * optional opinion number, keyword and category id, adding the arguments in the same order as
 * their placeholders. search turns each matching row into a FileDataItem that holds only _id,
 * topic, opinion_no and file_header. loadDetails and loadCompleteFile later copy more columns into
 * that same hashtable. render shows the topic and the header.
 */
package com.zaldenex.poweredbydub.assoc.mm.model;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.zaldenex.framework11.util.StringArray;
import com.zaldenex.poweredbydub.assoc.common.AndroidUtils;
import com.zaldenex.poweredbydub.assoc.manager.ApplicationContextManager;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.mm.provider.FileData;
import com.zaldenex.poweredbydub.assoc.model.DataItem;

import java.util.Hashtable;
import java.util.Vector;

public class FileDataItem extends DataItem {

    /**
     * Columns that loadDetails adds on demand.
     */
    private static final String[] LAZY_LOAD_PROJECTION = new String[] { "category", "description", 
        "file_name", "keyword", "digest", "pdf_path"};

    /**
     * Columns that loadCompleteFile adds on demand, a superset of the lazy set.
     */
    private static final String[] COMPLETE_FILE_PROJECTION = new String[] { "category", "description",
        "file_name", "keyword", "opinion_no", "file_header",
        "digest", "pdf_path", "topic"};

    /**
     * The only columns search reads, which keeps list queries small.
     */
    private final static String[] FILE_LIST_ITEM_PROJECTION = new String[] { "_id",
        "topic", "opinion_no", "file_header"};

    public FileDataItem(Object item)
    {
        super(item);
    }

    @Override
    public Object get(String key) {
        // mItem must be a Hashtable, which search always creates.
        Hashtable record = (Hashtable)mItem;
        return record.get(key);
    }

    @Override
    public void render (View container)
    {
    	super.render(container);
    	if(container!=null) {
      		TextView txt = (TextView) container.findViewById (R.id.text1);
      		txt.setTextColor(Color.BLACK);
            TextView txt1 = (TextView) container.findViewById (R.id.text2);
            String str = getTopic();
            if (!AndroidUtils.isEmpty(str))    
            {
            	// The topic may contain HTML; fromHtml turns it into plain text.
            	str = Html.fromHtml(str).toString();
            	txt.setText (str);
            }
            else
            	txt.setText("Sample Society - Advisory Board");
            txt1.setText(getHeader());
    	}
        
    }
    
    public static Vector<DataItem> searchFiles(String opinionNumber, String keword, boolean searchInDesc, int categoryId)
    {
        String selection = "";
        StringArray selectionArgs = new StringArray();
        if(!AndroidUtils.isEmpty(opinionNumber))
        {
        	// The number is normalised so that it matches the stored form. Anything Float can
        	// parse goes through Float.toString, so "12" becomes "12.0" and "7.50" becomes "7.5".
        	opinionNumber = opinionNumber.trim();
        	try 
        	{
                Float opnionFloat = Float.valueOf(opinionNumber);
                opinionNumber = opnionFloat.toString();
        	} 
        	catch (NumberFormatException e) 
        	{
        		 // Unparseable input with exactly one dot loses a trailing dot or an all-zero
        		 // fraction: "A." and "A.00" both become "A", while "A.5" and anything with two or
        		 // more dots stay as they are.
        		 int firstIndex = opinionNumber.indexOf(".");
                 int lastIndex = opinionNumber.lastIndexOf(".");
                 // exactly one decimal point
                 if(opinionNumber.contains(".") && firstIndex == lastIndex)
                 {
                     if(lastIndex+1 == opinionNumber.length())
                     {
                    	 opinionNumber =opinionNumber.substring(0, lastIndex);
                     }
                     else
                     {
                          String decimalPart = opinionNumber.substring(lastIndex+1, opinionNumber.length());
                          try
                          {
                        	  Integer decimalPartInt = Integer.valueOf(decimalPart);
                              if(decimalPartInt==0)
                                   opinionNumber =opinionNumber.substring(0, lastIndex);
                          }
                          catch (NumberFormatException e1) 
                          {
						}
                     }
                 }
			}
        	// addOpinionInSelection ignores its argument, which is harmless here because this is
        	// always the first clause and selection is still empty.
        	selection = addOpinionInSelection(selection);
        	// Arguments go in placeholder order: opinion number, then one or two keyword values,
        	// then the category id.
        	selectionArgs.add(opinionNumber);
        }
        if(!AndroidUtils.isEmpty(keword))
        {
        	// Keyword mode matches keyword names in the half-open range [kw, upper). For "tax",
        	// that is "tax" <= name < "tay", so every name that starts with "tax" is found.
        	// Description mode instead uses LIKE with %kw% and needs only one argument.
        	keword = keword.toLowerCase().trim();
        	selection = addKeywordInSelection(selection, searchInDesc);
        	String upperLimit = getKyewordUpperSearchlimit(keword);
        	if(!searchInDesc)
        	{
        		selectionArgs.add(keword);
        		selectionArgs.add(upperLimit);
        	}
        	else
        		selectionArgs.add("%"+keword+"%");
        }
        // -1 means no category filter, the same value CategoryDataItem uses when nothing is
        // selected.
        if(categoryId!=-1)
        {
        	selection = addCategoryInSelection(selection);
        	selectionArgs.add(String.valueOf(categoryId));
        }
        
       return search(selection, selectionArgs.array(false));
    }
    
    private static String addOpinionInSelection(String selection)
    {
    	return "opinion_no=?";

    }
    
    private static String addKeywordInSelection(String selection, boolean searchInDesc)
    {
    	if(!AndroidUtils.isEmpty(selection))
    		selection = selection+" AND ";
    	if(!searchInDesc)
    	{
	        // The inner query picks keyword ids in the range. These are joined through
	        // keyword_file to file ids, and the outer query keeps files whose _id is in that set.
	        selection = selection + "_id IN " +
	                                  "(select f._id from file AS f INNER JOIN keyword_file AS kf ON f._id = kf.file_id " +
	                                  "INNER JOIN " +
	                                  "(select _id from keyword where keyword_name>=? AND keyword_name <?) " +
	                                  "AS k ON kf.keyword_id = k._id)";
    	}
    	else 
    	{
            selection = selection + "description" + " like ?";
		}
        return selection;
    }
    
    private static String addCategoryInSelection(String selection)
    {
    	if(!AndroidUtils.isEmpty(selection))
    		selection = selection+" AND ";
        // Keeps files that are linked to the given category through category_file.
        return selection + "_id IN ( select f._id from file AS f " +
									 "inner join (select file_id from category_file where category_id = ?) " +
        							 "as cf " +
        							 "on cf.file_id = f._id )";
    }
    
    public static Vector<DataItem> getAllFiles() 
    {
    	// A null selection returns every file.
    	return search(null,  null);
    }
    
    private static Vector<DataItem> search(String selection,  String [] selectionArgs)
    {
    	 Vector<DataItem> result = new Vector<DataItem >();
 		Context context = ApplicationContextManager.getInstance().getApplicationContext();
 		Cursor cursor = context.getContentResolver().query(FileData.File.CONTENT_URI,
 				FILE_LIST_ITEM_PROJECTION, selection, selectionArgs, null);
 		// A null cursor yields an empty vector rather than null.
 		if (cursor != null) 
 		{
        	while(cursor.moveToNext())
        	{
        		Hashtable<String, Object> data = new Hashtable<String, Object>();
        		data.put("_id", cursor.getInt(cursor.getColumnIndex("_id")));
        		data.put("topic",cursor.getString(cursor.getColumnIndex("topic")));
        		data.put("opinion_no",cursor.getString(cursor.getColumnIndex("opinion_no")));
        		data.put("file_header",cursor.getString(cursor.getColumnIndex("file_header")));
        		FileDataItem dataItem = new FileDataItem(data);
        		result.add(dataItem);
        	}
        	cursor.close();
        	return result;
        }
        else
        	return  result; 
    }


    public String getName() 
    { 
        return getString("file_name"); 
    }
    
    public int getId() 
    { 
        return getInt("_id"); 
    }
    
    public String getOpinionNo() 
    { 
        return getString("opinion_no"); 
    }
    
    public String getOpinionDate() 
    {
    	// Returns the header text after its first '-', so "ABC-XYZ" gives "XYZ". With no '-',
    	// indexOf gives -1 and the whole header is returned; a missing or empty header gives "".
    	String opinionDateHeader = getHeader();
    	if (AndroidUtils.isEmpty(opinionDateHeader)) return "";
    	return opinionDateHeader.substring(opinionDateHeader.indexOf('-') + 1, opinionDateHeader.length());
    }

    public String getHeader() 
    { 
    	return getString("file_header"); 
    }
   
    public String getUrl() 
    { 
    	return getString("pdf_path"); 
    }

    public String getDescription() 
    { 
    	return getString("description"); 
    }

    public String getDigest()       
    { 
    	return getString("digest"); 
    }
    
    public String getTopic()       
    { 
    	return getString("topic"); 
    }
    
    public void loadDetails() 
    {
    	loadFile(LAZY_LOAD_PROJECTION);
    }

    public void loadCompleteFile(){
    	loadFile(COMPLETE_FILE_PROJECTION);
    }

    
    private void loadFile(String[] projection)
    {
        // A non-empty description is taken to mean the record is already loaded. So once either
        // load has stored one, the other returns without querying.
        if (!AndroidUtils.isEmpty(getDescription()) || getId() == -1) return;
        String selection = "_id" +" = "+getId();
		Context context = ApplicationContextManager.getInstance().getApplicationContext();
		Cursor cursor = context.getContentResolver().query(FileData.File.CONTENT_URI,
				projection, selection, null, null);
		if (cursor != null) 
		{
    		// Only the first row is read, since the selection matches a single _id.
    		cursor.moveToNext();
    		Hashtable<String, Object> data = (Hashtable)get();
    		for(int i=0; i<projection.length; i++){
    			if(projection[i]!=null){
    				String value = cursor.getString(cursor.getColumnIndex(projection[i]));
    				// Empty column values are not stored, so any existing entry keeps its earlier
    				// value.
    				if(!AndroidUtils.isEmpty(value))
    					data.put(projection[i], value);
    			}
    		}
        	cursor.close();
        }
    }

	/**
	 * Builds the exclusive upper bound for a prefix search by raising the last character by one,
	 * so "tax" becomes "tay". The prefix must be non-empty, or charAt(-1) throws.
	 */
	private static String getKyewordUpperSearchlimit(String prefix) 
	{
		String upperLimit =  prefix.substring(0, prefix.length()-1);
		char lastChar =  prefix.charAt(prefix.length()-1);
		lastChar++;
		upperLimit += lastChar;
		return upperLimit;
	}
}
