/*
 * Checks that the dub models survive JSON round trips through JsonParser and JsonModel.
 * SecurityToken keeps a hash over its URI that changes when the URI is updated. RegistrationData
 * writes its email into notification fields and adds fixed ids, flags and the service tag. The
 * payload model splits field groups by the card ids they are marked with. The expected hashes are
 * fixed strings, so any change to what is hashed breaks them.
 */
package com.zaldenex.framework11.model.dub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.RobolectricTestBase;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.model.Phones;
import com.zaldenex.framework11.model.Photos;
import com.zaldenex.framework11.parser.JsonParser;

import org.junit.Test;

/**
 * The dub models: the signed security token, and the JSON that RegistrationData and
 * MasterCardPayloadData read and write.
 */
public class DubModelsTest extends RobolectricTestBase {

	/**
	 * The payload has one child holding two cards. Both cards share one name group. Card 7 also
	 * has a work phone with an extension, and card 8 has a home phone and an email. Only card 7
	 * has a photo.
	 */
	private static final String PAYLOAD = "{\"MasterCardPayloadData\":[{"
			+ "\"CardSettings\":[{\"CardId\":\"7\",\"Name\":\"Work\"},{\"CardId\":\"8\",\"Name\":\"Home\"}],"
			+ "\"PersonPhotos\":[{\"CardIdList\":[\"7\"],\"PhotoMap\":[{\"ProfileName\":\"thumb\",\"Url\":\"http://127.0.0.1/t.png\"}]}],"
			+ "\"WrapperGroups\":["
			+ "{\"GroupType\":\"PersonName\",\"CardIdMarkerList\":[\"7\",\"8\"],\"FieldIdList\":{\"FirstName\":\"Ann\",\"LastName\":\"Lee\"}},"
			+ "{\"GroupType\":\"Phone\",\"CardIdMarkerList\":[\"7\"],\"FieldIdList\":{\"PhoneNumberType\":\"work\",\"PhoneNumber\":\"555-0100\",\"PhoneExtension\":\"12\"}},"
			+ "{\"GroupType\":\"Phone\",\"CardIdMarkerList\":[\"8\"],\"FieldIdList\":{\"PhoneNumberType\":\"home\",\"PhoneNumber\":\"555-0199\"}},"
			+ "{\"GroupType\":\"Email\",\"CardIdMarkerList\":[\"8\"],\"FieldIdList\":{\"EmailType\":\"home\",\"Email\":\"ann@example.org\"}}]}]}";

	@Test
	public void securityTokenSignsItsUrl() {
		SecurityToken token = new SecurityToken("id7", "key", "http://127.0.0.1/feed?x=1");
		JsonModel sent = new JsonModel(token.toJson());
		// The expected hash is a fixed string, so changing the key, the URI or how they are
		// combined fails this check.
		assertEquals("640b959abf0ed35c7d01fae87a92aee76c2442d4", sent.getString("HashedAccessData"));
		assertEquals("id7", sent.getString("AccessId"));
		assertEquals("http://127.0.0.1/feed?x=1", sent.getString("Uri"));
		// update re-signs in place, so the new hash is read from the token itself rather than from
		// earlier JSON.
		token.update("http://127.0.0.1/feed?x=2");
		assertEquals("43bae661dee8d41634ae96c13e43703d6cbdce47", token.getString("HashedAccessData"));
		assertEquals("http://127.0.0.1/feed?x=2", token.getString("Uri"));
		// With no key, no hash is set at all.
		assertNull(new SecurityToken("id7", null, "http://127.0.0.1/").getString("HashedAccessData"));
	}

	@Test
	public void registrationDataWritesItsFixedFields() {
		// cast wraps the parsed model, and the set call then overwrites the parsed Email.
		RegistrationData reg = RegistrationData.cast(new JsonParser().parse("{\"Email\":\"ann@example.org\",\"FirstName\":\"Ann\"}"));
		reg.set("Email", "ann.lee@example.org");
		JsonModel sent = new JsonModel(reg.toJson());
		assertEquals("Ann", sent.getString("FirstName"));
		// The JSON carries the updated email under DataToNotifyPerson, and NotificationTypeName
		// names its kind.
		assertEquals("ann.lee@example.org", sent.getString("DataToNotifyPerson"));
		assertEquals("Email", sent.getString("NotificationTypeName"));
		// The ids, the primary flag and the tag list are written even though the parsed input had
		// none of them.
		assertEquals(1, sent.getInt("CardTypeId"));
		assertEquals(1, sent.getInt("PrincipalTypeId"));
		assertEquals(Boolean.TRUE, sent.get("IsPrimary"));
		assertArrayEquals(new String[] { C.SERVICE_TAG }, sent.getStringArray("Tags"));
	}

	@Test
	public void masterCardPayloadDataReadsEachCardsFieldsAndWritesItsJson() {
		MasterCardPayloadData data = MasterCardPayloadData.cast(new JsonParser().parse(PAYLOAD));
		// Card ids come from CardSettings, in their order.
		assertArrayEquals(new String[] { "7", "8" }, data.getCardIds());
		assertEquals("Home", data.getCardNameForCardId("8"));
		// An unknown card id gives null; it does not throw.
		assertNull(data.getCardNameForCardId("9"));
		assertEquals("Ann", data.getPersonNameForCardId("8").getFirst());

		Phones.Item[] work = data.getPhonesForCardId("7").getChildren();
		assertEquals(1, work.length);
		assertEquals("work", work[0].getType());
		// The number and the extension are joined with " x", so extension 12 appears as " x12"
		// after the number.
		assertEquals("555-0100 x12", work[0].getValue());
		assertEquals("555-0199", data.getPhonesForCardId("8").getChildren()[0].getValue());
		// A card with no group of a kind gets null, not an empty holder.
		assertNull(data.getEmailsForCardId("7"));
		assertEquals("ann@example.org", data.getEmailsForCardId("8").getChildren()[0].getValue());
		Photos.Item[] photos = data.getPhotosForCardId("7").getChildren();
		assertEquals("thumb", photos[0].getType());
		assertEquals("http://127.0.0.1/t.png", photos[0].getValue());
		assertNull(data.getPhotosForCardId("8"));
		MasterCardPayloadData two = MasterCardPayloadData.cast(new JsonParser().parse(
				"{\"MasterCardPayloadData\":[{\"CardSettings\":[{\"CardId\":\"7\"}]},{\"CardSettings\":[{\"CardId\":\"9\"}]}]}"));
		assertArrayEquals(new String[] { "7", "9" }, two.getCardIds()); // every child's cards

		// Writing with toJson and parsing the result again must keep the card ids and names, and
		// it also adds the service tag.
		MasterCardPayloadData back = MasterCardPayloadData.cast(new JsonParser().parse(data.toJson()));
		assertArrayEquals(new String[] { C.SERVICE_TAG }, back.getStringArray("Tags"));
		assertArrayEquals(new String[] { "7", "8" }, back.getCardIds());
		assertEquals("Work", back.getCardNameForCardId("7"));
	}

	@Test
	public void numbersAreWrittenAsNumbers() {
		String sent = new RegistrationData().toJson();
		// The check is on the literal text, so a quoted 1 would fail; the sent JSON is the failure
		// message.
		assertTrue(sent, sent.contains("\"CardTypeId\":1"));
		MasterCardPayloadData data = MasterCardPayloadData.cast(new JsonParser().parse("{\"MemberNumber\":40917}"));
		sent = data.toJson();
		assertTrue(sent, sent.contains("\"MemberNumber\":40917"));
		// The parser keeps numbers as text, yet toJson writes MemberNumber unquoted and getInt
		// converts it to an int.
		assertEquals("40917", data.getString("MemberNumber"));
		assertEquals(40917, data.getInt("MemberNumber"));
	}
}
