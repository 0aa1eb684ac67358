/*
 * Wraps a card payload DTO whose children each carry card settings, person photos and wrapper
 * groups, all viewed over the same child data. getChildren turns the raw child models into Items.
 * Each ForCardId lookup walks those Items and picks the entries tied to one card id, either by
 * card settings, by a photo entry's CardIdList or by a wrapper group's CardIdMarkerList. It then
 * maps the source field names onto the shared contact models: Name, Emails, Phones, Urls,
 * Addresses and so on. A null card id skips the search, and when nothing matches the lookups
 * return null rather than an empty collection.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.Addresses;
import com.zaldenex.framework11.model.Emails;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.InstantMessengers;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.model.Name;
import com.zaldenex.framework11.model.Organizations;
import com.zaldenex.framework11.model.Phones;
import com.zaldenex.framework11.model.Photos;
import com.zaldenex.framework11.model.SocialProfiles;
import com.zaldenex.framework11.model.Urls;

import java.util.Hashtable;

public class MasterCardPayloadData extends DubModel {

	private static String DTO_TYPE = "MasterCardPayloadData";
	
	public static MasterCardPayloadData cast(IModel model) {
		if (model instanceof JsonModel) return new MasterCardPayloadData((JsonModel)model);
		return null;
	}

	public MasterCardPayloadData(JsonModel model) {
		super(model);
	}
	
	public MasterCardPayloadData() {
		super(new Hashtable());
	}

	@Override
	public String getDTOType() {
		return DTO_TYPE;
	}
	
	/**
	 * Returns an empty array, never null, when getChildren(DTO_TYPE) gives null, so callers can
	 * loop without a check.
	 */
	public Item[] getChildren() {
		Item[] rc = new Item[0];
		JsonModel[] a = getChildren(DTO_TYPE);
		if (a != null) {
			rc = new Item[a.length];
			for (int i = 0; i < a.length; i++) {
				rc[i] = new Item(a[i]);
			}
		}
		return rc;
	}	

	/**
	 * The tag is added before serializing so it appears in the output, once however often this
	 * runs.
	 */
	@Override
	public String toJson() {
		addServiceTag();
		return super.toJson();
	}

	/**
	 * The card ids of every child's card settings, in order; null when no child has any.
	 */
	public String[] getCardIds() {
		// rc stays null until a child with card settings appears. If that child has no card items,
		// the result becomes an empty array instead.
		String[] rc = null;
		Item[] a = getChildren();
		for (int i = 0; i < a.length; i++) {
			CardSettings cs = a[i].getCardSettings();
			if (cs != null) {
				CardSettings.Item[] csi = cs.getChildren();
				// The array is regrown for each child: with 2 ids from the first child and 1 from
				// the second, rc goes from length 2 to 3, with the old ids copied to the front.
				String[] ids = rc == null ? new String[0] : rc;
				rc = new String[ids.length + csi.length];
				System.arraycopy(ids, 0, rc, 0, ids.length);
				for (int j = 0; j < csi.length; j++) {
					rc[ids.length + j] = csi[j].getString("CardId");
				}
			}
		}
		return rc;
	}
	
	/**
	 * Returns the Name of the first card item whose CardId equals cardid, searching children in
	 * order. A match whose Name is null leaves rc null, so the search goes on to later children.
	 */
	public String getCardNameForCardId(String cardid) {
		String rc = null;
		if (cardid != null) {
			Item[] a = getChildren();
			// The rc == null condition stops the outer loop once a name is found, and the break
			// ends the inner one.
			for (int i = 0; i < a.length && rc == null; i++) {
				CardSettings cs = a[i].getCardSettings();
				if (cs != null) {
					CardSettings.Item[] csi = cs.getChildren();
					for (int j = 0; j < csi.length; j++) {
						if (cardid.equals(csi[j].getString("CardId"))) {
							rc = csi[j].getString("Name");
							break;
						}
					}
				}
			}
		}
		return rc;
	}
	
	/**
	 * Collects photos from every child. A photo entry counts when its CardIdList contains cardid,
	 * and then each PhotoMap item becomes a Photos item with ProfileName as type and Url as value.
	 */
	public Photos getPhotosForCardId(String cardid) {
		Photos rc = null;
		if (cardid != null) {
			Item[] a = getChildren();
			for (int i = 0; i < a.length; i++) {
				PersonPhotos pp = a[i].getPersonPhotos();
				if (pp != null) {
					PersonPhotos.Item[] ppi = pp.getChildren();
					for (int j = 0; j < ppi.length; j++) {
						String[] ids = ppi[j].getCardIdList();
						if (ids != null) {
							// There is no break after a match, so an id listed twice in one
							// CardIdList adds that entry's photos twice.
							for (int k = 0; k < ids.length; k++) {
								if (cardid.equals(ids[k])) {
									PhotoMap pm = ppi[j].getPhotoMap();
									if (pm != null) {
										PhotoMap.Item[] pmi = pm.getChildren();
										for (int l = 0; l < pmi.length; l++) {
											Photos.Item item = new Photos.Item();
											item.set("type", pmi[l].getString("ProfileName"));
											item.set("value", pmi[l].getString("Url"));
											if (rc == null) rc = new Photos();
											rc.addItem(item);
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return rc;
	}
	
	/**
	 * Builds the name from the first PersonName wrapper group marked for cardid, using NamePrefix,
	 * FirstName and LastName, and then stops searching.
	 */
	public Name getPersonNameForCardId(String cardid) {
		Name rc = null;
		if (cardid != null) {
			Item[] a = getChildren();
			for (int i = 0; i < a.length && rc == null; i++) {
				WrapperGroups wg = a[i].getWrapperGroups();
				if (wg != null) {
					WrapperGroups.Item[] wgi = wg.getChildren();
					for (int j = 0; j < wgi.length; j++) {
						if (wgi[j].isForCardId(cardid) && "PersonName".equals(wgi[j].getString("GroupType"))) {
							FieldIdList fil = wgi[j].getFieldIdList();
							if (fil != null) {
								rc = new Name(fil.getString("NamePrefix"), fil.getString("FirstName"), fil.getString("LastName"));
								break;
							}
						}
					}
				}
			}
		}
		return rc;
	}	
	
	/**
	 * Unlike the name lookup, this gathers every Email group for the card across all children, in
	 * child order, mapping EmailType to type and Email to value.
	 */
	public Emails getEmailsForCardId(String cardid) {
		Emails rc = null;
		if (cardid != null) {
			Item[] a = getChildren();
			for (int i = 0; i < a.length; i++) {
				WrapperGroups wg = a[i].getWrapperGroups();
				if (wg != null) {
					WrapperGroups.Item[] wgi = wg.getChildren();
					for (int j = 0; j < wgi.length; j++) {
						if (wgi[j].isForCardId(cardid) && "Email".equals(wgi[j].getString("GroupType"))) {
							FieldIdList fil = wgi[j].getFieldIdList();
							if (fil != null) {
								Emails.Item ei = new Emails.Item();
								ei.set("type", fil.getString("EmailType"));
								ei.set("value", fil.getString("Email"));
								if (rc == null) rc = new Emails();
								rc.addItem(ei);
							}
						}
					}
				}
			}
		}
		return rc;
	}
	
	/**
	 * SocialProfile groups take their type from CardContext and their value from URL.
	 */
	public SocialProfiles getSocialProfilesForCardId(String cardid) {
		SocialProfiles rc = null;
		if (cardid != null) {
			Item[] a = getChildren();
			for (int i = 0; i < a.length; i++) {
				WrapperGroups wg = a[i].getWrapperGroups();
				if (wg != null) {
					WrapperGroups.Item[] wgi = wg.getChildren();
					for (int j = 0; j < wgi.length; j++) {
						if (wgi[j].isForCardId(cardid) && "SocialProfile".equals(wgi[j].getString("GroupType"))) {
							FieldIdList fil = wgi[j].getFieldIdList();
							if (fil != null) {
								SocialProfiles.Item si = new SocialProfiles.Item(); 
								si.set("type", fil.getString("CardContext"));
								si.set("value", fil.getString("URL"));
								if (rc == null) rc = new SocialProfiles();
								rc.addItem(si);
							}
						}
					}
				}
			}
		}
		return rc;
	}
	
	/**
	 * Website groups take their type from URLName and their value from URL.
	 */
	public Urls getUrlsForCardId(String cardid) {
		Urls rc = null;
		if (cardid != null) {
			Item[] a = getChildren();
			for (int i = 0; i < a.length; i++) {
				WrapperGroups wg = a[i].getWrapperGroups();
				if (wg != null) {
					WrapperGroups.Item[] wgi = wg.getChildren();
					for (int j = 0; j < wgi.length; j++) {
						if (wgi[j].isForCardId(cardid) && "Website".equals(wgi[j].getString("GroupType"))) {
							FieldIdList fil = wgi[j].getFieldIdList();
							if (fil != null) {
								Urls.Item item = new Urls.Item(); 
								item.set("type", fil.getString("URLName"));
								item.set("value", fil.getString("URL"));
								if (rc == null) rc = new Urls();
								rc.addItem(item);
							}
						}
					}
				}
			}
		}
		return rc;
	}

	/**
	 * IM groups use the same CardContext and URL fields as social profiles.
	 */
	public InstantMessengers getInstantMessengersForCardId(String cardid) {
		InstantMessengers rc = null;
		if (cardid != null) {
			Item[] a = getChildren();
			for (int i = 0; i < a.length; i++) {
				WrapperGroups wg = a[i].getWrapperGroups();
				if (wg != null) {
					WrapperGroups.Item[] wgi = wg.getChildren();
					for (int j = 0; j < wgi.length; j++) {
						if (wgi[j].isForCardId(cardid) && "IM".equals(wgi[j].getString("GroupType"))) {
							FieldIdList fil = wgi[j].getFieldIdList();
							if (fil != null) {
								InstantMessengers.Item item = new InstantMessengers.Item(); 
								item.set("type", fil.getString("CardContext"));
								item.set("value", fil.getString("URL"));
								if (rc == null) rc = new InstantMessengers();
								rc.addItem(item);
							}
						}
					}
				}
			}
		}
		return rc;
	}

	/**
	 * Each Phone group becomes one entry, with the extension appended to the number when present.
	 */
	public Phones getPhonesForCardId(String cardid) {
		Phones rc = null;
		if (cardid != null) {
			Item[] a = getChildren();
			for (int i = 0; i < a.length; i++) {
				WrapperGroups wg = a[i].getWrapperGroups();
				if (wg != null) {
					WrapperGroups.Item[] wgi = wg.getChildren();
					for (int j = 0; j < wgi.length; j++) {
						if (wgi[j].isForCardId(cardid) && "Phone".equals(wgi[j].getString("GroupType"))) {
							FieldIdList fil = wgi[j].getFieldIdList();
							if (fil != null) {
								Phones.Item pi = new Phones.Item();
								String x = fil.getString("PhoneExtension");
								// A null extension adds nothing. Otherwise number 555-1234 with
								// extension 12 becomes the value 555-1234 x12.
								if (x == null) x = ""; else x = " x" + x;
								pi.set("type", fil.getString("PhoneNumberType"));
								pi.set("value",  fil.getString("PhoneNumber") + x);
								if (rc == null) rc = new Phones();
								rc.addItem(pi);
							}
						}
					}
				}
			}
		}
		return rc;
	}	

	/**
	 * TitleCompany groups map JobTitle to title and Organization to name.
	 */
	public Organizations getOrganizationsForCardId(String cardid) {
		Organizations rc = null;
		if (cardid != null) {
			Item[] a = getChildren();
			for (int i = 0; i < a.length; i++) {
				WrapperGroups wg = a[i].getWrapperGroups();
				if (wg != null) {
					WrapperGroups.Item[] wgi = wg.getChildren();
					for (int j = 0; j < wgi.length; j++) {
						if (wgi[j].isForCardId(cardid) && "TitleCompany".equals(wgi[j].getString("GroupType"))) {
							FieldIdList fil = wgi[j].getFieldIdList();
							if (fil != null) {
								Organizations.Item oi = new Organizations.Item();
								oi.set("title", fil.getString("JobTitle"));
								oi.set("name", fil.getString("Organization"));
								if (rc == null) rc = new Organizations();
								rc.addItem(oi);
							}
						}
					}
				}
			}
		}
		return rc;
	}	

	/**
	 * Each Address group is copied field by field into the address keys address1, address2, city,
	 * stateorprovince, postalcode, countryname and type.
	 */
	public Addresses getAddressesForCardId(String cardid) {
		Addresses rc = null;
		if (cardid != null) {
			Item[] a = getChildren();
			for (int i = 0; i < a.length; i++) {
				WrapperGroups wg = a[i].getWrapperGroups();
				if (wg != null) {
					WrapperGroups.Item[] wgi = wg.getChildren();
					for (int j = 0; j < wgi.length; j++) {
						if (wgi[j].isForCardId(cardid) && "Address".equals(wgi[j].getString("GroupType"))) {
							FieldIdList fil = wgi[j].getFieldIdList();
							if (fil != null) {
								Addresses.Item ai = new Addresses.Item(); 
								ai.set("address1", fil.getString("Address1"));
								ai.set("address2", fil.getString("Address2"));
								ai.set("city", fil.getString("CityName"));
								ai.set("stateorprovince", fil.getString("StateOrProvince"));
								ai.set("postalcode", fil.getString("PostalCode"));
								ai.set("countryname",fil.getString("CountryName"));
								ai.set("type",fil.getString("AddressType"));
								if (rc == null) rc = new Addresses();
								rc.addItem(ai);
							}
						}
					}
				}
			}
		}
		return rc;
	}	

	
	/**
	 * One payload child. Its three accessors each recast this same model, so they read the same
	 * data. Because Item is a JsonModel, the PersonPhotos and WrapperGroups casts here always
	 * return a wrapper.
	 */
	public static class Item extends JsonModel {
		public Item(JsonModel model) {
			super(model);
		}
		
		public CardSettings getCardSettings() {
			return CardSettings.cast(this);
		}
		
		public PersonPhotos getPersonPhotos() {
			return PersonPhotos.cast(this);
		}
		
		public WrapperGroups getWrapperGroups() {
			return WrapperGroups.cast(this);
		}	
	}

}
