package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class RegistrationData extends DubModel {

	private static String DTO_TYPE = "RegistrationData";
	
	public static RegistrationData cast(IModel model) {
		if (model instanceof JsonModel) return new RegistrationData((JsonModel)model);
		return null;
	}

	public RegistrationData(JsonModel model) {
		super(model);
	}
	
	public RegistrationData() {
		super(new Hashtable());
	}
	
	/**
	 * The fixed fields are written just before serializing, the tag only once. DataToNotifyPerson
	 * copies Email as it is at call time, not at construction.
	 */
	@Override
	public String toJson() {
		addServiceTag();
		set("DataToNotifyPerson", getString("Email"));
		set("NotificationTypeName", "Email");
		set("CardTypeId", 1);
		set("PrincipalTypeId", 1);
		set("IsPrimary", true);
		return super.toJson();
	}

	@Override
	public String getDTOType() {
		return DTO_TYPE;
	}

}
