/*
 * Runs Google sign-in through a GoogleApiClient and then hands the resulting ID token to
 * ServerClient.authenticate for the app's own session. onCreate reads the launch extras, wires the
 * views and builds the client; onStart connects it and onStop disconnects it, so onConnected fires
 * again after each return to the screen. onConnected either carries out a requested logout or, in
 * auto or startForResult mode, tries a silent sign-in that falls back to the interactive sign-in
 * intent under request code 0. A successful result stores the account and token, shows the account
 * and, in auto mode, leads on to the server exchange. The boolean fields carry this state between
 * the callbacks.
 */
package me.ralronex.common.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.api.OptionalPendingResult;

import java.util.HashMap;

import me.ralronex.common.R;
import me.ralronex.common.util.AppConfig;
import me.ralronex.common.util.ImageLoader;
import me.ralronex.common.util.ServerClient;

public class AuthActivity extends Activity implements ConnectionCallbacks, OnConnectionFailedListener {
	
	public static final String TAG = AuthActivity.class.getName();
	
	TextView captionView;
	View loadingPanel;
	
	private GoogleApiClient apiClient;
	protected SharedPreferences preferences;
		
	GoogleSignInOptions signInOptions;
	
	View loginPanel;
	ImageView accountImage;
	TextView accountName;
	SignInButton signInButton;
	
	GoogleSignInAccount signInAccount;
	
	/**
	 * Launch flags come from readLaunchOptions. signedIn turns true only on a successful sign-in
	 * result and false again in signOut and revokeAccess. silentSignInAttempted marks whether a
	 * failed result came from the silent attempt, so that failure falls back to the interactive
	 * intent once; startSignInIntent clears it, so a failed interactive result does not restart
	 * the intent.
	 */
	private boolean logoutRequested, autoSignIn, startForResult, hasContentView, signedIn = false, silentSignInAttempted;
	
	private final Handler handler = new Handler();
	
	/**
	 * Without an intent the screen defaults to auto sign-in. With one, each missing extra falls
	 * back to its default, so auto sign-in is then off and the content view on.
	 */
	private void readLaunchOptions(Intent intent) {
		if (intent != null) {
			startForResult	= getIntent().getBooleanExtra("startForResult", false);
			hasContentView	= getIntent().getBooleanExtra("hasContentView", true);
			logoutRequested	= getIntent().getBooleanExtra("logout", false);
			autoSignIn			= getIntent().getBooleanExtra("auto", false);
		} else {
			hasContentView 	= true;
			startForResult	= false;
			logoutRequested	= false;
			autoSignIn 			= true;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		readLaunchOptions(getIntent());
		
		preferences = getSharedPreferences("conf", Context.MODE_PRIVATE);
		
		setContentView(R.layout.auth);
		
		loginPanel		= findViewById(R.id.loginPanel);
		loadingPanel	= findViewById(R.id.loadingPanel);
		
		accountName		= (TextView) findViewById(R.id.accountName);
		accountImage	= (ImageView) findViewById(R.id.accountImage);
		captionView		= (TextView) findViewById(R.id.authCaption);
		
		signInButton = (SignInButton) findViewById(R.id.sign_in_button);
		signInButton.setOnClickListener(new SignInClickListener(this));
		
		// Auto mode starts on the loading spinner; manual mode starts on the login panel.
		if (autoSignIn) {
			loginPanel.setVisibility(View.GONE);
		} else {
			loadingPanel.setVisibility(View.GONE);
		}
		
		// Configure sign-in to request the user's ID, email address, and basic
		// profile. ID and basic profile are included in DEFAULT_SIGN_IN.
		GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
		
		String googleApiClientId = AppConfig.getConfigValue(this, "googleApiClientId");
		if (!googleApiClientId.contains("-")) {
			googleApiClientId = googleApiClientId.substring(1); // ids without a dash carry one leading character to drop
		}
		
		// The requested ID token is what handleSignInResult stores in idToken and
		// authenticateWithServer sends as id_token.
		builder.requestIdToken(googleApiClientId).requestEmail().requestId();
		
		signInOptions = builder.build();
		apiClient = new GoogleApiClient.Builder(this)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
		.build();	
		
		ServerClient.init(new AuthInitCallback(this));
	}
	
	//START SILENT SIGN IN
	private void trySilentSignIn() {
		silentSignInAttempted = true;
		OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(apiClient);
		// A cached sign-in can be returned at once. A pending one is handed to
		// SilentSignInCallback, and a cancelled one goes straight to the interactive sign-in
		// screen.
		if (opr.isDone()) {
			GoogleSignInResult result = opr.get();
			handleSignInResult(result);
		} else if (!opr.isCanceled()) {
			opr.setResultCallback(new SilentSignInCallback(this));
		} else {
			startSignInIntent();
		}
	}

	private void startSignInIntent() {
		// Cleared so that a failed result from this intent, arriving in onActivityResult, ends the
		// flow instead of opening the intent again.
		silentSignInAttempted = false;
		Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
		startActivityForResult(signInIntent, 0);
	}
	//END SILENT SIGN IN
	
	void startSignInFlow() {
		// Once signed in, the Google screen is skipped and only the server exchange runs.
		if (!signedIn) {
	   	startSignInIntent();
		} else {
			authenticateWithServer();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		connectGoogleClient(false);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		//Disconnect from Google API client.
		apiClient.disconnect();
	}
	
	@Override
	public void onConnectionSuspended(int i) {}

	private void setLoadingVisibility(int visibility) {
		if (loadingPanel != null) {
			loadingPanel.setVisibility(visibility);
		}
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		setLoadingVisibility(View.GONE);
		
		// A resolvable failure (e.g. Play Services update) is resolved via request code 1, apart from
		// sign-in results, and onStart connects again on return; if the intent cannot be sent, the
		// client reconnects instead.
		if (connectionResult.hasResolution()) {
			try {
				connectionResult.startResolutionForResult(this, 1);
			} catch (IntentSender.SendIntentException e) {
				Log.w("GoogleAuth", e);
				connectGoogleClient(true);
			}
		} else {
			Log.w("GoogleAuth", "Error:" + connectionResult.getErrorMessage());
			showPlayServicesError(connectionResult.getErrorCode());
		}
	}
	
	private void connectGoogleClient(boolean reconnect) {
		if (autoSignIn) {
			setLoadingVisibility(View.VISIBLE);
		}
		if (reconnect) {
			apiClient.reconnect();
		} else {
			apiClient.connect();
		}
	}
	
	//START SIGN OUT
	final void signOut() {
		// The Google sign-out is sent only on a fully connected client, but the local signedIn
		// flag is cleared either way.
		if (!apiClient.isConnecting() && apiClient.isConnected()) {	
			Auth.GoogleSignInApi.signOut(apiClient).setResultCallback(new SignOutCallback(this));
		}
		signedIn = false;
	}
	//END SIGN OUT
	
	//START REVOKE ACCESS
	private boolean revokeAccess() {
		Auth.GoogleSignInApi.revokeAccess(apiClient).setResultCallback(new RevokeCallback(this));
		signedIn = false;
		return false;
	}
	//END REVOKE ACCESS
	
	final void authenticateWithServer() {
		// idToken holds the token from the last successful sign-in result and is null before one.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cloud_token", cloudToken);
		params.put("id_token", idToken);
		ServerClient.authenticate(this, preferences, params, new AuthCallback(this));
	}
	
	final void showSignInPrompt() {
		// Puts the screen back to its logged-out state: sign-in button and login caption shown,
		// account name hidden and the placeholder image shown.
		signInButton.setVisibility(View.VISIBLE);
		accountName.setVisibility(View.INVISIBLE);
		accountImage.setImageResource(R.drawable.account_splash);
		captionView.setText(R.string.authCaptionLogin);
		captionView.setVisibility(View.VISIBLE);
		
		setLoadingVisibility(View.GONE);
	}
	
	/**
	 * withSignIn decides whether the server exchange follows. handleSignInResult passes
	 * autoSignIn, so in manual mode the account is only shown, with the button and the continue
	 * caption left for the user.
	 */
	private void showSignedInAccount(boolean withSignIn) {
		String accountId = signInAccount.getEmail();
		Uri accountIconUri = signInAccount.getPhotoUrl();
		
		String accountIcon = accountIconUri != null ? accountIconUri.toString() + "0" : null;
		
		// In auto mode the button and caption are hidden, since the flow goes on without user
		// input.
		if (hasContentView) {
			if (autoSignIn) {
				signInButton.setVisibility(View.GONE);
				captionView.setVisibility(View.GONE);
			} else {
				signInButton.setVisibility(View.VISIBLE);
				setLoadingVisibility(View.GONE);
				captionView.setText(R.string.authCaptionContinue);
			}
			
			accountName.setVisibility(View.VISIBLE);
			loginPanel.setVisibility(View.VISIBLE);
			
			accountName.setText(accountId);
			// With a photo, the server exchange (when withSignIn) is left to AccountImageCallback;
			// without one, it starts here at once.
			if (accountIcon != null)
				ImageLoader.load(accountIcon, new AccountImageCallback(this, withSignIn));
			else if (withSignIn) {
				authenticateWithServer();
			}
		} else if (withSignIn) {
			// With no screen to show the account on, the exchange starts at once.
			authenticateWithServer();
		}
	}
	
	final void finishWithResult() {
		setResult(RESULT_OK);
		finish();
	}
	
	private void setCancelledResult() {
		// The cancelled result carries the auto extra, so the caller can tell an automatic attempt
		// from a manual one.
		setResult(RESULT_CANCELED, new Intent().putExtra("auto", autoSignIn));
	}

	private void showPlayServicesError(int errorCode) {
		try {
			// The dialog uses request code 1, the same code that connection resolutions use.
			GooglePlayServicesUtil.getErrorDialog(errorCode, this, 1, new PlayServicesDialogCallback(this)).show();
		} catch (Exception e) {
			Log.wtf(TAG, "Unable to show dialog", e);
		}
	}
	
	final void showErrorDialog() {
		String errorDescription = getString(R.string.error_google_auth);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.error_google_auth_caption))
		.setMessage(errorDescription).setCancelable(true)
		.setOnCancelListener(new CancelListener(this))
		.setNeutralButton(getString(R.string.menu_help_label), new HelpClickListener(this))
		.setPositiveButton(getString(R.string.message_try_again), new RetryClickListener(this));
		
		// A failure to show the dialog is ignored, leaving the screen as it is.
		try {
			builder.create().show();
		} catch (Exception e) {
		}
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	public void onBackPressed() {
		// Leaving with back counts as a cancelled sign-in.
		setCancelledResult();
		super.onBackPressed();
	}
	
	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		Log.d("Auth", "rc: " + requestCode + "rsc: " + responseCode + " data: " + intent);
		// Request code 0 carries sign-in results.
		if (requestCode == 0) {

			// The signed in account is stored in the result.
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
			handleSignInResult(result);
		} else {
			// A successful result under request code 2 reruns the server exchange; every other
			// code, including 1 from resolutions, goes to the default handler.
			if (requestCode == 2 && responseCode == RESULT_OK) {
				authenticateWithServer();
			} else {
				super.onActivityResult(requestCode, responseCode, intent);
			}
		}
	}
	
	private void handleSignInResult(GoogleSignInResult result) {
		// A null result counts as a failure.
		if (result != null && result.isSuccess()) {
			signInAccount = result.getSignInAccount();
			idToken = signInAccount.getIdToken();

			Log.d("Auth", "success: " + signInAccount);
			
			signedIn = true;
			// The server exchange starts by itself only in auto mode.
			showSignedInAccount(autoSignIn);
		} else {
			// Only a failed silent attempt opens the interactive sign-in. A failed interactive one
			// cancels the screen when it was started for a result, and otherwise leaves it open.
			if (silentSignInAttempted) {
				startSignInIntent();
			} else {
				if (startForResult) {
					setCancelledResult();
					finish();
				}
			}
		}
	}

	String cloudToken = null;
	private String idToken = null;
	
	@Override
	public void onConnected(Bundle connectionHint) {
		// A logout clears the stored server session, revokes Google access and shows the prompt.
		// Resetting the flag keeps later reconnects from onStart from repeating it.
		if (logoutRequested) {
			ServerClient.clearSession(preferences);
			revokeAccess();
			logoutRequested = false;
			showSignInPrompt();
		} else if (autoSignIn || startForResult) {
			trySilentSignIn();
		}
	}
	
}
