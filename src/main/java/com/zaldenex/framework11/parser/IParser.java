/*
 * One-call contract from response text to a model; JsonParser implements it.
 */
package com.zaldenex.framework11.parser;

import com.zaldenex.framework11.model.IModel;

/**
 * A parser that turns the whole fetched text into a model.
 */
public interface IParser {

	IModel parse(String input);
}
