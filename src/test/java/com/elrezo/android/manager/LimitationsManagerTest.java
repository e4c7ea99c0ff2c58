package com.elrezo.android.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LimitationsManagerTest {

	@Test
	public void screensAreEnabledOnlyByStatusOne() {
		LimitationsManager.storeLimitations(RuntimeEnvironment.getApplication(),
				"<login><status>OK</status><screens><screen name=\"reporting\" status=\"1\"/>"
						+ "<screen name=\"AdvancedSecurity\" status=\"2\"/></screens></login>");

		assertEquals(1, LimitationsManager.getScreenStatus("reporting"));
		assertTrue(LimitationsManager.getScreenStatusBoolean("reporting"));
		assertEquals(2, LimitationsManager.getScreenStatus("AdvancedSecurity"));
		assertFalse(LimitationsManager.getScreenStatusBoolean("AdvancedSecurity"));
		assertEquals(0, LimitationsManager.getScreenStatus("passcode"));
		assertEquals(0, LimitationsManager.getScreenStatus(null));
	}
}
