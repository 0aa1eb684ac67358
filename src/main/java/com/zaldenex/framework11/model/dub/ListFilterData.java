/*
 * Wraps a JSON model as the ListFilterData DTO. Criteria filters are stored under the
 * CriteriaFilters key and read back by recasting this same model.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class ListFilterData extends DubModel {

	private static String DTO_TYPE = "ListFilterData";
	
	public static ListFilterData cast(IModel model) {
		if (model instanceof JsonModel) return new ListFilterData((JsonModel)model);
		return null;
	}

	public ListFilterData(JsonModel model) {
		super(model);
	}
	
	public ListFilterData() {
		super(new Hashtable());
	}

	@Override
	public String getDTOType() {
		return DTO_TYPE;
	}
	
	/**
	 * Only the criteria's object array is stored, under the same key that getCriteriaFilters later
	 * reads through CriteriaFilters.cast.
	 */
	public void setCriteriaFilters(CriteriaFilters criteria) {
		set(CriteriaFilters.DTO_TYPE,criteria.getObjectArray(CriteriaFilters.DTO_TYPE));
	}
	
	public CriteriaFilters getCriteriaFilters() {
		return CriteriaFilters.cast(this);
	}

}
