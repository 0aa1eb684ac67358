/*
 * Declares the PersonData DTO over a JSON model, adding only its type name for getDTOType. cast
 * wraps any JsonModel and returns null for other models.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class PersonData extends DubModel {

	private static String DTO_TYPE = "PersonData";
	
	public static PersonData cast(IModel model) {
		if (model instanceof JsonModel) return new PersonData((JsonModel)model);
		return null;
	}

	public PersonData(JsonModel model) {
		super(model);
	}
	
	public PersonData() {
		super(new Hashtable());
	}

	@Override
	public String getDTOType() {
		return DTO_TYPE;
	}

}
