package com.talrivik.appsdertom.ui.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talrivik.appsdertom.StandIn;
import com.talrivik.appsdertom.model.Category;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CategoryListActivityTest {

	@Rule
	public StandIn standIn = new StandIn();

	@Test
	public void launcherListsTheTopCategories() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

		ListAdapter adapter = list.getAdapter();
		// The "all categories" row comes first, then the stand-in's top categories.
		assertEquals(4, adapter.getCount());
		assertEquals("Transport", ((Category) adapter.getItem(1)).name);
		assertEquals("Property", ((Category) adapter.getItem(2)).name);
		assertEquals("Jobs", ((Category) adapter.getItem(3)).name);
	}
}
