/*
 * Stand-in for the Google Maps v1 add-on API (com.google.android.maps), which is not available
 * from any registry. It draws no map tiles; it keeps what the app sets.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * An overlay of marked points. A subclass supplies the items through {@link #size()} and
 * {@link #createItem(int)} and calls {@link #populate()} whenever they change. One item at a
 * time can have the focus; a tap on an item's point gives it the focus.
 *
 * @param <Item> the type of the items
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	/**
	 * Told when the focused item changes.
	 */
	public interface OnFocusChangeListener {
		/**
		 * @param overlay the overlay whose focus changed
		 * @param newFocus the item that has the focus now, or null
		 */
		void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus);
	}

	private final List<Item> mItems = new ArrayList<Item>();
	private Item mFocus;
	private OnFocusChangeListener mOnFocusChangeListener;

	/**
	 * @param defaultMarker the marker drawn for items without their own; the stand-in draws
	 *        none
	 */
	public ItemizedOverlay(Drawable defaultMarker) {
	}

	/**
	 * @param i the index of an item, from 0 to size() - 1
	 * @return the item at that index
	 */
	protected abstract Item createItem(int i);

	/**
	 * @return the number of items
	 */
	public abstract int size();

	/**
	 * Reads all items again through {@link #createItem(int)}. The focus is dropped when its item
	 * is no longer among them.
	 */
	protected final void populate() {
		mItems.clear();
		for (int i = 0; i < size(); i++) {
			mItems.add(createItem(i));
		}
		if (mFocus != null && !mItems.contains(mFocus)) {
			mFocus = null;
		}
	}

	/**
	 * @param position an index, from 0 to size() - 1, as of the last {@link #populate()}
	 * @return the item at that index
	 */
	public final Item getItem(int position) {
		return mItems.get(position);
	}

	/**
	 * Gives an item the focus, or takes it away with null. The listener is told only when the
	 * focus changes.
	 * @param item the item to focus, or null
	 */
	public void setFocus(Item item) {
		if (item == mFocus) {
			return;
		}
		mFocus = item;
		if (mOnFocusChangeListener != null) {
			mOnFocusChangeListener.onFocusChanged(this, item);
		}
	}

	public void setOnFocusChangeListener(OnFocusChangeListener listener) {
		mOnFocusChangeListener = listener;
	}

	/**
	 * A tap on an item's exact point gives that item the focus (the stand-in has no screen
	 * projection, so nearness does not count).
	 * @return whether an item was tapped
	 */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		for (Item item : mItems) {
			if (item.getPoint().equals(p)) {
				setFocus(item);
				return true;
			}
		}
		return false;
	}
}
