/*
 * Lets the user pick a discussion group from DiscussionManager's group list and returns the chosen
 * key and name to the caller. The current choice is kept as a static key on GropuListDataItem.
 * init seeds that key from the selectedGroupKey extra, and onItemClick replaces it. The adapter
 * shows the manager's vector directly, and a tap finishes the screen with the group's extras
 * attached.
 */
package com.zaldenex.poweredbydub.assoc.mm.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.zaldenex.poweredbydub.assoc.activities.ActivityListScreen;
import com.zaldenex.poweredbydub.assoc.activities.adapters.SimpleListAdapter;
import com.zaldenex.poweredbydub.assoc.common.AndroidUtils;
import com.zaldenex.poweredbydub.assoc.manager.DiscussionManager;
import com.zaldenex.poweredbydub.assoc.mm.model.GropuListDataItem;
import com.zaldenex.poweredbydub.assoc.mm.nysba.R;
import com.zaldenex.poweredbydub.assoc.widgets.ViewHighlightController;

import java.util.Vector;

public class GroupListScreen extends ActivityListScreen implements AdapterView.OnItemClickListener 
{
    private SimpleListAdapter listAdapter = null;
    /**
     * The empty vector made in init is replaced by the manager's own group list before the adapter
     * is built, so the adapter works on that list and not on a copy.
     */
    private Vector<Object> adapterObjects = null;
    private DiscussionManager mDiscussionManager = null;
    
    public void init() 
    {
        Intent thisIntent = getIntent();
        
        String ListKey = thisIntent.getStringExtra("selectedGroupKey");
        if(!AndroidUtils.isEmpty(ListKey))
        {
            // A missing or empty extra leaves the previously stored static key, and with it the
            // previously marked group, in place.
            GropuListDataItem.setSelectedListItemKey(ListKey);
        }
 
        Button backButton = (Button)findViewById(R.id.cancelButton);
        View.OnClickListener backOnClickListener = new View.OnClickListener() 
        {
            @Override public void onClick(View v) 
            {
                finish();
            }
        };
        backButton.setOnClickListener(backOnClickListener);
        
        // The empty view is hidden outright, so an empty group list shows a blank list with no
        // placeholder.
        findViewById(android.R.id.empty).setVisibility(View.GONE);
        adapterObjects = new Vector<Object>();
        
        int layoutEntryresID = 0;
        if ( ! metaData.isEmpty() && metaData.containsKey("adapter-entry-resId") ) 
        {
            layoutEntryresID = (Integer) metaData.get("adapter-entry-resId");
        }
        
        mDiscussionManager = DiscussionManager.getInstance();
        adapterObjects = mDiscussionManager.getGroupList();
        
        listAdapter = new SimpleListAdapter(this, adapterObjects, "", layoutEntryresID);
        
        getListView().setAdapter(listAdapter);
        getListView().setOnItemClickListener(this);
        render();
    }
    
    private void render() 
    {
        ((BaseAdapter)getListView().getAdapter()).notifyDataSetChanged();
        ViewHighlightController.enableHighlightForList(getListView(), R.id.roster_entry_border);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
    {
        // Rows whose tag is not a GropuListDataItem are ignored, and the screen stays open.
        if( arg1.getTag() instanceof GropuListDataItem )
        {
            GropuListDataItem groupItem = (GropuListDataItem) arg1.getTag();
            // The static key is updated and the adapter notified before finishing, so the
            // selection mark moves to the tapped row.
            GropuListDataItem.setSelectedListItemKey( groupItem.getString("ListKey") );
            ((BaseAdapter)getListView().getAdapter()).notifyDataSetChanged();
            // Put extras and return back
            Intent intentData = new Intent();
            intentData.putExtra("ListKey", groupItem.getString("ListKey") );
            intentData.putExtra("ListName", groupItem.getString("ListName") );
            // The ListKey and ListName extras go back with RESULT_CANCELED, so the result code
            // alone does not show whether a group was picked.
            setResult(RESULT_CANCELED, intentData);
            finish();
        }
    }
}
