package com.talrivik.appsdertom.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
		database.remove(AdvertType.MY_ADVERTS, posted.id);
		database.addAdvert(AdvertType.MY_ADVERTS, posted);
		database.close();

		MyAdvertsActivity activity = Robolectric.buildActivity(MyAdvertsActivity.class,
				new Intent().setClassName(RuntimeEnvironment.getApplication(), MyAdvertsActivity.class.getName()))
				.setup().get();
		ListView list = activity.getListView();
		position(list, posted.id); // listed from the database before the server answers
		StandIn.waitFor(() -> ((Advert) list.getAdapter().getItem(position(list, posted.id))).condition != null);

		Advert shown = (Advert) list.getAdapter().getItem(position(list, posted.id));
		assertEquals(AdStatus.CLOSED, shown.condition);
		shadowOf(list).performItemClick(position(list, posted.id));
		assertEquals(activity.getString(R.string.advert_is_in_status_template, activity.getString(R.string.status_closed)),
				ShadowToast.getTextOfLatestToast());
	}

	/** The row of the advert with the id; the list may hold adverts other tests posted. */
	private static int position(ListView list, String id) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (id.equals(((Advert) list.getAdapter().getItem(i)).id)) {
				return i;
			}
		}
		throw new AssertionError("advert " + id + " is not listed");
	}
}
