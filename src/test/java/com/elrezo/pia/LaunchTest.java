package com.elrezo.pia;

import static org.junit.Assert.assertTrue;

import com.elrezo.host.AppHost;
import com.elrezo.pia.activities.PIAFirstActivity;
import com.elrezo.pia.activities.PIARegistrationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private final AppHost host = new AppHost();

	@Test
	public void freshInstallLaunchesThroughTheManifestToRegistration() {
		assertTrue(host.launch() instanceof PIAFirstActivity);
		host.waitForTop(PIARegistrationActivity.class);
		assertTrue(host.texts().contains("Create your account"));
	}
}
