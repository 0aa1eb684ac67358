/*
 * Declares the PrincipleData DTO over a JSON model, adding only its type name. cast wraps any
 * JsonModel and returns null for other models.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class PrincipleData extends DubModel {

	private static String DTO_TYPE = "PrincipleData";
	
	public static PrincipleData cast(IModel model) {
		if (model instanceof JsonModel) return new PrincipleData((JsonModel)model);
		return null;
	}

	public PrincipleData(JsonModel model) {
		super(model);
	}
	
	public PrincipleData() {
		super(new Hashtable());
	}

	@Override
	public String getDTOType() {
		return DTO_TYPE;
	}

}
