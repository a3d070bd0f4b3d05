package me.ralronex.common.gui;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

/**
 * Underline span that turns the underline off, so the clickable link is shown only by its color.
 */
class LoginActivity$9 extends UnderlineSpan {
    final LoginActivity activity;

    LoginActivity$9(LoginActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void updateDrawState(TextPaint ds)
    {
      ds.setUnderlineText(false);
    }
}
