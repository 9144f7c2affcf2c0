/*
 * Checks that the launcher entry labelled with the my_adverts string opens MyAdvertsActivity,
 * which lists an advert stored locally under MY_ADVERTS and later fills in the status the StandIn
 * server reports for it. The test first writes the advert to SavedSearchDatabase. It then finds
 * the launcher activity by its label rather than by class and builds that activity through
 * Robolectric. Finally it polls with StandIn.waitFor until the row's status arrives. The position
 * helper looks the row up by id on every access instead of keeping an index.
 */
package com.talrivik.appsdertom.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import com.talrivik.appsdertom.R;
import com.talrivik.appsdertom.StandIn;
import com.talrivik.appsdertom.db.AdvertType;
import com.talrivik.appsdertom.db.SavedSearchDatabase;
import com.talrivik.appsdertom.model.AdStatus;
import com.talrivik.appsdertom.model.Advert;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyAdvertsActivityTest {

	@Rule
	public StandIn standIn = new StandIn();

	@Test
	public void myAdvertsListsThePostedAdvertAndSaysTheStatusOfAClosedOne() throws Exception {
		// Stored as the password step stores an advert it posted; the stand-in has since closed it.
		Advert posted = new Advert();
		posted.id = "5000103";
		posted.title = "Posted from this device";
		SavedSearchDatabase database = SavedSearchDatabase.getInstance(RuntimeEnvironment.getApplication());
		// Removing the id before adding it keeps a row left by an earlier run from sitting beside
		// the new one, since position returns the first match.
		database.remove(AdvertType.MY_ADVERTS, posted.id);
		database.addAdvert(AdvertType.MY_ADVERTS, posted);
		database.close();

		// Started as the launcher starts its "My adverts" entry.
		PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		Intent launch = null;
		// Every launcher activity of the package is checked, and the loop does not break, so if
		// several share the label the last one wins.
		for (ResolveInfo entry : packageManager.queryIntentActivities(main, 0)) {
			if (RuntimeEnvironment.getApplication().getString(R.string.my_adverts).equals(entry.loadLabel(packageManager).toString())) {
				launch = new Intent(main).setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
			}
		}
		assertNotNull("no launcher entry is labelled My adverts", launch);
		// The class is loaded by name from the resolved component, so the test runs whatever the
		// manifest maps the label to. The cast fails with ClassCastException if that is not
		// MyAdvertsActivity.
		MyAdvertsActivity activity = (MyAdvertsActivity) Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		ListView list = activity.getListView();
		// The result is ignored. The call is there for its AssertionError, which fails the test if
		// the stored advert is not listed before any server reply.
		position(list, posted.id); // listed from the database before the server answers
		// Polls until the adapter's item for this advert has a non-null status, which arrives only
		// after the list first appears.
		StandIn.waitFor(() -> ((Advert) list.getAdapter().getItem(position(list, posted.id))).status != null);

		Advert shown = (Advert) list.getAdapter().getItem(position(list, posted.id));
		assertEquals(AdStatus.CLOSED, shown.status);
		// Clicking the closed advert must toast advert_is_in_status_template filled with the
		// status_closed string.
		shadowOf(list).performItemClick(position(list, posted.id));
		assertEquals(activity.getString(R.string.advert_is_in_status_template, activity.getString(R.string.status_closed)),
				ShadowToast.getTextOfLatestToast());
	}

	/** The row of the advert with the id; the list may hold adverts other tests posted. */
	private static int position(ListView list, String id) {
		// A linear scan over the adapter. Comparing with id.equals tolerates other adverts whose
		// id is null.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (id.equals(((Advert) list.getAdapter().getItem(i)).id)) {
				return i;
			}
		}
		// Throwing instead of returning -1 puts the missing id in the failure message.
		throw new AssertionError("advert " + id + " is not listed");
	}
}
