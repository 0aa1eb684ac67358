package com.zaldenex.framework11;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaldenex.framework11.model.BinaryModel;
import com.zaldenex.framework11.model.Directory;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.StringModel;
import com.zaldenex.framework11.parser.JsonParser;
import com.zaldenex.framework11.parser.JsonReader;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;

import org.junit.Test;

/**
 * How the Backend turns a fetched stream into a model: the sniffed or the given type, and the
 * JSON, vCard, text and binary results.
 */
public class StreamParsingTest extends RobolectricTestBase {

	@Test
	public void sniffingPicksTheParserInOrderUnlessATypeIsGiven() {
		assertEquals("v", ((JsonModel) parse("{\"k\":\"v\"}", 0)).getString("k"));
		assertEquals(2, ((JsonModel) parse(" [1,2]", 0)).getArray("array").length);
		assertTrue(parse("{\"format\":\"vcard\"}", 0) instanceof Directory); // vCard is tried before JSON
		assertEquals("plain", parse("plain", 0).toString()); // only the bytes read can make it binary
		String late = "x".repeat(300) + "{BEGIN:VCARD}";
		assertEquals(late, parse(late, 0).toString()); // only the first 256 bytes are sniffed
		assertEquals(0, ((JsonModel) parse("", 0)).getData().size());

		assertEquals("{\"k\":\"v\"}", parse("{\"k\":\"v\"}", C.TYPE_STRING).toString());
		assertArrayEquals("{}".getBytes(), ((BinaryModel) parse("{}", C.TYPE_BINARY)).getData());
		assertEquals("vcard", ((JsonModel) parse("{\"format\":\"vcard\"}", C.TYPE_JSON)).getString("format"));
		assertTrue(parse("{}", C.TYPE_APP_PROVIDED) instanceof StringModel); // no app parser: text
	}

	@Test
	public void binaryDataComesBackWhole() {
		byte[] blob = new byte[20000];
		for (int i = 0; i < blob.length; i++) {
			blob[i] = (byte) (128 + i % 100);
		}
		blob[10] = 0;
		assertArrayEquals(blob, ((BinaryModel) parse(blob, 0)).getData());
		for (int i = 0; i < blob.length; i++) {
			blob[i] = (byte) (i * 7); // '{' and '[' among the first bytes: photos are fetched with the type given
		}
		assertArrayEquals(blob, ((BinaryModel) parse(blob, C.TYPE_BINARY)).getData());
	}

	@Test
	public void vCardEntriesKeepNameWithParametersAndUnfoldedValue() {
		String vcf = "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ann Lee\r\nTEL;TYPE=CELL:555-0100\r\n"
				+ "NOTE:first\r\n  second\r\nURL:http://example.org/a\r\nEND:VCARD\r\nBEGIN:VCARD\r\nFN:Bo\r\nEND:VCARD\r\n";
		Object[] entries = ((Directory) parse(vcf, 0)).getArray("entries");
		assertEquals(2, entries.length);
		Hashtable ann = (Hashtable) entries[0];
		assertEquals("Ann Lee", ann.get("FN"));
		assertEquals("555-0100", ann.get("TEL;TYPE=CELL"));
		assertEquals("first second", ann.get("NOTE"));
		assertEquals("http://example.org/a", ann.get("URL"));
		assertEquals("Bo", ((Hashtable) entries[1]).get("FN"));
	}

	@Test
	public void jsonEdgeCases() {
		JsonModel m = (JsonModel) new JsonParser().parse(
				" {\"s\":\"q\\\"b\\\\s\\/n\\n\\u00e9\\uD83D\\uDE00\",\"n\":-1.50e2,\"t\":true,\"f\":false,\"z\":null,"
				+ "\"a\":[1,null,{\"k\":[]}],\"o\":{}}\n");
		assertEquals("q\"b\\s/n\n\u00e9\uD83D\uDE00", m.getString("s"));
		assertEquals("-1.50e2", m.getString("n")); // numbers keep their text
		assertEquals(Boolean.TRUE, m.get("t"));
		assertEquals(Boolean.FALSE, m.get("f"));
		assertFalse(m.getData().containsKey("z")); // a null member is left out ...
		Object[] a = m.getArray("a");
		assertEquals(3, a.length);
		assertNull(a[1]); // ... a null element is kept
		assertEquals(0, new JsonModel((Hashtable) a[2]).getArray("k").length);
		assertEquals(0, ((Hashtable) m.get("o")).size());

		JsonModel back = new JsonModel(m.toJson());
		assertEquals(m.getString("s"), back.getString("s"));
		assertEquals(3, back.getArray("a").length);
		assertEquals(Boolean.FALSE, back.get("f"));
		JsonModel ctl = new JsonModel(new Hashtable());
		ctl.set("c", "a\u0001b\tc\r");
		assertEquals("{\"c\":\"a\\u0001b\\tc\\r\"}", ctl.toJson());

		String[] bad = { "", "   ", "{\"a\":1} x", "{\"a\":", "{\"a\":1,}", "{'a':1}", "[1,]", "nope", "1.2.3", "\"open" };
		for (int i = 0; i < bad.length; i++) {
			assertNull(bad[i], new JsonReader().read(bad[i]));
		}

		JsonModel d = new JsonModel("{\"w\":\"/Date(1300000000000)/\",\"wo\":\"/Date(1300000000000+0100)/\","
				+ "\"z\":\"2011-03-13T07:06:40Z\",\"o\":\"2011-03-13T08:06:40+01:00\",\"g\":\"2011-03-13T07:06:40\",\"x\":\"soon\"}");
		String[] keys = { "w", "wo", "z", "o", "g" };
		for (int i = 0; i < keys.length; i++) {
			assertEquals(keys[i], 1300000000000L, d.getDate(keys[i]));
		}
		assertEquals(0, d.getDate("x"));
	}

	private static IModel parse(String text, int type) {
		return parse(text.getBytes(UTF_8), type);
	}

	private static IModel parse(byte[] data, int type) {
		Request r = new Request("http://127.0.0.1/x");
		r.setParserType(type);
		return AbstractBackend.processStream(r, new ByteArrayInputStream(data));
	}
}
