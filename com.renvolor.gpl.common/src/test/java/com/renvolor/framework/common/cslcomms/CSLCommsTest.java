/*
 * Parses one string that holds two complete XML responses back to back, together with the two
 * semicolon-separated commands. The checks cover the merged CSLResponse: rows from both documents,
 * the union of their header fields, unescaped values, type-2 marking and message data. The same
 * text is also parsed as a DRDResponse to read its return code.
 */
package com.renvolor.framework.common.cslcomms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The response parsing: documents back to back, escaped values, type-2 rows and messages.
 */
class CSLCommsTest {

	@Test
	void responsesBackToBackWithEscapedValues() {
		String doc1 = "<?xml version=\"1.0\"?><imsout><ctl><rc>00000000</rc><rsn>00000000</rsn></ctl>" //$NON-NLS-1$
				+ "<cmdrsphdr><hdr slbl=\"PGM\" llbl=\"PgmName\" key=\"1\"/><hdr slbl=\"TXT\" llbl=\"Text\"/></cmdrsphdr>" //$NON-NLS-1$
				+ "<cmdrspdata><rsp>PGM(A) TXT(two words (nested) and \\) &amp; more)</rsp></cmdrspdata></imsout>"; //$NON-NLS-1$
		String doc2 = "<?xml version=\"1.0\"?><imsout><ctl><rc>00000000</rc><rsn>00000000</rsn></ctl><cmd><verb>QRY</verb></cmd>" //$NON-NLS-1$
				+ "<msgdata><msg>done</msg></msgdata><cmdrsphdr><hdr slbl=\"PGM\" llbl=\"PgmName\"/><hdr slbl=\"MBR\" llbl=\"MbrName\"/></cmdrsphdr>" //$NON-NLS-1$
				+ "<cmdrspdata><rsp>PGM(B) MBR(IMS1)</rsp><rsp>PGM(C)</rsp></cmdrspdata></imsout>"; //$NON-NLS-1$
		CSLResponse resp = new CSLResponse(doc1 + doc2, "QRY PGM NAME(A);QRY PGM NAME(B,C)"); //$NON-NLS-1$
		assertEquals(3, resp.getAllObjects().size());
		// There are three field definitions, PGM, TXT and MBR; PGM is declared in both headers but
		// counts once.
		assertEquals(3, resp.getFieldDefns().size());
		CSLObject first = resp.getAllObjects().get(0);
		// The backslash escapes a closing parenthesis and &amp; is decoded, while balanced inner
		// parentheses stay in the value.
		assertEquals("two words (nested) and ) & more", first.getFieldValueByLlbl("Text")); //$NON-NLS-1$ //$NON-NLS-2$
		// A field that the row's own document never declared reads as an empty string.
		assertEquals("", first.getFieldValueByLlbl("MbrName")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("IMS1", resp.getAllObjects().get(1).getFieldValue("MBR")); //$NON-NLS-1$ //$NON-NLS-2$
		// PGM(C) has no MBR in its row, so it reads empty even though its document declares MBR.
		assertEquals("", resp.getAllObjects().get(2).getFieldValue("MBR")); //$NON-NLS-1$ //$NON-NLS-2$
		// Rows of the second document are type 2 and the first document's row is not.
		assertTrue(resp.isType2Response() && !first.isType2() && resp.getAllObjects().get(1).isType2());
		assertEquals("[done]", resp.getMessageData().toString()); //$NON-NLS-1$
		assertEquals("00000000", new DRDResponse(doc1 + doc2).getReturnCode()); //$NON-NLS-1$
	}
}
