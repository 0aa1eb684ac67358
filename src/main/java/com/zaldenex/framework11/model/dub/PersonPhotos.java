/*
 * Reads the PersonPhotos array of a JSON model as Items. Each Item gives its card id list and a
 * PhotoMap view over the same entry.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class PersonPhotos extends JsonModel {

	public static PersonPhotos cast(IModel model) {
		if (model instanceof JsonModel) return new PersonPhotos((JsonModel)model);
		return null;
	}
	
	public PersonPhotos(JsonModel model) {
		super(model);
	}
	
	/**
	 * The result is empty, never null, when there is no data or no array. Each array element must
	 * be a Hashtable, or the cast throws.
	 */
	public Item[] getChildren() {
		Item[] rc = new Item[0];
		Hashtable ht = getData();
		if (ht != null) {
			Object[] a = getArray("PersonPhotos");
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
		
		public String[] getCardIdList() {
			return getStringArray("CardIdList");
		}
		
		/**
		 * PhotoMap.cast wraps this item itself, so the photo map is read from the entry's own
		 * PhotoMap key.
		 */
		public PhotoMap getPhotoMap() {
			return PhotoMap.cast(this);
		}
		
	}

}
