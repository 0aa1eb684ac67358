package com.zaldenex.poweredbydub.assoc.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the groups of an expandable list. A group wraps one item (a config Module or a String
 * heading) that its subclass turns into values through get(String), such as the "title" shown as
 * the group header, and holds its child rows in a list that callers may change in place.
 */
public abstract class DataGroup {

	/** The group's id as given by its creator. */
	protected int mId;

	/** The wrapped item the group header is made from. */
	protected Object mItem;

	/** The child rows; an ArrayList, starting empty. */
	private final List<DataItem> mItems = new ArrayList<DataItem>();

	/** The PubSub id of the request whose reply fills this group; 0 until one is raised. */
	private int mRequestEvent;

	/** 0 until the reply to the group's request has come, then 1. */
	private int mStage;

	public DataGroup(int id, Object item) {
		mId = id;
		mItem = item;
	}

	/**
	 * The group's id as given by its creator (GroupComparator orders groups by it).
	 */
	public int getId() {
		return mId;
	}

	/**
	 * Returns the value stored under key for this group, or null when there is none.
	 */
	public abstract Object get(String key);

	/**
	 * The value under key as text: null when absent, otherwise its toString().
	 */
	public String getString(String key) {
		Object value = get(key);
		return value == null ? null : value.toString();
	}

	/**
	 * The live list of child rows (an ArrayList), never null.
	 */
	public List<DataItem> getItems() {
		return mItems;
	}

	/**
	 * Appends a child row.
	 */
	public void setItem(DataItem item) {
		mItems.add(item);
	}

	public int getRequestEvent() {
		return mRequestEvent;
	}

	public void setRequestEvent(int requestEvent) {
		mRequestEvent = requestEvent;
	}

	public int getStage() {
		return mStage;
	}

	public void setStage(int stage) {
		mStage = stage;
	}
}
