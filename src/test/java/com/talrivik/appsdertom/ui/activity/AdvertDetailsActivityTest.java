/*
 * Drives AdvertDetailsActivity under Robolectric for advert 5000101 in category 11, with the
 * StandIn rule answering its requests. The tests check the title, the parameter rows and the photo
 * pager, the round trip to the photo gallery, sharing, calling and writing to the seller, and a
 * favourite that FavoritesActivity then lists, refreshes and deletes. Each test opens the screen
 * through open, which waits for the content and runs the pending menu rebuild. The texts and find
 * helpers walk view trees, one for every text and one for the first view of a given class. Screens
 * that the details screen starts are built from the intents it recorded, so each hand-off is
 * checked through its real extras.
 */
package com.talrivik.appsdertom.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivik.appsdertom.R;
import com.talrivik.appsdertom.StandIn;
import com.talrivik.appsdertom.model.AdStatus;
import com.talrivik.appsdertom.model.Advert;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.fakes.RoboSubMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdvertDetailsActivityTest {

	@Rule
	public StandIn standIn = new StandIn();

	/** Opens an advert with the extras the advert list passes, and waits until it is shown. */
	private static AdvertDetailsActivity open(String itemId, String categoryId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvertDetailsActivity.class);
		intent.putExtra("itemId", itemId);
		intent.putExtra("categoryId", categoryId);
		AdvertDetailsActivity activity = Robolectric.buildActivity(AdvertDetailsActivity.class, intent).setup().get();
		View content = activity.findViewById(R.id.advert_details_content);
		StandIn.waitFor(() -> content.getVisibility() == View.VISIBLE);
		// Runs the menu rebuild the shown advert asks for.
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/**
	 * Collects the text of every TextView under view in depth-first child order, so the labels and
	 * values of a layout come out in display order.
	 */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}

	/**
	 * Returns view itself if it is an instance of type, otherwise the first match in a depth-first
	 * walk of its children, or null when there is none. The loop stops as soon as found is set.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		T found = type.isInstance(view) ? type.cast(view) : null;
		for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			found = find(((ViewGroup) view).getChildAt(i), type);
		}
		return found;
	}

	@Test
	public void showsTitlePriceAndParamsInCategoryOrder() {
		AdvertDetailsActivity activity = open("5000101", "11");
		assertEquals("Sedan, 2008", ((TextView) activity.findViewById(R.id.advert_title)).getText().toString());
		// Labels and values alternate, so each parameter name is followed by its value, in the
		// category's order, with the category row last.
		assertEquals(List.of("Price of the car", "350,000 rub.", "Body type", "Sedan", "Year", "2008",
				"Colour", "Silver", "Category", "Cars"), texts(activity.findViewById(R.id.params_values_layout)));
		// The advert has two photos, so the pager has two pages.
		assertEquals(2, activity.photoPager.getAdapter().getCount());
	}

	@Test
	public void galleryOpensAtTheTappedPhotoAndReturnsThePosition() {
		AdvertDetailsActivity details = open("5000101", "11");
		// Selecting the second photo means a gallery that opened at index 0 would fail the check
		// below.
		details.photoPager.setCurrentItem(1);
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart make a single tap on the pager.
		details.photoPager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		details.photoPager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		// Advances the looper past the double-tap timeout, so a tap handler that waits to rule out
		// a second tap has run and started the gallery.
		ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout(), TimeUnit.MILLISECONDS);
		IntentForResult started = shadowOf(details).getNextStartedActivityForResult();

		// Builds the gallery from the exact intent that the details screen started for a result,
		// so the position extra it carries is what gets checked.
		PhotoGalleryActivity gallery = Robolectric.buildActivity(PhotoGalleryActivity.class, started.intent).setup().get();
		ViewPager pager = find(gallery.getWindow().getDecorView(), ViewPager.class);
		assertEquals(1, pager.getCurrentItem());
		// The page's pending view goes when the stand-in's photo has loaded (a failure would close the gallery).
		StandIn.waitFor(() -> ((ViewGroup) pager.getChildAt(0)).getChildAt(1).getVisibility() == View.GONE);
		// Moving to page 0 and pressing back sets the gallery's result, and receiveResult passes
		// it to the details screen the way onActivityResult would; the details pager must then
		// follow to page 0.
		pager.setCurrentItem(0);
		gallery.onBackPressed();
		shadowOf(details).receiveResult(started.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		assertEquals(0, details.photoPager.getCurrentItem());
	}

	@Test
	public void sharesTheAdvertLinkWithItsTitle() throws Exception {
		// Registers an activity that accepts text/plain ACTION_SEND in the default category, so
		// the share provider has a target to list.
		ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "text/plain");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mail);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mail, filter);

		AdvertDetailsActivity activity = open("5000101", "11");
		// The share item is looked up in the action bar's ActionMenuView, which holds the menu
		// that open rebuilt.
		MenuItem share = find(activity.getWindow().getDecorView(), ActionMenuView.class).getMenu().findItem(R.id.menu_share);
		RoboSubMenu targets = new RoboSubMenu();
		// onPrepareSubMenu fills the sub-menu with share targets, and clicking the first one
		// starts the send intent that is read next.
		share.getActionProvider().onPrepareSubMenu(targets);
		((RoboMenuItem) targets.getItem(0)).click();
		Intent shared = shadowOf(activity).getNextStartedActivity();
		// The link is the public site's address of the advert.
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).matches("http://[^/]+/5000101"));
		assertEquals("Sedan, 2008", shared.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void callsOrWritesToTheSeller() {
		AdvertDetailsActivity details = open("5000101", "11");
		details.findViewById(R.id.btn_call).performClick();
		Intent dial = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// ACTION_DIAL only opens the dialler with the seller's number as a tel: URI; it does not
		// place the call.
		assertEquals("tel:+70000000001", dial.getDataString());

		details.findViewById(R.id.btn_write).performClick();
		WriteSellerActivity form = Robolectric.buildActivity(WriteSellerActivity.class,
				shadowOf(details).getNextStartedActivity()).setup().get();
		((EditText) form.findViewById(R.id.edit_name)).setText("Anna");
		((EditText) form.findViewById(R.id.edit_email)).setText("anna.example.org");
		((EditText) form.findViewById(R.id.edit_message)).setText("Still for sale?");
		shadowOf(form).clickMenuItem(R.id.menu_send);
		assertEquals("Enter a valid email address", ShadowToast.getTextOfLatestToast());

		((EditText) form.findViewById(R.id.edit_email)).setText("anna@example.org");
		shadowOf(form).clickMenuItem(R.id.menu_send);
		// The form finishes only after a send has gone through, so the toast and the server's
		// record are checked after that.
		StandIn.waitFor(form::isFinishing);
		assertEquals("The message has been sent", ShadowToast.getTextOfLatestToast());
		// Only the second send reached the stand-in.
		assertEquals(1, standIn.server.feedbacks().size());
		// The server records each feedback as a map keyed by request parameter name.
		Map<String, String> sent = standIn.server.feedbacks().get(0);
		assertEquals("5000101", sent.get("itemId"));
		assertEquals("anna@example.org", sent.get("fromMail"));
		assertEquals("Still for sale?", sent.get("message"));
	}

	@Test
	public void favouriteIsListedRefreshedAndDeleted() throws Exception {
		AdvertDetailsActivity details = open("5000101", "11");
		details.findViewById(R.id.menu_favorites).performClick();
		assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
		// Changes the server's copy after the favourite was stored, so the list can show "closed"
		// only by fetching the advert again.
		standIn.server.advert("5000101").put("status", "closed");

		// The list shows the stored copy at once, then the server's copy, which is closed by now.
		ListView list = Robolectric.buildActivity(FavoritesActivity.class).setup().get().getListView();
		assertEquals("5000101", ((Advert) list.getAdapter().getItem(0)).id);
		StandIn.waitFor(() -> ((Advert) list.getAdapter().getItem(0)).status == AdStatus.CLOSED);
		// Tapping a closed advert shows a toast only; the null check below proves that no details
		// screen was started.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("This advert is closed", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// A long press opens a dialog whose first entry deletes the favourite.
		list.getChildAt(0).performLongClick();
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		// The wait accepts an empty list or another advert at the top, because other favourites
		// may already be stored.
		StandIn.waitFor(() -> list.getAdapter().getCount() == 0
				|| !"5000101".equals(((Advert) list.getAdapter().getItem(0)).id));
	}
}
