/*
 * Account screen that shows the user's name, icon, balance and progress toward the minimum
 * withdrawal sum, all read from the shared conf preferences. It also has a login view for
 * submitting a game name. onCreate wires the buttons and binds the login view, and onResume calls
 * refreshUserInfo each time, so values saved while away appear on return. The login view fades in
 * and out through animateLoginView, and submitGameName passes the name to ServerClient.login. The
 * protected getters let a subclass change the field ids, texts and minimum sum without touching
 * refreshUserInfo.
 */
package me.ralronex.common.gui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import me.ralronex.common.R;
import me.ralronex.common.util.AppConfig;
import me.ralronex.common.util.AppHelper;
import me.ralronex.common.util.ImageLoader;
import me.ralronex.common.util.ServerClient;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class LoginActivity extends Activity {
	public static final String TAG = LoginActivity.class.getName();
	
	public SharedPreferences preferences;
	
	protected Button loginButton;
	protected EditText emailField;
	protected View loginView;
	
	private int shortAnimTime;
	
  final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onStart");
		
		setContentView(R.layout.account);
		
		// Duration shared by the fade-in and the fade-out of the login view.
		shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
		
		com.flurry.android.FlurryAgent.a(this, AppConfig.getConfigValue(this, "flurryApiKey"));
		
		preferences = getSharedPreferences("conf", Context.MODE_PRIVATE);
		
		((Button)findViewById(R.id.loginButton))
		.setOnClickListener(new LoginClickListener(this));
		
		loginView = findViewById(R.id.loginView);
		bindViews(loginView);
	}
	
	@SuppressWarnings("deprecation")
	private void animateLoginView(boolean show) {
		// Older API levels switch visibility at once, without the fade.
		if (AppConfig.apiLevel >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			if (show) {
		    // Starting from zero alpha before making the view visible keeps it from flashing at
		    // full opacity.
		    loginView.setAlpha(0);
		    loginView.setVisibility(View.VISIBLE);
	
		    loginView.animate()
		    	.alpha(1f)
		      .setDuration(shortAnimTime)
		      .setListener(new AnimationShowListener(this));
		    
			} else {
		    loginView.setAlpha(1);
		    loginView.animate()
		    	.alpha(0)
		    	.setDuration(shortAnimTime)
		    	.setListener(new AnimationHideListener(this));
			}
		} else {
			if (show) {
				loginView.setVisibility(View.VISIBLE);
			} else {
				loginView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Hides the keyboard first so it does not stay up after the screen closes; the fade-out starts
	 * just before finish.
	 */
	public void closeLogin(boolean animate) {
		AppHelper.hideKeyboard(this);
		animateLoginView(false);
		finish();
	}
	
	protected int getEmailFieldId() {
		return R.id.email;
	}

	protected int getCancelButtonId() {
		return R.id.loginCancelButton;
	}

	protected void showLoginView() {
		animateLoginView(true);
	}

	/**
	 * The email field and the cancel button are optional, so layouts without them still bind; the
	 * login button must exist. The field starts with the saved game_name.
	 */
	protected void bindViews(View view) {
		String savedEmailAddress = preferences.getString("game_name", "");
		emailField = (EditText) view.findViewById(getEmailFieldId());
		if (emailField != null) {
			emailField.setText(preferences.getString("game_name", savedEmailAddress));
		}
		loginButton = (Button) view.findViewById(R.id.loginButton);
		loginButton.setOnClickListener(new LoginButtonListener(this));
		
		Button cancelButton = (Button)view.findViewById(getCancelButtonId());
		if (cancelButton != null)
			cancelButton.setOnClickListener(new CancelButtonListener(this));
	}
	
	protected String getEmailValue() {
		// An unchanged name calls ServerClient.resetGameName and returns null; a new one returns
		// the confirmation text built from it.
		String savedEmailAddress = preferences.getString("game_name", "");
		if (emailField.getText().toString().equals(savedEmailAddress)) {
			ServerClient.resetGameName(this);
			return null;
		} else {
			return getString(R.string.email_editing_message, emailField.getText().toString());
		}
	}

	protected void submitGameName(String email) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("gname", email);
		submitLogin(params);
	}
	
	protected void submitLogin(Map<String, String> params) {
		ServerClient.login(this, preferences, params, new LoginSubmitCallback(this));
	}
	
	@Override
	public void onBackPressed() {
		// Back first hides a visible login view; only a second press leaves the screen.
		if (loginView.getVisibility() == View.VISIBLE)
			animateLoginView(false);
		else
			super.onBackPressed();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
 		refreshUserInfo();
	}
	
	protected String getUserName() {
		return preferences.getString("user_name", null);
	}
	
	public void refreshUserInfo() {
		TextView emailView = (TextView) findViewById(R.id.userName);
		ImageView iconView = (ImageView) findViewById(R.id.userIcon);
		
		String userName = getUserName();
		// Stored empty values leave the labels as they are.
		if (!AppHelper.isEmpty(userName)) {
			emailView.setText(userName);
		}
		
		String userIconUrl = preferences.getString("user_icon", null);
		if (!AppHelper.isEmpty(userIconUrl)) {
			ImageLoader.load(userIconUrl, new UserIconCallback(this, iconView));
		}
	
		String formatResourceString = getString(R.string.balance_format_big);		
		String balance = preferences.getString("balance", "");
		
		if (!AppHelper.isEmpty(balance)) {
			TextView balanceLabel = (TextView) findViewById(R.id.userBalance);
			balanceLabel.setText(String.format(formatResourceString, Double.valueOf(balance)));
		}
		
		String minSum = getMinSum();
		// Values not stored yet count as 0.
		double minSumValue = AppHelper.isEmpty(minSum) ? 0.0 : Double.valueOf(minSum).doubleValue();
		double balanceValue = AppHelper.isEmpty(balance) ? 0.0 : Double.valueOf(balance).doubleValue();
		// Remaining amount needed to withdraw, clamped at 0. With minSum "10.0" and balance "7.5",
		// fill is 2.5.
		Double fill = minSumValue - balanceValue;
		fill = Math.max(fill, 0.0);
		
		// The remaining amount is shown only when a minimum sum is stored.
		if (!AppHelper.isEmpty(minSum)) {
			TextView minSumLabel = (TextView) findViewById(R.id.minSum);
			minSumLabel.setText(String.format(formatResourceString, fill));
		}

		String gainedResourceString = getString(R.string.info_text_gained);
		
		String formatted = String.format(gainedResourceString, 
				preferences.getString("gained_money", "0"));

		TextView gainedText = (TextView) findViewById(R.id.gainedInfo);
		// The gained text is parsed as HTML, so the string resource may carry markup.
		gainedText.setText(Html.fromHtml(formatted));
	
		String resourceString = getWithdrawInfoText();
				
		// The withdraw text takes the formatted minimum sum and the currency name as its two
		// arguments, and then has its highlight markers resolved.
		resourceString = String.format(resourceString
					, String.format(formatResourceString, minSumValue), getString(R.string.game_currency));
		
		applyHighlightText(resourceString);

		ProgressBar progress = (ProgressBar) findViewById(R.id.progressBar);
		// Max rounds the minimum up and progress rounds the balance down. minSum 10.0 with balance
		// 7.5 gives 7 of 10, and minSum 9.2 with balance 9.5 gives 9 of 10.
		progress.setMax((int)Math.ceil(minSumValue));
		progress.setProgress((int)Math.floor(balanceValue));
	}
	
	protected String getWithdrawInfoText() {
		return getString(R.string.info_text_withdraw);
	}

	protected String getMinSum() {
		return preferences.getString("minSum", "");
	}

	// Text between "##" markers becomes a clickable highlighted link, text between "**" markers bold and highlighted.
	protected void applyHighlightText(String text) {
		SpannableStringBuilder textBuilder = new SpannableStringBuilder(text);

		SpanClickListener clickSpan = new SpanClickListener(this);
		
		// Only the first ## pair is used, and secondIndex is 1 exactly when no opening marker
		// exists. For "Tap ##here## now", firstIndex is 4, secondIndex is 6 and endIndex is 10, so
		// "here" gets the spans.
		int firstIndex = text.indexOf("##");
		int secondIndex = firstIndex + 2;
		int endIndex = text.indexOf("##", secondIndex);
		if (secondIndex != 1 && endIndex != -1) {
			UnderlineSpan underline = new NoUnderlineSpan(this);

			textBuilder.setSpan(clickSpan, secondIndex, endIndex,
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			textBuilder.setSpan(underline, secondIndex, endIndex,
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			textBuilder.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.highlightTextSpanColor)), secondIndex,
					endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			// The closing marker is deleted before the opening one so the earlier index still
			// points at it. The spans shift with the deletions, so the example ends as "Tap here
			// now" with "here" styled.
			textBuilder.delete(endIndex, endIndex + 2);
			textBuilder.delete(secondIndex - 2, secondIndex);
		}
		
		// Each pass styles the first remaining ** pair in the text as it stands after earlier
		// deletions. The loop stops once no opening marker or no closing marker is left.
		while (true) {
			text = textBuilder.toString();
			int first = text.indexOf("**");
			int second = first + 2;
			endIndex = text.indexOf("**", second);
			
			if (second == 1 || endIndex == -1) break;
			
			textBuilder.setSpan(new StyleSpan(Typeface.BOLD), second,
					endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			textBuilder.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.highlightTextSpanColor)), second,
					endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			textBuilder.delete(endIndex, endIndex + 2);
			textBuilder.delete(second - 2, second);
		} 
		
		TextView withdrawInfo = (TextView) findViewById(R.id.withdrawInfo);
		withdrawInfo.setText(textBuilder);
		// LinkMovementMethod lets the click span receive taps.
		withdrawInfo.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	@Override
	protected void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
	}

	/**
	 * An UnderlineSpan that draws no underline, so the clickable part shows only the highlight
	 * colour.
	 */
	static class NoUnderlineSpan extends UnderlineSpan {
		final LoginActivity activity;

		NoUnderlineSpan(LoginActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void updateDrawState(TextPaint ds)
		{
			ds.setUnderlineText(false);
		}
	}
}
