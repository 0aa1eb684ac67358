/*
 * Feeds a flat Android list from a Vector of objects, each drawn through DataItem.render. The
 * constructor settles the row layout, looking up "simple_list_entry" when a non-positive id is
 * passed. getView reuses or inflates a row, highlights the "roster_entry_border" view by position,
 * then renders the item. Through setEmptyEntry, a row whose position is past the end of the data
 * has its "text1" text and its tag cleared.
 */
package com.zaldenex.poweredbydub.assoc.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldenex.poweredbydub.assoc.model.DataItem;
import com.zaldenex.poweredbydub.assoc.widgets.ViewHighlightController;

import java.util.Vector;

public class SimpleListAdapter extends BaseAdapter {

    private Context context = null;

    /**
     * getView casts each element to DataItem, so every element must be one or row drawing throws
     * ClassCastException.
     */
    private Vector<Object> adapterObjects = null;

    private boolean activateEmptyEntry = false;

    private int layoutEntryresID;

    public SimpleListAdapter(Context context, Vector<Object> objects, String searchTextByName, int layoutEntryresID)
            throws IllegalArgumentException {
        super();
        if (context == null || objects == null) {
            throw new IllegalArgumentException("invalid arguments for simpleSelectionSelectorAdapter");
        }

        this.context = context;
        this.adapterObjects = objects;
        this.layoutEntryresID = layoutEntryresID;

        // fall back to the default layout when no valid resource id is given
        if (layoutEntryresID < 1) {
            this.layoutEntryresID = context.getResources().getIdentifier("simple_list_entry", "layout",
                    context.getPackageName());
        }

        if (searchTextByName == null || (searchTextByName != null && searchTextByName.trim().length() == 0)) {
            adapterObjects = objects;
        }
    }

    @Override
    public int getCount() {

        return adapterObjects.size();
    }

    @Override
    public Object getItem(int position) {

        // Positions at or past the end give null; a negative position is not checked here.
        if (position < adapterObjects.size()) {
            return adapterObjects.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {

        // The id is the row position, so it moves with an item when the vector changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        if (convertView == null) {
            // no recycled view available, create a new
            // layout view
            rowView = LayoutInflater.from(context).inflate(layoutEntryresID, null);
        }
        // All highlighting and rendering depend on the package having a "roster_entry_border" id.
        // Without it, the row comes back as inflated or recycled, with no data bound.
        int layoutEntryBorderresID = context.getResources().getIdentifier("roster_entry_border", "id",
                context.getPackageName());

        if (layoutEntryBorderresID > 0) {
            // get simple list entry border view
            View v = rowView.findViewById(layoutEntryBorderresID);
            if (v != null) {
                // The highlight is applied before rendering and uses the total count; for example,
                // position 0 of 5 is treated as the first row and position 4 as the last.
                ViewHighlightController.enableHighlightForList(v, position, this.getCount());
            }

            // list entry available
            if (position < this.getCount()) {
                DataItem dataItem = (DataItem) adapterObjects.get(position);
                // The tag carries the DataItem the row shows, so code holding only the view can
                // get back to the model.
                rowView.setTag(dataItem);
                dataItem.render(rowView);

            } else {
                // empty list entry (to simulate borders)

                if (activateEmptyEntry) {
                    int layoutTextresID = context.getResources().getIdentifier("text1", "id",
                            context.getPackageName());
                    if (layoutTextresID > 0) {
                        TextView tv = (TextView) rowView.findViewById(layoutTextresID);
                        if (tv != null) {
                            tv.setText("");
                            // The tag is cleared only when the text view was found, so without a
                            // "text1" view a recycled row keeps its old tag.
                            rowView.setTag(null);
                        }
                    }
                }
            }
        }
        return rowView;
    }

    /**
     * The default is false, which leaves rows past the end of the data untouched; the flag is read
     * on each getView call.
     */
    public void setEmptyEntry(boolean activate) {
        activateEmptyEntry = activate;
    }
}
