package com.renvolor.gpl.common.nl1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The message texts the code compares with each other or fills in.
 */
class MessagesTest {

	private static void same(String... keys) {
		for (String key : keys) {
			assertFalse(Messages.getString(key).startsWith("!") || Messages.getString(key).isEmpty(), key); //$NON-NLS-1$
			assertEquals(Messages.getString(keys[0]), Messages.getString(key), keys[0] + " = " + key); //$NON-NLS-1$
		}
	}

	@Test
	void textsTheCodeComparesAgree() {
		// menu commands switch to the Commands page by its title
		same("GPLMenuProvider_10", "ObjectEditorSelector_6", "ObjectEditorSelector_7"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		same("GPLMenuProvider_11", "ObjectEditorSelector_10", "ObjectEditorSelector_11"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// IMSplexEditor and IMSEditor labels for types (and the driver's plural names), views and statuses
		int[] plexType = { 4, 8, 9, 11, 12, 13, 14, 15, 16, 17 };
		int[] imsType = { 4, 6, 7, 8, 9, 10, 11, 12, 13, 14 };
		for (int i = 0; i < plexType.length; i++) same("IMSplexEditor_" + plexType[i], "IMSEditor_" + imsType[i]); //$NON-NLS-1$ //$NON-NLS-2$
		for (int i = 0; i < 8; i++) same("IMSplexEditor_" + (i < 2 ? 8 + i : 10 + i), "GPLDriver_" + (31 + 2 * i)); //$NON-NLS-1$ //$NON-NLS-2$
		for (int i = 18; i <= 28; i++) same("IMSplexEditor_" + i, "IMSEditor_" + (i - 3)); //$NON-NLS-1$ //$NON-NLS-2$
		same("IMSplexEditor_35", "IMSplexCommandEditor_5", "IMSEditor_32", "IMSCommandEditor_5", "SystemEditor_32", "ICONEditor_32"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		same("IMSEditor_26", "SystemEditor_26", "ICONEditor_26"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals("..", Messages.getString("IMSEditor_26")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(Messages.getString("IMSplexEditor_29"), Messages.getString("IMSplexParameterEditor_6").toLowerCase()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(Messages.getString("IMSplexEditor_29"), Messages.getString("IMSplexEditor_38").toLowerCase()); //$NON-NLS-1$ //$NON-NLS-2$
		assertNotEquals(Messages.getString("IMSplexEditor_0"), Messages.getString("IMSplexEditor_119")); //$NON-NLS-1$ //$NON-NLS-2$
		// the CMD path's console template holds the tokens it replaces
		for (int i = 46; i <= 49; i++) assertTrue(Messages.getString("GPLDriver_50").contains(Messages.getString("GPLDriver_" + i)), "GPLDriver_" + i); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// validation messages: an empty text means valid
		for (String key : "IMSplexEditor_30 IMSplexEditor_31 IMSplexEditor_46 IMSplexEditor_47 IMSplexEditor_48 IMSplexEditor_50 IMSplexEditor_52 IMSEditor_30 IMSEditor_31 IMSEditor_44 IMSEditor_45 IMSEditor_46 IMSEditor_47 IMSEditor_49".split(" ")) same(key); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
