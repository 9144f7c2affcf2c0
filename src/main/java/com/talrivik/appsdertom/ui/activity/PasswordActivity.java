/*
 * Shows a password screen in one of two modes, chosen by the boolean "new_password" extra:
 * creating a password with a confirmation field, or entering an existing one with a recovery link.
 * The parameter map passed in "params_key" is copied, the typed password is added under
 * "password", and the map is posted through ApiService as a new advert, with this activity as its
 * own ResponseCallback. On success the advert is stored locally under MY_ADVERTS and its id and
 * category are returned with RESULT_OK. Server field errors that do not concern the password are
 * returned with result code 2.
 */
package com.talrivik.appsdertom.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.talrivik.appsdertom.R;
import com.talrivik.appsdertom.api.ApiService;
import com.talrivik.appsdertom.api.error.ApiException;
import com.talrivik.appsdertom.model.Advert;
import com.talrivik.appsdertom.model.ServerError;
import com.talrivik.appsdertom.api.request.RequestType;
import com.talrivik.appsdertom.api.request.ResponseCallback;
import com.talrivik.appsdertom.db.AdvertType;
import com.talrivik.appsdertom.db.SavedSearchDatabase;
import com.talrivik.appsdertom.ui.view.AvitoActionBar;
import com.talrivik.appsdertom.ui.view.AvitoActionBar.AvitoActionBarConfig;
import com.talrivik.appsdertom.util.ErrorReporter;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.TreeMap;

public class PasswordActivity extends BaseActivity implements View.OnClickListener, ResponseCallback
{
	protected AvitoActionBar actionBar;

	private SavedSearchDatabase database;

	/**
	 * Sorted copy of the intent's "params_key" map, or null when that extra is absent; onClick
	 * adds the password to it before posting.
	 */
	private TreeMap params;

	private TextView descriptionView;

	EditText passwordView;

	private TextView recoverPasswordView;

	EditText confirmPasswordView;

	Button doneButton;

	/**
	 * True shows the create-and-confirm mode, false shows the enter-or-recover mode; also decides
	 * whether validateInput checks anything.
	 */
	boolean newPassword;

	String email;

	private ErrorReporter errorHandler;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.new_password);
		// The indeterminate spinner starts hidden; both callbacks hide it again after a
		// RECOVER_PASSWORD request.
		setSupportProgressBarIndeterminateVisibility(false);
		actionBar = new AvitoActionBar(this, AvitoActionBarConfig.create().withTitle(getString(R.string.password)));
		errorHandler = ErrorReporter.forActivity(this);

		database = SavedSearchDatabase.getInstance(getApplicationContext());
		newPassword = getIntent().getBooleanExtra("new_password", false);
		email = getIntent().getStringExtra("email");

		Map map = (Map) getIntent().getSerializableExtra("params_key");
		if (map != null) {
			// Copying into a new TreeMap keeps the intent's own map unchanged and orders the
			// request parameters by key.
			params = new TreeMap(map);
		}

		descriptionView = (TextView) findViewById(R.id.description_view);
		passwordView = (EditText) findViewById(R.id.password_view);
		recoverPasswordView = (TextView) findViewById(R.id.revover_password_view);
		confirmPasswordView = (EditText) findViewById(R.id.confirm_password_view);
		doneButton = (Button) findViewById(R.id.done_button);
		// The done button starts disabled and light grey.
		doneButton.setEnabled(false);
		doneButton.setTextColor(Color.LTGRAY);

		doneButton.setOnClickListener(this);

		// In create mode the same watcher instance listens to both the password and the
		// confirmation field.
		PasswordTextWatcher textWatcher = new PasswordTextWatcher(this);
		passwordView.addTextChangedListener(textWatcher);

		if (newPassword) {
			descriptionView.setText(R.string.imagine_password_message);
			recoverPasswordView.setVisibility(View.GONE);
			confirmPasswordView.setVisibility(View.VISIBLE);
			confirmPasswordView.addTextChangedListener(textWatcher);
		} else {
			descriptionView.setText(R.string.input_password_message);
			confirmPasswordView.setVisibility(View.GONE);
			recoverPasswordView.setVisibility(View.VISIBLE);
			recoverPasswordView.setOnClickListener(new PasswordSubmitClickListener(this));
		}
	}

	/**
	 * Collects every problem under one heading and shows them together in a single dialog. Only
	 * create mode is checked, so in enter mode this always returns true. Example: "abc" and "abd"
	 * add both the mismatch and the too-short line, while "abcd" and "abcd" add only the too-short
	 * line.
	 */
	private boolean validateInput()
	{
		boolean isValid = true;
		StringBuilder errorMessageBuilder = new StringBuilder(getString(R.string.need_additional_actions_message));
		if (newPassword) {
			if (!passwordView.getText().toString().equals(confirmPasswordView.getText().toString())) {
				errorMessageBuilder.append("\n").append(getString(R.string.pass_not_same_error));
				isValid = false;
			}
			// The minimum length is five characters: "abcd" fails and "abcde" passes.
			if (passwordView.getText().toString().length() < 5) {
				errorMessageBuilder.append("\n").append(getString(R.string.pass_too_short_error));
				isValid = false;
			}
		}
		if (!isValid) {
			showErrorDialog(errorMessageBuilder.toString());
		}
		return isValid;
	}

	private void showErrorDialog(String errorMessage)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(errorMessage);
		// A null listener means OK only closes the dialog.
		builder.setNeutralButton(android.R.string.ok, null);
		builder.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		boolean result;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onClick(View v)
	{
		// Clears focus and hides the soft keyboard before a dialog appears, so the keyboard does
		// not stay over it.
		View currentFocus = getCurrentFocus();
		if (currentFocus != null) {
			currentFocus.clearFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
		}
		if (validateInput()) {
			// The non-cancelable progress dialog stays up until onSuccess or onFailure dismisses
			// it.
			progressDialog = ProgressDialog.show(this, null, getString(R.string.sending), true);
			// TreeMap.put replaces any password left from an earlier attempt, so each retry sends
			// only the latest value.
			params.put("password", passwordView.getText().toString());
			ApiService.getInstance().postNewAdvert(this, params);
		}
	}

	@Override
	public void onFailure(RequestType requestType, Exception exception, TreeMap callParams)
	{
		// Any open progress dialog is closed first, whatever the request type.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		switch (requestType) {
			case RECOVER_PASSWORD:
				errorHandler.reportError(exception);
				setSupportProgressBarIndeterminateVisibility(false);
				break;
			case POST_NEW_ADVERT:
				if (exception instanceof ApiException) {
					ApiException apiException = (ApiException) exception;
					ServerError response = apiException.getResponse();
					if (response.code == HttpURLConnection.HTTP_BAD_REQUEST) {
						if(response.fieldErrors != null) {
							// If the password is not among the field errors, all of them go back
							// to the caller with result code 2. For example, {"title": "msg"}
							// gives bad_request_keys=["title"] and extra title="msg". A password
							// error instead shows only its message and keeps this screen open. A
							// 400 without field errors is reported like any other error.
							if(!response.fieldErrors.containsKey("password")) {
								// Errors in other fields are handed back to the calling screen
								String[] badRequestKeys = response.fieldErrors.keySet().toArray(new String[0]);
								Intent resultIntent = new Intent();
								resultIntent.putExtra("bad_request_keys", badRequestKeys);
								for (String key : badRequestKeys) {
								resultIntent.putExtra(key, response.fieldErrors.get(key));
								}
								setResult(2, resultIntent);
								finish();
							} else {
								showErrorDialog(response.fieldErrors.get("password"));
							}
						} else {
							errorHandler.reportError(exception);
						}
					} else if (response.code == HttpURLConnection.HTTP_FORBIDDEN) {
						showErrorDialog(getString(R.string.not_valid_email_pass));
					} else {
						errorHandler.reportError(exception);
					}
				} else {
					errorHandler.reportError(exception);
				}
				progressDialog.dismiss();
				break;
		}
	}

	@Override
	public void onSuccess(RequestType requestType, Object object, TreeMap params)
	{
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		switch (requestType) {
			case RECOVER_PASSWORD:
				// A toast appears only when the server answers true; the spinner is hidden in
				// either case.
				Boolean success = (Boolean) object;
				if (success) {
					Toast.makeText(getApplicationContext(), R.string.recover_password_request_success, Toast.LENGTH_LONG).show();
				}
				setSupportProgressBarIndeterminateVisibility(false);
				break;
			case POST_NEW_ADVERT:
				Advert advert = (Advert) object;
				// The new advert is saved locally before the screen closes.
				database.addAdvert(AdvertType.MY_ADVERTS, advert);
				Intent resultIntent = new Intent();
				// The caller receives the advert's id and category id as "itemId" and
				// "categoryId".
				resultIntent.putExtra("itemId", advert.id);
				resultIntent.putExtra("categoryId", advert.categoryId);
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
				break;
		}
	}
}
