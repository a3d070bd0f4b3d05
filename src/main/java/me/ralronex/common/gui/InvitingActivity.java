/*
 * Invite screen that shows the user's referral code and a tip with the referral percentage. Its
 * copy, SMS, email and cancel buttons are wired to listener classes that receive this activity.
 */
package me.ralronex.common.gui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import me.ralronex.common.R;
import me.ralronex.common.util.AppConfig;
import me.ralronex.common.util.ServerClient;

public class InvitingActivity extends Activity {
	private static final String TAG = InvitingActivity.class.getName();
	
	private EditText refCodeField;
	SharedPreferences preferences;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		
		preferences = getSharedPreferences("conf", Context.MODE_PRIVATE);
		
		setContentView(R.layout.invite);
		
		refCodeField = (EditText) findViewById(R.id.inviteRefCode);
		// TYPE_NULL keeps the keyboard from editing the code, while focusability still lets it be
		// selected. The code is the stored user_id, or empty if none is stored.
		refCodeField.setInputType(InputType.TYPE_NULL);
		refCodeField.setFocusable(true);
		refCodeField.setText(preferences.getString("user_id", ""));

		((Button)findViewById(R.id.copyBtn)).setOnClickListener(new CopyCodeListener(this));
		Button smsBtn = (Button)findViewById(R.id.sendSMSBtn);
		smsBtn.setOnClickListener(new SmsInviteListener(this));
	
		// Devices without telephony hide the SMS button.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
			smsBtn.setVisibility(View.GONE);
		
		((Button)findViewById(R.id.sendEmailBtn)).setOnClickListener(new EmailInviteListener(this));
		((Button)findViewById(R.id.inviteCancelBtn)).setOnClickListener(new InviteCancelListener(this));
		
		// The referral percent from the app config fills the tip's format argument.
		String tipText = getString(R.string.invitation_tip
				, AppConfig.getConfigParameter(this, "referralPercent"));
		
		ServerClient.setLabelText(this, (TextView)findViewById(R.id.tipLabel), tipText);
	}
	
	/**
	 * The empty override skips the default saving of view state on recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
	}

	@Override
	protected void onStart() {
		Log.i(TAG, "onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.i(TAG, "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
	}
}
