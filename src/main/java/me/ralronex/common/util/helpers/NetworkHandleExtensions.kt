/*
 * Decides whether a Retrofit response failed and tells the user. A non-null body returns false.
 * Anything else returns true after either a toast of the server's exception message or, if none
 * can be parsed, a no-connection dialog that can call tryAgainFunc.
 */
package me.ralronex.common.util.helpers

import android.content.Context
import android.widget.Toast

import me.ralronex.common.gui.util.dialogs.showNoConnectionDialog
import me.ralronex.common.network.models.base.BaseResponse
import me.ralronex.common.util.parseErrorBodyAsResponseOrNull
import me.ralronex.common.util.toast

import retrofit2.Response

fun <T : BaseResponse> Response<T>?.checkError(
    context: Context,
    tryAgainFunc: (() -> Unit)
): Boolean {
    return this?.body()?.let {
        // This return leaves checkError itself, not just the let.
        return false
    } ?: run {
        // A null response also reaches here and goes straight to the dialog.
        val errBody = this?.errorBody()?.string()

        errBody?.let { json ->
            return json.parseErrorBodyAsResponseOrNull()?.exception?.message?.let { err ->
                err.toast(Toast.LENGTH_LONG)
                true
            } ?: run {
                context.showNoConnectionDialog(tryAgainFunc)
                true
            }
        } ?: run {
            context.showNoConnectionDialog(tryAgainFunc)
            true
        }
    }
}
