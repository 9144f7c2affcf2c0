/*
 * Boots the real application under Robolectric, with the StandIn rule's ApiServer, and waits until
 * the launcher screen's list has rows. For each row it collects the visible texts depth-first and
 * prints them joined by " | ". It then draws the window's decor view into an ARGB bitmap and
 * writes it as a PNG. The folder is the parent of the resource file named in Robolectric's test
 * config.
 */
package com.talrivik.appsdertom;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app as Android would, under Robolectric, against the API stand-in. It
 * starts the launcher activity the manifest names, prints the rows of the first screen and saves
 * a screenshot as app-start.png in the build folder. Not a test (surefire runs *Test classes):
 * mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Rule
	public StandIn standIn = new StandIn();

	@Test
	public void start() throws Exception {
		Activity activity = StandIn.launch();
		ListView list = (ListView) activity.findViewById(android.R.id.list);

		System.out.println(activity.getClass().getSimpleName() + ":");
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// getView with no recycled view inflates a fresh row for every position, including
			// rows that would be off screen.
			System.out.println("  " + String.join(" | ", texts(adapter.getView(i, null, list))));
		}

		View decor = activity.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, so the decor must already be laid out,
		// which setup in launch does.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The build folder (target/, or -DbuildDir) is where the filtered test config puts the resources.
		Properties config = new Properties();
		config.load(AppStart.class.getResourceAsStream("/com/android/tools/test_config.properties"));
		File png = new File(new File(config.getProperty("android_resource_apk")).getParentFile(), "app-start.png");
		try (OutputStream out = new FileOutputStream(png)) {
			// The quality argument has no effect for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		// Hidden and gone texts are skipped. A TextView subclass such as a Button counts as text.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Children are walked depth-first in index order, so the texts come out in the
				// order the layout holds them.
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
