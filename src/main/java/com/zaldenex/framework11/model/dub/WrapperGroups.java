/*
 * Reads the WrapperGroups array as Items. Each group carries a FieldIdList of values and a
 * CardIdMarkerList naming the cards it belongs to.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class WrapperGroups extends JsonModel {

	public static WrapperGroups cast(IModel model) {
		if (model instanceof JsonModel) return new WrapperGroups((JsonModel)model);
		return null;
	}
	
	public WrapperGroups(JsonModel model) {
		super(model);
	}
	
	/**
	 * An empty array comes back when there is no data or no array. Each element must be a
	 * Hashtable.
	 */
	public Item[] getChildren() {
		Item[] rc = new Item[0];
		Hashtable ht = getData();
		if (ht != null) {
			Object[] a = getArray("WrapperGroups");
			if (a != null) {
				rc = new Item[a.length];
				for (int i = 0; i < a.length; i++) {
					rc[i] = new Item((Hashtable)a[i]);
				}
			}
		}
		return rc;
	}
	
	public static class Item extends JsonModel {
		public Item(Hashtable dto) {
			super(dto);
		}
		
		public FieldIdList getFieldIdList() {
			// Always returns a new FieldIdList, even when the FieldIdList entry is missing.
			return new FieldIdList((Hashtable)get("FieldIdList"));
		}
		
		public String[] getCardIdMarkerList() {
			return getStringArray("CardIdMarkerList");
		}	
	
		/**
		 * True on the first marker equal to cardid. It is false when the marker list is null or
		 * nothing matches. cardid must be non-null, as callers check first.
		 */
		public boolean isForCardId(String cardid) {
			boolean rc = false;
			String[] a = getCardIdMarkerList();
			if (a != null) {
				for (int i = 0; i < a.length; i++) {
					if (cardid.equals(a[i])) return true;
				}
			}
			return rc;
		}
	}
	
}
