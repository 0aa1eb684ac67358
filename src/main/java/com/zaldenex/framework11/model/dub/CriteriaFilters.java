/*
 * A DubModel view that shares another JsonModel's table and is typed "CriteriaFilters". cast wraps
 * any JsonModel without checking its content, and gives null for any other IModel.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

/**
 * Filter criteria, kept as an array under the "CriteriaFilters" key. ListFilterData copies that
 * array into itself and recasts itself to read it back.
 */
public class CriteriaFilters extends DubModel {

	static final String DTO_TYPE = "CriteriaFilters";

	/**
	 * Shares the table of any JsonModel; null for anything else.
	 */
	public static CriteriaFilters cast(IModel model) {
		if (model instanceof JsonModel) return new CriteriaFilters((JsonModel)model);
		return null;
	}

	public CriteriaFilters(JsonModel model) {
		super(model);
	}

	@Override
	public String getDTOType() {
		return DTO_TYPE;
	}

}
