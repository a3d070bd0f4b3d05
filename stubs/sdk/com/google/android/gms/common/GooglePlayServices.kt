// STAND-IN for play-services-base (Google Play services is missing under Robolectric).
package com.google.android.gms.common

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.widget.Button

object GooglePlayServicesUtil {
    /**
     * The request code is ignored here; Google's dialog starts its resolution with it.
     */
    @JvmStatic
    fun getErrorDialog(errorCode: Int, activity: Activity, requestCode: Int, cancelListener: DialogInterface.OnCancelListener): android.app.Dialog =
        AlertDialog.Builder(activity)
            .setMessage("Google Play services error $errorCode")
            .setOnCancelListener(cancelListener)
            .create()
}

/** Google's sign-in button: a plain button saying so. */
class SignInButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Button(context, attrs) {
    init {
        text = "Sign in with Google"
    }
}
