/*
 * Wraps a JSON response of attendee or directory search results and exposes each entry as an Item
 * with typed getters.
 */
package com.zaldenex.poweredbydub.assoc.mm.conference.model;

import com.zaldenex.framework11.model.CommonItems;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class AttendeeResults extends JsonModel {
	/**
	 * Returns null instead of throwing when the model is not a JsonModel.
	 */
	public static AttendeeResults cast(IModel model) {
		return model instanceof JsonModel ? new AttendeeResults((JsonModel) model) : null;
	}

	public AttendeeResults(JsonModel map) {
		super(map);
	}
	
	//Methods for response
	public Item[] getChildren() {
		// Entries are read from "results" first, with "directoryResultsList" as the fallback. An
		// empty array, never null, comes back when there is no data or neither key is present.
		// Each element must be a Hashtable.
		Item[] items = new Item[0];
		
		Hashtable data = this.getData();
		if (data != null) {
			Object[] array = getArray("results");
			if(array == null)
			{
				array =  getArray("directoryResultsList");
			}
			if (array != null) {
				items = new Item[array.length];
				for (int i = 0; i < array.length; ++i)
					items[i] = new Item((Hashtable) array[i]);
			}
		}
		return items;
	}
//	 Item under the response array
	public static class Item extends CommonItems.CustomerIds {
		public Item(Hashtable data) {
			super(data);
		}
		
		public String getAddress()
		{
			return getString("address");
		}
		
		public String getEmployerName()
		{
			return getString("employerName");
		}
		
		public String getImageUrl()
		{
			return getString("imageURL");
		}
		
		public boolean isMember()
		{
			return getBoolean("isMember");
		}

		public String getLastName() {
			// Each name getter tries the camelCase key, then the capitalised one, and returns null
			// if neither exists. For example, data holding only "LastName" = "Ng" gives "Ng".
			String lastName =  getString("lastName");
			if(lastName == null)
			{
				lastName = getString("LastName");
			}
			return lastName;
		}
		
		public String getFirstName() {
			String firstName =  getString("firstName");
			if(firstName == null)
			{
				firstName = getString("FirstName");
			}
			return firstName;
		}
		
		public String getPreferredName() {
			String preferredName =  getString("preferredName");
			if(preferredName == null)
			{
				preferredName = getString("PreferredName");
			}
			return preferredName;
		}

		public String getUserName() {
			String userName =  getString("userName");
			if(userName == null)
			{
				userName = getString("UserName");
			}
			return userName;
		}

		public String getType() {
			return getString("type");
		}
	}

	
	
		
}
