/*
 * Collects a referral code through an on-screen KeyboardView built from an XML keyboard, with the
 * system input method turned off for the text field. Each key press appends its code as a
 * character, and the delete key removes the last one. Confirming returns the typed text as a
 * "refCode" extra with RESULT_OK, which MainActivity reads for request code 1.
 */
package me.ralronex.common.gui;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import me.ralronex.common.R;
import me.ralronex.common.util.AppHelper;

public class RefCodeEnterActivity extends Activity implements KeyboardView.OnKeyboardActionListener, View.OnKeyListener {
    public static final String TAG = RefCodeEnterActivity.class.getName();

    EditText refCodeField;
    private Button confirmButton;
    private Button cancelButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");

        setContentView(R.layout.refcode_enter_dialog);

        refCodeField = ((EditText) findViewById(R.id.refCode));
        // TYPE_NULL keeps the system soft keyboard from opening, so only the KeyboardView below
        // edits the field.
        refCodeField.setInputType(InputType.TYPE_NULL);
        confirmButton = (Button) findViewById(R.id.refCodeBtn);
        confirmButton.setOnClickListener(new ConfirmClickListener(this));
        cancelButton = (Button) findViewById(R.id.refCodeCancelBtn);
        cancelButton.setOnClickListener(new CancelClickListener(this));

        Keyboard keyboard = new Keyboard(this, R.xml.refcode_keyboard);
        KeyboardView keyboardView = ((KeyboardView) findViewById(R.id.keyboardView));
        keyboardView.setKeyboard(keyboard);
        keyboardView.setEnabled(true);
        keyboardView.setPreviewEnabled(true);
        keyboardView.setVisibility(View.VISIBLE);
        // The View key listener only logs and never consumes events. Text changes come only from
        // the keyboard action listener.
        keyboardView.setOnKeyListener(this);
        keyboardView.setOnKeyboardActionListener(this);
    }

    /**
     * Returns the field's current text, which may be empty, and closes the activity.
     */
    final void finishWithRefCode() {
        Intent intent = new Intent();
        intent.putExtra("refCode", refCodeField.getEditableText().toString());
        setResult(Activity.RESULT_OK, intent);
        finish();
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

    @Override
    public void onPress(int primaryCode) {

    }

    @Override
    public void onRelease(int primaryCode) {

    }

    /**
     * Rebuilds the field's text on every key. For example, a key whose code is 65 appends 'A', and
     * delete turns "AB1" into "AB".
     */
    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        Log.d(TAG, "onKey? primaryCode=" + primaryCode);
        Log.d(TAG, "onKey? symbol=" + (char) primaryCode);

        String code = refCodeField.getEditableText().toString();
        // -5 is the keyboard's delete key
        if (primaryCode == -5) {
            // The empty check prevents substring(0, -1), which would throw on an empty field.
            if(!AppHelper.isEmpty(code)) {
                code = code.substring(0, code.length() - 1);
                refCodeField.setText(code);
            }
        } else {
            code = code + (char) primaryCode;
            refCodeField.setText(code);
        }
    }

    /**
     * Only logged, so keys that output text rather than a code leave the field unchanged.
     */
    @Override
    public void onText(CharSequence text) {
        Log.d(TAG, "onText? \"" + text + "\"");
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }

    /**
     * Returning false leaves the key event unconsumed.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Log.d(TAG, "onKey? keyCode=" + keyCode);
        return false;
    }
}
