/*
 * Checks the settings list and the about screen. List item 0 toggles the GPS preference that
 * LocationPreferences reads, and item 1 starts AboutActivity. The about screen shows the version
 * and the active advert count from the server. Its support button starts an intent that wraps an
 * ACTION_SENDTO mail intent.
 */
package com.talrivik.appsdertom.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivik.appsdertom.R;
import com.talrivik.appsdertom.StandIn;
import com.talrivik.appsdertom.util.LocationPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Rule
	public StandIn standIn = new StandIn();

	@Test
	public void turningGpsOffIsReadBackAndTheAboutItemOpensAbout() {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Runs work posted to the main looper before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = activity.getListView();
		// With fresh preferences, GPS use starts out allowed, so one click must turn it off.
		assertTrue(LocationPreferences.canUseGps(activity));
		shadowOf(list).performItemClick(0);
		assertFalse(LocationPreferences.canUseGps(activity));

		shadowOf(list).performItemClick(1);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void aboutShowsTheVersionAndTheStandInsAdvertCountAndWritesToSupport() {
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		TextView count = (TextView) activity.findViewById(R.id.view_count);
		// Eleven of the stand-in's twelve adverts are active.
		StandIn.waitFor(() -> count.getText().length() > 0);
		assertEquals("More than 11 adverts", count.getText().toString());
		assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.view_version)).getText().toString());

		activity.findViewById(R.id.btn_support).performClick();
		// The started intent carries the mail intent under EXTRA_INTENT, which is how a chooser
		// wraps the real one.
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// The mailto address is read from the scheme-specific part of the data Uri.
		assertEquals("support@example.com", mail.getData().getSchemeSpecificPart());
	}
}
