/*
 * Screen for writing to an item's seller. onCreate builds the form and reads itemId from the
 * launching intent. The send menu item validates name, email and message, then posts feedback with
 * this activity as callback and shows a progress dialog. onSuccess and onFailure close that dialog
 * and either finish with a confirmation or report the problem. Only POST_ITEM_FEEDBACK responses
 * are acted on.
 */
package com.talrivik.appsdertom.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.talrivik.appsdertom.R;
import com.talrivik.appsdertom.api.ApiService;
import com.talrivik.appsdertom.api.request.RequestType;
import com.talrivik.appsdertom.api.request.ResponseCallback;
import com.talrivik.appsdertom.ui.view.AvitoActionBar;
import com.talrivik.appsdertom.ui.view.AvitoActionBar.AvitoActionBarConfig;
import com.talrivik.appsdertom.util.ErrorReporter;
import com.flurry.android.FlurryAgent;

import java.util.TreeMap;

public class WriteSellerActivity extends BaseActivity implements ResponseCallback {

	protected AvitoActionBar actionBar;
	/**
	 * Created for this activity in onCreate and used only for failed feedback requests.
	 */
	private ErrorReporter errorReporter;

	private EditText nameEdit;
	private EditText emailEdit;
	private EditText messageEdit;
	private CheckBox copyCheckBox;

	/**
	 * Null until the first send, which is why every dismiss is guarded by a null check.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Id of the item being written about, from the itemId extra. It stays null when the intent has
	 * no extras and is then sent as null.
	 */
	private String itemId;

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		setContentView (R.layout.write_seller_layout);
		this.actionBar = new AvitoActionBar (this, AvitoActionBarConfig
				.create ().withTitle (getString (R.string.write_seller)));
		this.errorReporter = ErrorReporter.forActivity (this);

		nameEdit = (EditText) findViewById (R.id.edit_name);
		emailEdit = (EditText) findViewById (R.id.edit_email);
		messageEdit = (EditText) findViewById (R.id.edit_message);
		copyCheckBox = (CheckBox) findViewById (R.id.copy_check_box);

		Bundle bundle = getIntent ().getExtras ();

		// Both null and empty bundles are skipped, leaving itemId null.
		if (bundle != null && !bundle.isEmpty ())
		{
			itemId = bundle.getString ("itemId");
		}

	}

	/**
	 * При нажатии на item в экшенбаре осуществить действие в соответствии с его сущностью
	 */
	@Override
	public boolean onOptionsItemSelected (MenuItem item)
	{
		switch (item.getItemId ())
		{
			// The home item closes the screen without sending anything.
			case android.R.id.home:
				finish ();
				return true;
			case R.id.menu_send:
				View focus = getCurrentFocus ();
				if (focus != null)
					focus.clearFocus ();

				if (validateForm ())
				{
					// Values are trimmed the same way validateForm trims them, so the text that
					// passed the checks is the text that gets sent.
					String name = nameEdit.getText ().toString ().trim ();
					String email = emailEdit.getText ().toString ().trim ();
					String message = messageEdit.getText ().toString ().trim ();

					ApiService.getInstance ().postItemFeedback (this, itemId, name, email, message, copyCheckBox.isChecked ());
					// The dialog appears after the request is started and is closed by onSuccess
					// or onFailure.
					progressDialog = ProgressDialog.show (this, null, getString (R.string.sending), true);
				}
				// The send item is consumed even when validation fails. The toast from
				// validateForm is then the only feedback.
				return true;
			default:
				return super.onOptionsItemSelected (item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu)
	{
		// Returning true makes the inflated menu show.
		getSupportMenuInflater ().inflate (R.menu.write_seller, menu);
		return true;
	}

	/**
	 * Hides the keyboard, then checks in order: all three trimmed fields are non-empty, the email
	 * matches Patterns.EMAIL_ADDRESS, and the trimmed message is at most 1000 characters. Only the
	 * first failing check shows its toast, so an empty name together with a bad email shows just
	 * the fill-in message.
	 */
	private boolean validateForm ()
	{
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService (Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow (nameEdit.getWindowToken (), 0);

		if (!TextUtils.isEmpty (nameEdit.getText ().toString ().trim ()) && !TextUtils.isEmpty (emailEdit.getText ().toString ().trim ())
				&& !TextUtils.isEmpty (messageEdit.getText ().toString ().trim ()))
		{
			// The pattern is matched against the raw text, not the trimmed one, so an address with
			// leading or trailing spaces is rejected here.
			if (Patterns.EMAIL_ADDRESS.matcher (emailEdit.getText ()).matches ())
			{
				// Example: a message of 1000 characters after trimming passes, and one of 1001
				// fails.
				if (messageEdit.getText ().toString ().trim ().length () <= 1000)
				{
					return true;
				}
				else
				{
					Toast.makeText (this, getString (R.string.exceeding_message_length_error), Toast.LENGTH_SHORT).show ();
					return false;
				}
			}

			else
			{
				Toast.makeText (this, getString (R.string.input_correct_email), Toast.LENGTH_SHORT).show ();
				return false;
			}
		}
		else
		{
			Toast.makeText (this, getString (R.string.check_fields_fullness), Toast.LENGTH_SHORT).show ();
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see com.talrivik.appsdertom.api.request.ResponseCallback#onFailure(com.talrivik.appsdertom.api.request.RequestType, java.lang.Exception, java.util.TreeMap)
	 */
	@Override
	public void onFailure (RequestType type, Exception e, TreeMap params)
	{
		// Only feedback failures are handled. The error goes to errorReporter and the progress
		// dialog closes, while the form stays open with its input.
		switch (type)
		{
			case POST_ITEM_FEEDBACK:
				errorReporter.reportError (e);

				if (progressDialog != null)
					progressDialog.dismiss ();
				break;
			default:
				break;
		}

	}

	/* (non-Javadoc)
	 * @see com.talrivik.appsdertom.api.request.ResponseCallback#onSuccess(com.talrivik.appsdertom.api.request.RequestType, java.lang.Object, java.util.TreeMap)
	 */
	@Override
	public void onSuccess (RequestType type, Object result, TreeMap params)
	{
		switch (type)
		{
			case POST_ITEM_FEEDBACK:
				// For the feedback request the result is unboxed as a Boolean. The analytics event
				// and finish happen only when it is true; a false result closes the dialog and
				// shows the unknown-error message.
				boolean sendFeedbackSuccess = (Boolean) result;

				if (sendFeedbackSuccess)
				{
					Toast.makeText (this, getString (R.string.message_successfuly_sent), Toast.LENGTH_SHORT).show ();

					if (progressDialog != null)
						progressDialog.dismiss ();

					FlurryAgent.logEvent ("MailToContact");
					
					finish ();

				}
				else
				{
					Toast.makeText (this, getString (R.string.unknown_server_error), Toast.LENGTH_SHORT).show ();

					if (progressDialog != null)
						progressDialog.dismiss ();
				}
				break;
			default:
				break;
		}
	}
}
