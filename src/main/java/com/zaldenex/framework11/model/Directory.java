/*
 * Wraps a parsed vCard result by sharing its table; it adds no accessors, so cards are read
 * through JsonModel, e.g. getChildren("entries").
 */
package com.zaldenex.framework11.model;

/**
 * The cards of a vCard file as VCardParser reads them: "entries", an array with one table per
 * card, each mapping a property name with its parameters (e.g. "TEL;TYPE=WORK") to its value.
 */
public class Directory extends JsonModel {

	/**
	 * Shares the table of the given model.
	 */
	public Directory(JsonModel model) {
		super(model);
	}
}
