/*
 * Reads the PhotoMap array of a JSON model as Items, whose ProfileName and Url fields callers read
 * by key.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class PhotoMap extends JsonModel {

	public static PhotoMap cast(IModel model) {
		if (model instanceof JsonModel) return new PhotoMap((JsonModel)model);
		return null;
	}
	
	public PhotoMap(JsonModel model) {
		super(model);
	}
	
	/**
	 * An empty array comes back when there is no data or no array. Non-Hashtable elements fail the
	 * cast.
	 */
	public Item[] getChildren() {
		Item[] rc = new Item[0];
		Hashtable ht = getData();
		if (ht != null) {
			Object[] a = getArray("PhotoMap");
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
	}

}
