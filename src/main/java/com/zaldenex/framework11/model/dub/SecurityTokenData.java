/*
 * Wraps the SecurityTokenData DTO and turns its raw children into Items, which add no accessors
 * beyond JsonModel's.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class SecurityTokenData extends DubModel {

	private static String DTO_TYPE = "SecurityTokenData";
	
	public static SecurityTokenData cast(IModel model) {
		if (model instanceof JsonModel) return new SecurityTokenData((JsonModel)model);
		return null;
	}

	public SecurityTokenData(JsonModel model) {
		super(model);
	}
	
	public SecurityTokenData() {
		super(new Hashtable());
	}
	
	@Override
	public String getDTOType() {
		return DTO_TYPE;
	}
	
	/**
	 * Wraps each model from getChildren(DTO_TYPE) in an Item, or returns an empty array when that
	 * call gives null.
	 */
	public Item[] getChildren() {
		Item[] rc = new Item[0];
		JsonModel[] a = getChildren(DTO_TYPE);
		if (a != null) {
			rc = new Item[a.length];
			for (int i = 0; i < a.length; i++) {
				rc[i] = new Item(a[i]);
			}
		}
		return rc;
	}	
	

	public static class Item extends JsonModel {

		public Item(JsonModel v) {
			super(v);
		}
	
	}

}
