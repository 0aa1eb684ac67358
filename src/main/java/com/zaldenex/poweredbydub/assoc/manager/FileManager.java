/*
 * Searches locally stored files through FileDataItem and remembers the selected file. It also
 * keeps the local store current: checkForNewFiles starts a background thread that counts rows in
 * the file and temp-file providers and sends that count to a server. The thread stores any
 * returned ids through FileIds, then reads ids from the temp-file table and downloads those files
 * in batches of five for insertion. Endpoint URLs come from the "SearchModule" config, with
 * built-in defaults when a key is absent. One results vector is cleared and refilled by every
 * search, so a vector returned earlier changes on the next search.
 */
package com.zaldenex.poweredbydub.assoc.manager;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.util.EndpointUtil;
import com.zaldenex.poweredbydub.assoc.common.AndroidUtils;
import com.zaldenex.poweredbydub.assoc.mm.model.CategoryDataItem;
import com.zaldenex.poweredbydub.assoc.mm.model.FileDataItem;
import com.zaldenex.poweredbydub.assoc.mm.model.FileIds;
import com.zaldenex.poweredbydub.assoc.mm.model.Files;
import com.zaldenex.poweredbydub.assoc.mm.provider.FileData;
import com.zaldenex.poweredbydub.assoc.model.DataItem;
import com.zaldenex.poweredbydub.assoc.model.Module;

import java.util.Vector;

/**
 * 
 * File manager class responsible for file related tasks
 * 
 * 
 */
public class FileManager {
    /**
     * The one vector returned by every search call; it is never replaced once created.
     */
    private Vector<DataItem> searchedFiles;
    private DataItem selectedFile;
    /**
     * Projection for isFileAvailable, which needs only row existence.
     */
    private final String FileIdProjection[] = new String[] { "_id" };
    
    private FileManager(){
        
    }
    
    /**
     * The class loader creates the instance once, when getInstance first touches Holder.
     */
    private static class Holder {
        private static FileManager instance = new FileManager();
    }
    
    public static FileManager getInstance(){
        return Holder.instance;
    }
    
    /**
     * Fire the actual Search activity and return the list of Search Results
     * 
     * @param key
     *            search by key
     * @param opinion
     *            Opinion Number search
     * @param categoryDataItem
     *            Category to search in, or null for all categories
     * @param searchText
     *            whether to search in the description as well
     * @return Vector contaning search results
     */
    private synchronized Vector<DataItem> search(final String key, final String opinion,
            final CategoryDataItem categoryDataItem, final boolean searchText) {
        if (searchedFiles == null) {
            searchedFiles = new Vector<DataItem>();
        } else {
            searchedFiles.clear();
        }

        // With no key, no opinion and no category, every file is returned; getAllFiles takes this
        // path by passing empty strings and null.
        if (AndroidUtils.isEmpty(key) && AndroidUtils.isEmpty(opinion) && categoryDataItem == null) {
            searchedFiles.addAll(FileDataItem.getAllFiles());
        } else {
            
            if(categoryDataItem == null){
                // Category id -1 is passed when no category is given.
                searchedFiles.addAll(FileDataItem.searchFiles(opinion, key, searchText,-1));
            }else{
                searchedFiles.addAll(FileDataItem.searchFiles(opinion, key, searchText,categoryDataItem.getCatroyId()));
            }
                    
        }
        return searchedFiles;
    }

    public Vector<DataItem> getAllFiles() {        
        return search("", "", null,false);
    }

    /**
     * Searches the files within the currently selected category.
     * 
     * @param keyword
     * @param opinionNumber
     * @param text
     * @return
     */
    public Vector<DataItem> searchFiles(final String keyword, final String opinionNumber,final boolean text) {
        // A null selection takes the no-category branch inside search.
        CategoryDataItem selectedCategoryDataItem = (CategoryDataItem) CategoryManager
                .getInstance().getSelectedCategory();
        return search(keyword, opinionNumber, selectedCategoryDataItem,text);
    }

    public DataItem getSelectedFile() {
        return selectedFile;
    }

    public void setSelectedFile(final DataItem selectedFile) {
        this.selectedFile = selectedFile;
    }

    /**
     * Empties the shared vector, including any copy of the reference a caller still holds.
     */
    public void resetSearchData() {
        if (searchedFiles != null) {
            searchedFiles.clear();
        }          
    }
    
    public int getFileCount(){
        // Returns -1 when the count query yields no cursor or no row.
        return getRowCount(FileData.File.CONTENT_URI);      
    }
    
    public int getTempFileCount(){
        return getRowCount(FileData.TempFile.CONTENT_URI);      
    }
   
    private Runnable CheckForNewFilesRunnable =  new Runnable() {
        
        @Override
        public void run() {
            // Set from the server's totalResults and used only in the log message below.
            double totalFiles = 0;
     
            int fileCount = getFileCount();
            int tempFileCount = getTempFileCount();
            // A temp count of -1 or 0 becomes 0; otherwise it is added. For example, 120 files and
            // 5 temp rows send filecount=125.
            if(-1 != tempFileCount && tempFileCount !=0){
                fileCount += tempFileCount;
            }else{
                tempFileCount = 0;
            }            
            
            // A count of 0 or -1 skips the server check, but downloadNewFiles below still runs.
            if(-1 != fileCount && fileCount != 0){
               
                String url = getFromModule("newAddedFileUrl");
                if(AndroidUtils.isEmpty(url)){
                    url = "http://www.assoc-files.example/AM/CustomSource/Mobile/EthicsOpinion/getNewlyAddedFiles.cfm?filecount="+fileCount;
                }else{
                    Log.d("FileManager", "Found Check For New Files url in module, url :: "+ url);
                    // Without '?', one is added; otherwise filecount is appended directly, so a
                    // configured URL with a query must end in '?' or '&'. For example, "new.cfm?"
                    // becomes "new.cfm?filecount=125".
                    if(url.indexOf("?") == -1){
                        url = url + "?filecount="+fileCount;
                    }else{
                        url = url + "filecount="+fileCount;
                    }
                }
                
                final Request request = new Request(url);                
                request.setParserType(C.TYPE_JSON);
                // Blocks this background thread for up to three times the framework's connection
                // timeout.
                final Response response = EndpointUtil.synchronousFetch(request, (C.CONNECTION_TIMEOUT *3));
                if(response != null && response.getPayload() !=null){
                    // An error response is still accepted when its error text is empty.
                    if(!response.isError() || AndroidUtils.isEmpty(response.getErrorText())){ 
                        if(response.getPayload() instanceof JsonModel ){
                            JsonModel model = (JsonModel)response.getPayload();
                            if(model.getData()!=null && model.get("totalResults")!=null){
                                // totalResults must be numeric. Any exception here ends
                                // the thread before downloadNewFiles runs.
                                totalFiles =Double.valueOf(model.getString("totalResults"));
                                if(totalFiles > 0){
                                    totalFiles = totalFiles + tempFileCount;
                                    Log.d("FileManager", "Found "+totalFiles + " new files to be downloaded");
                                    // Ids are inserted only when totalResults is above zero.
                                    FileIds fileIds = FileIds.cast(model);
                                    fileIds.insertIds();                                    
                                }else{
                                    Log.d("FileManager", "Found no new files to be downloaded");
                                }
                            }else{
                                Log.d("FileManager", "Found no new files to be downloaded");
                            }
                        }else{
                            Log.d("FileManager", "GetNewlyAddedFile Response is not json");
                        }
                    }else{
                        Log.d("FileManager", "Received error while executing GetNewlyAddedFile request, error: " +response.getErrorText());                        
                    }
                }else{
                    Log.d("FileManager", "GetNewlyAddedFile Response is null");
                }
            }else{
                Log.d("FileManager", "Not able to read file count, count is:  "+fileCount);                
            }            
            // Runs on every path that completes normally, so temp ids left from an earlier run are
            // still downloaded after a failed check.
            downloadNewFiles();
            Log.d("FileManager", "Finishing CheckForNewFilesThread");
        }
    };
    
    /**
     * The instance initializer builds an unstarted thread, so isAlive is false on the first
     * checkForNewFiles.
     */
    private Thread checkForNewFilesThread;
    {
        checkForNewFilesThread = new Thread(CheckForNewFilesRunnable,"CheckForNewFilesThread");
    }    
        
    
    /**
     * Synchronized so two callers cannot both start a thread; a finished Thread cannot be
     * restarted, so a fresh one is built each time.
     */
    public synchronized void checkForNewFiles(){
        if(! checkForNewFilesThread.isAlive()){
            checkForNewFilesThread = new Thread(CheckForNewFilesRunnable,"CheckForNewFilesThread");
            checkForNewFilesThread.start();
        }else{
            Log.d("FileManager", "checkForNewFilesThread has already been started");
       }
    }
    
    private int getRowCount(final Uri uri){                
        int count= -1;
        // The projection asks the provider for the row count in a single column.
        final String projection [] = new String[] {"count(_id)"};
        Cursor cursor = ApplicationContextManager.getInstance().getApplicationContext()
            .getContentResolver().query(uri, projection, null, null, null);
        if(cursor != null && cursor.moveToFirst()){
            count = cursor.getInt(0);
        }
        if(cursor != null){
            cursor.close();
        }
        return count;
    }
    
    private void downloadNewFiles(){  
        final int tempFileCount = getRowCount(FileData.TempFile.CONTENT_URI);        
        
        if(-1 != tempFileCount && tempFileCount !=0){
            final String idsArr[]= getFileIds();
            if(idsArr != null && idsArr.length > 0){
                // Files are requested in batches of five ids
                for(int startIndex = 0; startIndex < idsArr.length; startIndex +=5 ){
                    // Each batch sends only its first and last id. For example, 12 ids give
                    // batches 0 to 4, 5 to 9 and 10 to 11, the last ending at idsArr[11].
                    final String sIndex = idsArr[startIndex];
                    final String eIndex;
                    if((startIndex + 4 ) < idsArr.length){
                        eIndex = idsArr[startIndex +4]; 
                    }else{
                        eIndex = idsArr[idsArr.length -1];
                    }
                    final Files files = downloadFiles(sIndex, eIndex);
                    if(files != null && files.getChildren() != null){
                        Log.d("FileManager", "Downloaded "+ files.getChildren().length+ " new files" );  
                        Log.d("FileManager", "Inserting newly downloaded files" );
                        files.insertFiles();
                    }else{
                        Log.d("FileManager", "Unable to download new files, stopping download files process");
                        // The first failed batch stops all remaining batches.
                        break;
                    }
                }
            }
        }        
    }
       
    /**
     * Returns null when the temp-file query gives no cursor or no rows.
     */
    private String[] getFileIds(){
        String idsArr[] = null;;
        
        String columns [] = new String[] {"file_name"};
        
        Cursor cursor = ApplicationContextManager.getInstance().getApplicationContext()
            .getContentResolver().query(FileData.TempFile.CONTENT_URI, columns, null, null, null);

        if(cursor != null && cursor.getCount() != 0){
            idsArr = new String[cursor.getCount()];
            int index = 0;
            while(cursor.moveToNext()){
                // The file_name column holds the ids used as batch bounds.
                idsArr[index] = cursor.getString(cursor.getColumnIndex("file_name"));
                index++;
            }
            cursor.close();
            
        }
        return idsArr;
    }
    
    private Files downloadFiles(String sIndex, String eIndex){
        String url = getFromModule("fileUrl");
        final Files files;
        
        if(AndroidUtils.isEmpty(url)){
            url = "http://www.assoc-files.example/AM/CustomSource/Mobile/EthicsOpinion/getfile.cfm?sid="+sIndex+"&eid="+eIndex;
        }else{
            Log.d("FileManager", "Found New File url in module, url :: "+ url);
            // Follows the same '?' rule as the new-files check.
            if(url.indexOf("?") == -1){
                url = url + "?sid="+sIndex+"&eid="+eIndex;
            }else{
                url = url + "sid="+sIndex+"&eid="+eIndex;
            }
        }
        
        final Request request = new Request(url);                
        request.setParserType(C.TYPE_JSON);
        final Response response = EndpointUtil.synchronousFetch(request, (C.CONNECTION_TIMEOUT *3));
        if(response != null && response.getPayload() !=null){
            if(!response.isError() || AndroidUtils.isEmpty(response.getErrorText())){
                if(response.getPayload() instanceof JsonModel ){
                    // Any JSON payload is cast to Files; other payload types give null.
                    files = Files.cast(response.getPayload());
                }else{
                    files = null;
                }
            }else{
                Log.d("FileManager", "Received error while executing DownloadFiles request, error: " +response.getErrorText());
                files = null;
            }
        }else{
            files = null;
            Log.d("FileManager", "DownloadFiles Response is null");
        }
        return files;        
    }
    
    /**
     * Returns "" when SearchModule or the key is missing, which sends callers to their default
     * URLs.
     */
    private String getFromModule(final String key){
        String result = "";
        Module module = getSearchModule();
        if(module != null){
            result = module.getString(key, "");
        }
        return result;
    }
    
    private Module getSearchModule(){
        return ApplicationContextManager.getInstance().getConfig("SearchModule");
    }
    
    /**
     * True when at least one stored file has the given opinion number.
     */
    public boolean isFileAvailable(final String opnionNo){
        boolean rv = false;
        final ContentResolver resolver = ApplicationContextManager.getInstance().getApplicationContext().getContentResolver();
        Cursor cursor = resolver.query(FileData.File.CONTENT_URI, FileIdProjection, "opinion_no=?", new String[] { String.valueOf(opnionNo) }, "");
        if(cursor != null && cursor.getCount() != 0){
            if(cursor.moveToFirst()){
                rv = true;
            }            
        }
        if(cursor != null){
            cursor.close();
        }
        return rv;
    }
    
}
