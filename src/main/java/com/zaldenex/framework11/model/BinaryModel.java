/*
 * Wraps raw reply bytes as an IModel; getData returns the same array it was given.
 */
package com.zaldenex.framework11.model;

/**
 * Data that no parser took, as bytes.
 */
public class BinaryModel implements IModel {

	private final byte[] mData;

	public BinaryModel(byte[] data) {
		mData = data;
	}

	/**
	 * Null for any other model.
	 */
	public static BinaryModel cast(IModel model) {
		return model instanceof BinaryModel ? (BinaryModel) model : null;
	}

	public byte[] getData() {
		return mData;
	}
}
