/*
 * Drives the new-advert form end to end through NewAdvertFieldRegistry and checks what the StandIn
 * server receives. Each test opens the activity and waits for the category items to load. It picks
 * options through the single-choice dialog a field opens (choose), or types into the field's
 * filter_value EditText (type). It answers started pickers directly with receiveResult. The first
 * test follows the send into PasswordActivity and back, then searches the server to confirm the
 * advert can be found. The others check the error dialog for a form sent without a category, the
 * price field's presence and label per subcategory, and fields the password screen reports as
 * refused.
 */
package com.talrivik.appsdertom.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;

import com.talrivik.appsdertom.R;
import com.talrivik.appsdertom.StandIn;
import com.talrivik.appsdertom.api.ApiService;
import com.talrivik.appsdertom.api.request.RequestType;
import com.talrivik.appsdertom.api.request.ResponseCallback;
import com.talrivik.appsdertom.filter.BaseFilter;
import com.talrivik.appsdertom.model.Advert;
import com.talrivik.appsdertom.model.ItemPage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewAdvertActivityTest {

	@Rule
	public StandIn standIn = new StandIn();

	/**
	 * The tests read the form through this object rather than through the activity's views, so it
	 * must reflect the activity opened most recently. The second test depends on a fresh form not
	 * keeping an earlier form's choices.
	 */
	private final NewAdvertFieldRegistry form = NewAdvertFieldRegistry.getInstance();

	@Test
	public void formWithParamsCityAndTwoGalleryPhotosPostsAnAdvertForANewEmail() throws Exception {
		// Set before the activity opens, so any external-storage check made while the photos are
		// added sees MEDIA_MOUNTED.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		NewAdvertActivity activity = open();
		// The category items arrive asynchronously, and choose clicks an item in the dialog, so it
		// needs them loaded first.
		StandIn.waitFor(() -> form.parentCategoryField.getItems() != null);
		choose(form.parentCategoryField, 0); // Transport
		choose(form.categoryField, 0); // Cars: no title field, params 188, 195, 191
		// pendingFields stays null until the chosen subcategory's params arrive.
		StandIn.waitFor(() -> form.pendingFields != null);
		choose(form.pendingFields.get(0), 1); // body type Hatchback, under which "Doors" appears
		// The field directly after the body-type field in fields must have key "190". This shows
		// that the dependent param is inserted right after the param that brings it in.
		assertEquals("190", form.fields.get(form.fields.indexOf(form.pendingFields.get(0)) + 1).getKey());
		assertEquals("Hatchback price rub.", form.priceField.getLabel());
		type(form.pendingFields.get(1), "2012");
		type(form.pendingFields.get(3), "5");

		// Clicking location starts a picker for a result. The test answers it with the extras a
		// picker returns, and locationHasMetro true is followed by the metro items loading.
		form.locationField.getView().performClick();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("locationId", "101").putExtra("locationName", "Riverton")
						.putExtra("parentLocationId", "100").putExtra("parentLocationName", "Central Region")
						.putExtra("locationHasMetro", true));
		StandIn.waitFor(() -> form.metroField.getItems() != null);
		choose(form.metroField, 0);

		GridView photos = (GridView) activity.findViewById(R.id.photo_gridview);
		// Each pass clicks grid position 0 and answers the started intent with a file Uri. The
		// file is a real 64 by 48 JPEG written by ImageIO, so it holds decodable image data.
		for (String name : new String[] {"front", "back"}) {
			File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
			ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
			photos.performItemClick(null, 0, 0);
			shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().setData(Uri.fromFile(photo)));
		}
		type(form.nameField, "Anna");
		type(form.emailField, "anna@example.net");
		type(form.phoneField, "+7 900 1234567");
		type(form.priceField, "350000");
		// Uploads finish asynchronously. After waiting for both, the server must hold exactly two
		// images.
		StandIn.waitFor(() -> !activity.photoAdapter.hasUnfinishedUploads());
		assertEquals(2, standIn.server.uploadedImages().size());

		// Sending a complete form for an e-mail the server does not know must start the password
		// screen with new_password set.
		activity.findViewById(R.id.btn_action).performClick();
		// A one-element array lets the lambda store the intent it finds, since a lambda can only
		// capture effectively final locals.
		IntentForResult[] started = new IntentForResult[1];
		StandIn.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
		assertTrue(started[0].intent.getBooleanExtra("new_password", false));
		// The password screen is not launched by Robolectric, so it is built from the captured
		// intent and its result is handed back to the form by hand.
		PasswordActivity password = Robolectric.buildActivity(PasswordActivity.class, started[0].intent).setup().get();
		password.passwordView.setText("tulip7");
		password.confirmPasswordView.setText("tulip7");
		password.doneButton.performClick();
		// The result code and result intent are read only after the screen finishes, when both
		// have been set.
		StandIn.waitFor(password::isFinishing);
		shadowOf(activity).receiveResult(started[0].intent, shadowOf(password).getResultCode(), shadowOf(password).getResultIntent());

		Map<String, String> posted = standIn.server.postedAdverts().get(0);
		assertEquals("1002", posted.get("params[188]"));
		assertEquals("2001", posted.get("metroId"));
		// The image key in the post must name one of the uploaded images.
		assertTrue(standIn.server.uploadedImages().containsKey(posted.get("images[a01]")));
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdvertDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(activity.getString(R.string.advert_successfuly_sent), ShadowToast.getTextOfLatestToast());
		// The id handed to the details screen must turn up in a server search for category 11 in
		// location 101, the location the picker returned.
		assertTrue(search("11", "101").contains(details.getStringExtra("itemId")));
	}

	@Test
	public void formSentWithoutCategoryListsThatMistakeAndSendsNothing() {
		// An earlier form was left with Cars chosen and its required params empty.
		ActivityController<NewAdvertActivity> earlier = Robolectric.buildActivity(NewAdvertActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NewAdvertActivity.class)).setup();
		StandIn.waitFor(() -> form.parentCategoryField.getItems() != null);
		choose(form.parentCategoryField, 0);
		choose(form.categoryField, 0);
		StandIn.waitFor(() -> form.pendingFields != null);
		// The earlier form is torn down before the new one opens, so only the fresh form answers
		// the send button.
		earlier.pause().stop().destroy();
		NewAdvertActivity activity = open();

		activity.findViewById(R.id.btn_action).performClick();

		// The latest dialog lists every mistake in one message: a missing category and a missing
		// location.
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(message.contains(activity.getString(R.string.need_category_and_sub_category_message)));
		assertTrue(message.contains(activity.getString(R.string.need_location_message)));
		// No line built from the indicate string may appear, so the Cars params left empty by the
		// earlier form are not counted against the fresh one.
		assertFalse(message.contains(activity.getString(R.string.indicate)));
		StandIn.waitFor(() -> form.parentCategoryField.getItems() != null);
		// Nothing may have been started for a result, so no password step begins after a refused
		// send.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void subcategoryWithAPriceAfterOneWithoutHasThePriceFieldAgain() {
		open();
		StandIn.waitFor(() -> form.parentCategoryField.getItems() != null);
		choose(form.parentCategoryField, 2); // Jobs
		choose(form.categoryField, 0); // Vacancies: no price
		// Vacancies has no price, so priceField is absent from fields.
		assertFalse(form.fields.contains(form.priceField));

		choose(form.categoryField, 1); // Resumes: salary wanted
		// Switching to Resumes must add priceField back, with that subcategory's label.
		assertTrue(form.fields.contains(form.priceField));
		assertEquals("Salary wanted rub.", form.priceField.getLabel());
	}

	@Test
	public void paramChosenInASecondSubcategoryTakesThatSubcategorysPriceLabel() {
		open();
		StandIn.waitFor(() -> form.parentCategoryField.getItems() != null);
		choose(form.parentCategoryField, 1); // Property
		choose(form.categoryField, 0); // Flats for rent
		StandIn.waitFor(() -> form.pendingFields != null);
		choose(form.pendingFields.get(0), 0); // 1 room
		// The price label follows the subcategory of the param just chosen. Choosing a Garages
		// param replaces the Flats label with "Price rub.".
		assertEquals("Rent rub. a month", form.priceField.getLabel());

		choose(form.categoryField, 1); // Garages
		StandIn.waitFor(() -> form.pendingFields != null);
		choose(form.pendingFields.get(0), 0); // Brick
		assertEquals("Price rub.", form.priceField.getLabel());
	}

	@Test
	public void fieldRefusedInASubcategoryWithoutParamsIsListed() {
		NewAdvertActivity activity = open();
		StandIn.waitFor(() -> form.parentCategoryField.getItems() != null);
		choose(form.parentCategoryField, 1); // Property
		choose(form.categoryField, 2); // Land: the server has no params for it
		// Land has no params, so pendingFields cannot be waited on; the test waits for the params
		// request itself to finish instead.
		StandIn.waitFor(() -> activity.categoryParamsRequest.isFinished());
		type(form.titleField, "Plot by the river");
		form.locationField.getView().performClick();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("locationId", "102").putExtra("locationName", "Hillside")
						.putExtra("parentLocationId", "100").putExtra("parentLocationName", "Central Region"));
		type(form.nameField, "Anna");
		type(form.emailField, "anna@example.net");
		type(form.phoneField, "+7 900 1234567");
		type(form.priceField, "90000");
		activity.findViewById(R.id.btn_action).performClick();
		IntentForResult[] started = new IntentForResult[1];
		StandIn.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);

		// The password screen hands back the fields the server refused with result code 2.
		shadowOf(activity).receiveResult(started[0].intent, 2, new Intent()
				.putExtra("bad_request_keys", new String[] {"price"}).putExtra("price", "Enter a price of up to 12 digits"));

		// Each refused field's message is listed in the dialog with a leading "* ".
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.contains("* Enter a price of up to 12 digits"));
	}

	/**
	 * setup runs the new activity through create, start and resume, and every call builds a
	 * separate activity.
	 */
	private NewAdvertActivity open() {
		return Robolectric.buildActivity(NewAdvertActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NewAdvertActivity.class)).setup().get();
	}

	/**
	 * Picks item number item in the latest AlertDialog, which must be the one the field's click
	 * just opened.
	 */
	private static void choose(BaseFilter field, int item) {
		field.getView().performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/**
	 * Sets the text directly, without key events. The field's view must contain a filter_value
	 * EditText, or the cast fails.
	 */
	private static void type(BaseFilter field, String text) {
		((EditText) field.getView().findViewById(R.id.filter_value)).setText(text);
	}

	/** The ids of the adverts a search of the category in the location finds. */
	private static List<String> search(String categoryId, String locationId) {
		// The search params go in a TreeMap because getItems takes one and the callback receives
		// it back.
		TreeMap<String, String> params = new TreeMap<>();
		params.put("categoryId", categoryId);
		params.put("locationId", locationId);
		List<String> ids = new ArrayList<>();
		// The page arrives in onSuccess, which collects every advert id on it.
		ApiService.getInstance().getItems(new ResponseCallback() {
			public void onSuccess(RequestType type, Object page, TreeMap p) {
				for (Advert advert : ((ItemPage) page).items) {
					ids.add(advert.id);
				}
			}

			public void onFailure(RequestType type, Exception e, TreeMap p) {
				// A failed search fails the test with the request's exception as the cause.
				throw new AssertionError(e);
			}
		}, params, null);
		// An empty page keeps the condition false, so this returns only once at least one id has
		// arrived.
		StandIn.waitFor(() -> !ids.isEmpty());
		return ids;
	}
}
