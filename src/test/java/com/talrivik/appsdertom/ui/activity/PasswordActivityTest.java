/*
 * Checks the password screen for an e-mail the server already knows. The screen receives the
 * form's params under params_key and sends them with the typed password. On refusal it shows the
 * not_valid_email_pass dialog, stays open and posts nothing. The recover-password view then sends
 * a recovery request for the same e-mail and toasts success.
 */
package com.talrivik.appsdertom.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;

import com.talrivik.appsdertom.R;
import com.talrivik.appsdertom.StandIn;

import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordActivityTest {

	@Rule
	public StandIn standIn = new StandIn();

	@Test
	public void knownEmailWithWrongPasswordIsRefusedAndCanAskForItsPassword() {
		// The form's fields, as the new-advert screen hands them over for an e-mail already known.
		TreeMap<String, String> params = new TreeMap<>();
		params.put("categoryId", "12");
		params.put("title", "Scooter");
		params.put("params[201]", "125");
		params.put("locationId", "101");
		params.put("name", "Ivan");
		params.put("email", "ivan@example.org");
		params.put("phone", "+7 900 1234567");
		PasswordActivity activity = Robolectric.buildActivity(PasswordActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PasswordActivity.class)
						.putExtra("email", "ivan@example.org").putExtra("params_key", params))
				.setup().get();

		activity.passwordView.setText("secret2");
		// Filling only the password, with no confirmation, is enough to enable the done button for
		// this e-mail.
		assertTrue(activity.doneButton.isEnabled());
		activity.doneButton.performClick();
		// The "sending" dialog is an AlertDialog too; the refusal comes after it.
		StandIn.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

		// Read once the progress dialog has given way, so the message is the refusal's.
		assertEquals(activity.getString(R.string.not_valid_email_pass),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(activity.isFinishing());
		// An empty postedAdverts list proves the refused attempt posted nothing.
		assertTrue(standIn.server.postedAdverts().isEmpty());

		activity.findViewById(R.id.revover_password_view).performClick();
		// The toast appears only after the server answers the recovery request.
		StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(activity.getString(R.string.recover_password_request_success), ShadowToast.getTextOfLatestToast());
		// The recovery request must carry the e-mail passed in the intent extra.
		assertEquals("ivan@example.org", standIn.server.recoverRequests().get(0));
	}
}
