/*
 * Kotlin helpers over AlertBuilder. alert only configures a builder that the caller must still
 * show. The other functions build and show ready dialogs for a lost connection, failed
 * authorization, errors, success and attention messages.
 */
package me.ralronex.common.gui.util.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import me.ralronex.common.R
import me.ralronex.common.network.models.base.BaseResponse
import me.ralronex.common.util.isNetworkAvailable
import me.ralronex.common.util.parseErrorBodyAsResponseOrNull

import retrofit2.Response

/**
 * Returns the builder unshown; a theme of 0 keeps the default theme.
 */
fun Context.alert(theme: Int = 0, init: AlertBuilder.() -> Unit) = AlertBuilder(this, theme).apply(init)

fun Fragment.alert(theme: Int = 0, init: AlertBuilder.() -> Unit) = requireContext().alert(theme, init)

/**
 * Any click on the view dismisses the given dialog.
 */
fun View.setDismissClickListener(dialog: Dialog) = setOnClickListener { dialog.dismiss() }

/**
 * Tells that the server can't be reached; "try again" runs the action again.
 */
fun Context.showNoConnectionDialog(tryAgain: () -> Unit, cancel: (() -> Unit)? = null): AlertDialog = alert {
    titleResource = R.string.no_connection_title
    messageResource = R.string.no_connection_message
    positiveButton(R.string.try_again) { tryAgain() }
    // Without cancel there is no negative button, which leaves try again as the only button.
    cancel?.let { negativeButton(android.R.string.cancel) { it() } }
}.show()

/**
 * Shows the no-connection dialog and returns it when there is no network, else returns null.
 */
fun checkedShowNoConnectionDialog(fragment: Fragment, tryAgain: () -> Unit, cancel: (() -> Unit)? = null): AlertDialog? =
    if (isNetworkAvailable(fragment.requireContext())) null
    else fragment.requireContext().showNoConnectionDialog(tryAgain, cancel)

/**
 * Does the same check with no cancel button. A null result means the network is available and
 * nothing was shown.
 */
fun Fragment.checkedShowNoConnectionDialog(tryAgain: () -> Unit) = checkedShowNoConnectionDialog(this, tryAgain)

/**
 * Each button only runs the action it was given.
 */
fun showCantAuthorizeDialog(activity: Activity, tryAgain: () -> Unit, cancel: () -> Unit): AlertDialog = activity.alert {
    titleResource = R.string.main_event_attention_title
    messageResource = R.string.cant_authorize_message
    positiveButton(R.string.try_again) { tryAgain() }
    negativeButton(android.R.string.cancel) { cancel() }
}.show()

/**
 * An attention dialog with no dismiss action.
 */
fun Context.showAnyErrorDialog(message: String?): AlertDialog = showAttentionEventDialog(message, null)

/**
 * Shows the server's own message of a failed answer, or a general one when it sent none.
 */
fun showResponseErrorDialog(context: Context, response: Response<out BaseResponse>?): AlertDialog =
    context.showAnyErrorDialog(
        response?.errorBody()?.string()?.parseErrorBodyAsResponseOrNull()?.exception?.message
            ?: context.getString(R.string.main_internal_error_message)
    )

/**
 * Returns null and shows nothing when the context is null.
 */
fun showSuccessEventDialog(context: Context?, message: String?): AlertDialog? = context?.alert {
    titleResource = R.string.main_event_success_title
    this.message = message
    okButton {}
}?.show()

fun showAttentionEventDialog(context: Context?, message: String?): AlertDialog? = context?.showAttentionEventDialog(message, null)

/**
 * onDismiss runs only when OK is pressed, not when the dialog is closed another way.
 */
fun Context.showAttentionEventDialog(message: String?, onDismiss: (() -> Unit)?): AlertDialog = alert {
    titleResource = R.string.main_event_attention_title
    this.message = message
    okButton { onDismiss?.invoke() }
}.show()
