/*
 * Help screen whose three buttons are wired to listener classes that receive this activity.
 */
package me.ralronex.common.gui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import me.ralronex.common.R;

public class HelpActivity extends Activity {
	private Button helpButton;
	EditText logcatText;

	SharedPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(HelpActivity.class.getName(), "onStart");

		setContentView(R.layout.help);
		
		// Opened from the same conf preferences file that the other screens use.
		preferences = getSharedPreferences("conf", Context.MODE_PRIVATE);
		
		helpButton = (Button) findViewById(R.id.helpButton);		
		logcatText = (EditText) findViewById(R.id.logcatText);		

		helpButton.setOnClickListener(new HelpButtonListener(this));

		((Button) findViewById(R.id.helpCancelButton))
			.setOnClickListener(new HelpCancelListener(this));
		
		((Button) findViewById(R.id.tutButton))
			.setOnClickListener(new TutorialClickListener(this));
	}
	
	/**
	 * Not calling the super method means the default saving of view state, such as logcatText's
	 * contents, is skipped when the activity is recreated.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
