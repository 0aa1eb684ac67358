/*
 * A plain JsonModel over one field table of a WrapperGroups item; it adds no getters of its own,
 * so its keys are read with the inherited ones.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

/**
 * The fields of one WrapperGroups item. Which keys it holds depends on the group's GroupType, e.g.
 * FirstName and LastName for PersonName, Email and EmailType for Email.
 */
public class FieldIdList extends JsonModel {

	/**
	 * A null table gives a list whose every field reads null.
	 */
	public FieldIdList(Hashtable data) {
		super(data);
	}

}
