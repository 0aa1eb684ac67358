/*
 * Wraps a JsonModel's table to read its "CardSettings" array as Item views, one per element table.
 * cast wraps any JsonModel without checking what it holds, so a model without that array just
 * gives an empty list.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

/**
 * Card list of one MasterCardPayloadData entry, under "CardSettings". MasterCardPayloadData reads
 * CardId and Name from each item.
 */
public class CardSettings extends JsonModel {

	/**
	 * Shares the table of any JsonModel; null for anything else.
	 */
	public static CardSettings cast(IModel model) {
		if (model instanceof JsonModel) return new CardSettings((JsonModel)model);
		return null;
	}

	public CardSettings(JsonModel model) {
		super(model);
	}

	/**
	 * Returns an empty array, never null, when the CardSettings array is absent.
	 */
	public Item[] getChildren() {
		Item[] rc = new Item[0];
		Object[] a = getArray("CardSettings");
		if (a != null) {
			rc = new Item[a.length];
			for (int i = 0; i < a.length; i++) {
				// An element that is not a JSON object table throws ClassCastException here.
				rc[i] = new Item((Hashtable)a[i]);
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
