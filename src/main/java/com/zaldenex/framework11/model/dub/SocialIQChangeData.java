/*
 * An empty DTO that contributes only its SocialIQChangeData type name.
 */
package com.zaldenex.framework11.model.dub;

import java.util.Hashtable;

public class SocialIQChangeData extends DubModel {

	private static String DTO_TYPE = "SocialIQChangeData";
	
	public SocialIQChangeData() {
		super(new Hashtable());
	}

	@Override
	public String getDTOType() {
		return DTO_TYPE;
	}
	
}
