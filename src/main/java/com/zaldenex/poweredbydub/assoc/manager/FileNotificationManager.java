/*
 * Singleton that holds the file notifications list, the selected notification and a
 * SearchScreen.NotificationObserver. Selecting a notification also sets FileManager's selected
 * file, keeping both selections in step.
 */
package com.zaldenex.poweredbydub.assoc.manager;

import com.zaldenex.poweredbydub.assoc.mm.activities.SearchScreen;
import com.zaldenex.poweredbydub.assoc.mm.model.FileNotificationDataItem;

import java.util.Vector;

public class FileNotificationManager {

   
    private Vector<FileNotificationDataItem> notifications;
    private FileNotificationDataItem selectedDataItem;
    private SearchScreen.NotificationObserver observer;
    
    private FileNotificationManager (){
        
    }
    
    private static class Holder {
        public static FileNotificationManager instance = new FileNotificationManager();
    }
    
    public static FileNotificationManager getInstance(){
        return Holder.instance;
    }
    
    /**
     * Each call clears and refills one shared vector, so a previously returned reference sees the
     * new contents.
     */
    public Vector<FileNotificationDataItem> getNotifications(){
        if(notifications == null){
            notifications = new Vector<FileNotificationDataItem> ();            
        }else{
            notifications.clear();
        }
        FileNotificationDataItem.getNotifications(notifications);
        return notifications;
    }

    public FileNotificationDataItem getSelectedDataItem() {
        return selectedDataItem;
    }

    /**
     * A null item also clears FileManager's selected file.
     */
    public void setSelectedDataItem(FileNotificationDataItem selectedDataItem) {
        
        if ( null != selectedDataItem ) {
            FileManager.getInstance().setSelectedFile(selectedDataItem.getFile());            
        } else {
            FileManager.getInstance().setSelectedFile(null);            
        }              
        
        this.selectedDataItem = selectedDataItem;
    }

    public SearchScreen.NotificationObserver getObserver() {
        return observer;
    }

    public void setObserver(SearchScreen.NotificationObserver observer) {
        this.observer = observer;
    }
    
}
