/*
 * Supplies an Android expandable list with two levels of rows: the groups of a DataGroup list, and
 * the DataItem children each group holds. The constructor keeps the caller's list reference rather
 * than a copy, and settles both row layouts, looking up named layouts when a non-positive id is
 * passed. Group rows get the group's "title" string in the view with id "rowText1". Child rows are
 * filled by the DataItem's own render method, then the "item_entry_border" view gets a highlight
 * based on the row's place among its siblings.
 */
package com.zaldenex.poweredbydub.assoc.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zaldenex.poweredbydub.assoc.model.DataGroup;
import com.zaldenex.poweredbydub.assoc.model.DataItem;
import com.zaldenex.poweredbydub.assoc.widgets.ViewHighlightController;

import java.util.List;

public class SimpleExpandableListAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;

	private List<DataGroup> dataGroups;
	private Context mContext;
	private int layoutEntryresID;
	private int layoutGroupresID;

	public SimpleExpandableListAdapter(Context context, List<DataGroup> objectGroups, int layoutEntryresID,
			int layoutGroupresID) {
		super();
		// Every other method dereferences the context or the list, so a null for either is
		// rejected here with an IllegalArgumentException.
		if (context == null || objectGroups == null) {
			throw new IllegalArgumentException("invalid arguments for EventsExpandableListAdapter");
		}

		this.mContext = context;
		this.dataGroups = objectGroups;
		this.inflater = LayoutInflater.from(context);
		this.layoutEntryresID = layoutEntryresID;
		this.layoutGroupresID = layoutGroupresID;

		// fall back to the default layouts when no valid resource id is given
		if (layoutEntryresID < 1) {
			// getIdentifier resolves the layout by name at runtime and returns 0 when the package
			// has no such resource, so the id can still be 0 after this fallback.
			this.layoutEntryresID = context.getResources().getIdentifier("explist_item_entry", "layout",
					context.getPackageName());
		}
		if (layoutGroupresID < 1) {
			this.layoutGroupresID = context.getResources().getIdentifier("explist_group_entry", "layout",
					context.getPackageName());
		}

	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The checks run left to right, so each get only runs once its guard has passed. The
		// result is null for a group index past the end, a null group, a group with a null item
		// list, or a child index past that list.
		if ((groupPosition < dataGroups.size()) && dataGroups.get(groupPosition) != null
				&& dataGroups.get(groupPosition).getItems() != null
				&& childPosition < dataGroups.get(groupPosition).getItems().size()) {
			return dataGroups.get(groupPosition).getItems().get(childPosition);
		}
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is only the child's index within its group, so children in different groups share
		// ids; for example, the first child of every group has id 0.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			// Inflating with a null root means the layout's root layout parameters are not
			// resolved against the list.
			convertView = inflater.inflate(layoutEntryresID, null);
		}
		// The border id is looked up by name on each call. If the package has no
		// "item_entry_border" id, the row is returned without rendering anything.
		int layoutEntryBorderresID = mContext.getResources().getIdentifier("item_entry_border", "id",
				mContext.getPackageName());

		if (layoutEntryBorderresID > 0) {

			View v = convertView.findViewById(layoutEntryBorderresID);

			final DataItem item = (DataItem) getChild(groupPosition, childPosition);
			// The sibling count lets the highlight controller tell where the row sits; for
			// example, child 2 in a group of 3 is the last row.
			int noOfElements = dataGroups.get(groupPosition).getItems().size();
			if (item != null) {
				// The tag is only replaced when the item is non-null, so a recycled row whose item
				// is null keeps the previous tag and content.
				convertView.setTag(item);
				item.render(convertView);

				if (v != null) {

					ViewHighlightController.enableHighlightForList(v, childPosition, noOfElements);
				}
			}
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Returns 0 when the group is null or its item list is null, so such a group expands to
		// nothing.
		return (dataGroups.get(groupPosition) != null && dataGroups.get(groupPosition).getItems() != null ? dataGroups
				.get(groupPosition).getItems().size() : 0);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return (groupPosition < dataGroups.size() ? dataGroups.get(groupPosition) : null);
	}

	@Override
	public int getGroupCount() {
		return dataGroups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(layoutGroupresID, null);
		}
		DataGroup eventGroup = (DataGroup) getGroup(groupPosition);
		if (eventGroup != null) {
			// The title is only set when "rowText1" resolves and the group is non-null; otherwise
			// a recycled row keeps its old text.
			int layoutTextresID = mContext.getResources().getIdentifier("rowText1", "id", mContext.getPackageName());

			if (layoutTextresID > 0) {
				TextView textView = (TextView) convertView.findViewById(layoutTextresID);
				String title = eventGroup.getString("title");
				textView.setText(title);
			}
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// The ids are positions, which pass to other items when the list changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row reports itself selectable, whatever its position.
		return true;
	}

}
