/*
 * Checks the typed username and password and, when they pass, replaces itself with MainActivity.
 * With no network it compares them with the credentials User has stored. Otherwise it asks the
 * server through EpinoyloadApi and shows the server's message on failure. The GSM option is saved
 * on every attempt that gets past the empty check, whatever the outcome.
 */
package ph.brarivik.epinoyload.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.gson.JsonObject;

import ph.brarivik.epinoyload.Epinoyload;
import ph.brarivik.epinoyload.EpinoyloadApi;
import ph.brarivik.epinoyload.R;
import ph.brarivik.epinoyload.models.User;

/**
 * The start: logs in online through the server, or offline against the credentials stored by the
 * last online login, then opens the dashboard.
 */
public class LoginActivity extends SherlockActivity {

	private Context mContext;
	private EditText mUsernameEditText;
	private EditText mPasswordEditText;
	private CheckBox mGsmSupportCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mContext = this;

		mUsernameEditText = (EditText) findViewById(R.id.usernameEditText);
		mPasswordEditText = (EditText) findViewById(R.id.passwordEditText);
		mGsmSupportCheckBox = (CheckBox) findViewById(R.id.gsmSupportCheckBox);
		// Shows the saved choice, so a returning user sees the last setting.
		mGsmSupportCheckBox.setChecked(Epinoyload.getGSMSupport(mContext));

		Button loginButton = (Button) findViewById(R.id.loginButton);
		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				login();
			}
		});

		TextView registerTextView = (TextView) findViewById(R.id.registerTextView);
		registerTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(mContext, RegisterActivity.class));
			}
		});

		TextView forgotPasswordTextView = (TextView) findViewById(R.id.forgotPasswordTextView);
		forgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(mContext, ForgotPasswordActivity.class));
			}
		});
	}

	private void login() {
		// Both fields are trimmed, so spaces at their ends are neither sent nor stored, and a
		// password typed with such spaces is checked without them.
		String username = mUsernameEditText.getText().toString().trim();
		String password = mPasswordEditText.getText().toString().trim();

		if (username.length() <= 0 || password.length() <= 0) {
			Epinoyload.showAlert(mContext, "Error", "Please enter your username and password");
			return;
		}

		// Saved before the login runs, so the choice sticks even if the login then fails.
		Epinoyload.setGSMSupport(mContext, mGsmSupportCheckBox.isChecked());
		final User user = new User(mContext);

		if (Epinoyload.isOffline(mContext)) {
			// Both offline outcomes end in this branch; the server is never tried without a
			// connection.
			if (user.authenticateLocally(username, password)) {
				openDashboard();
			} else {
				Epinoyload.showAlert(mContext, "Login failed", "Invalid username or password");
			}
			return;
		}

		// The API signs each call with the stored credentials, so the typed ones are stored first
		// and put back when the server refuses them.
		final String oldUsername = user.getUsername();
		final String oldPassword = user.getPassword();
		user.setUsername(username);
		user.setPassword(password);

		ProgressDialog progressDialog = new ProgressDialog(mContext);
		// Not cancelable, so the user cannot start a second login while the first is pending.
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Logging in ...");

		EpinoyloadApi epinoyloadApi = new EpinoyloadApi(mContext);
		epinoyloadApi.setProgressDialog(progressDialog);
		epinoyloadApi.load(EpinoyloadApi.URL_AUTHENTICATE, null, new EpinoyloadApi.EpinoyloadApiCallback() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(JsonObject result) {
				// An id of 1 means success. Any other id sends the server's message through
				// onError, so the old credentials are restored just as for a network failure.
				if (result.get("id").getAsInt() == 1) {
					openDashboard();
				} else {
					onError(result.get("message").getAsString());
				}
			}

			@Override
			public void onError(String message) {
				// Puts back what was stored before this attempt, so a refused login never replaces
				// credentials that still work offline.
				user.setUsername(oldUsername);
				user.setPassword(oldPassword);
				Epinoyload.showAlert(mContext, "Login failed", message);
			}
		});
	}

	private void openDashboard() {
		// finish() drops this screen, so Back from the dashboard does not return to the login
		// form.
		startActivity(new Intent(mContext, MainActivity.class));
		finish();
	}
}
