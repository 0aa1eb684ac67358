/*
 * Keeps one lazily built instance that caches the category list from
 * CategoryDataItem.getCatogories along with the chosen category. getCategories is synchronized, so
 * concurrent callers share a single query result. The selection is a plain unsynchronized field.
 */
package com.zaldenex.poweredbydub.assoc.manager;

import com.zaldenex.poweredbydub.assoc.mm.model.CategoryDataItem;
import com.zaldenex.poweredbydub.assoc.model.DataItem;

import java.util.Vector;

/**
 * Singleton holding the file categories and the one chosen for the search. The categories are
 * read from the database once and then kept, so that the same items (and their selection flags)
 * come back each time the category list opens; a null selected category means all categories.
 */
public class CategoryManager {

	/**
	 * The vector getCategories hands out is this same live object, so every caller sees the same
	 * items.
	 */
	private Vector<DataItem> mCategories;
	private DataItem mSelectedCategory;

	private CategoryManager() {
	}

	/**
	 * Holder idiom: the instance is built on the first getInstance call.
	 */
	private static class Holder {
		private static final CategoryManager instance = new CategoryManager();
	}

	public static CategoryManager getInstance() {
		return Holder.instance;
	}

	/**
	 * The categories ordered by name, as CategoryDataItems. They are read from the database on the
	 * first call, and again while that read gave none. Runs a query, so it is called off the UI
	 * thread.
	 */
	public synchronized Vector<DataItem> getCategories() {
		// An empty result is not kept for good, so the next call queries again.
		if (mCategories == null || mCategories.isEmpty()) {
			mCategories = CategoryDataItem.getCatogories();
		}
		return mCategories;
	}

	public DataItem getSelectedCategory() {
		return mSelectedCategory;
	}

	/**
	 * null stands for all categories.
	 */
	public void setSelectedCategory(DataItem category) {
		mSelectedCategory = category;
	}
}
