/*
 * Shared helpers for building and starting intents that log instead of crashing, HTML to Spanned,
 * resource strings, currency words in the plural form for an amount, toasts, the clipboard, a
 * network check, Gson parsing of error bodies and WebView setup. Many of them take resources or
 * build toasts from Free4GameApplication.context rather than a caller's context. Where an
 * extension and a plain function would compile to the same static JVM signature, one of them gets
 * its own JvmName so that both can exist.
 */
package me.ralronex.common.util

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.text.Spanned
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.core.os.bundleOf
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment

import com.google.gson.Gson

import me.ralronex.common.R
import me.ralronex.common.gui.Free4GameApplication
import me.ralronex.common.gui.activities.WebviewActivity
import me.ralronex.common.network.models.base.BaseResponse
import me.ralronex.common.util.helpers.asPx
import me.ralronex.common.util.helpers.asString as resString

import timber.log.Timber

/**
 * An explicit intent for the class, built on the application context so that no activity is needed
 * to create it.
 */
fun createIntent(activityClass: Class<*>) = Intent(Free4GameApplication.context, activityClass)

/**
 * Starts the activity, logging instead of crashing when nothing can handle the intent.
 */
fun Context.safeStartActivity(intent: Intent) {
    // Only ActivityNotFoundException is caught; any other exception from startActivity still
    // propagates.
    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        Timber.e(e, "can't start %s", intent)
    }
}

/**
 * FROM_HTML_MODE_LEGACY separates block elements with two newlines, as the older Html.fromHtml
 * did.
 */
val String.fromHtml: Spanned
    get() = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)

/**
 * Without this JvmName it would clash with the extension below, which also compiles to a static
 * getFromHtml(String).
 */
@JvmName("spannedFromHtml")
fun getFromHtml(html: String) = html.fromHtml

@JvmName("htmlOf")
fun String.getFromHtml() = fromHtml

fun appName() = R.string.app_name.resString()

fun gameName() = R.string.game_name.resString()

fun userNameType() = R.string.user_name_type.resString()

fun supportEmail() = R.string.support_email.resString()

/**
 * Drops the fraction only for whole values: 5.0 gives "5", 2.5 gives "2.5", and an Int or Long
 * prints as it is.
 */
private fun Number.amountStr() = if (toDouble() % 1.0 == 0.0) toLong().toString() else toString()

private fun currencyStr(pluralsId: Int, amount: Number, withAmount: Boolean): String {
    // The plural form is picked from the amount truncated to Int, so 1.5 takes the form for 1
    // while the text still shows 1.5.
    val word = Free4GameApplication.context.resources.getQuantityString(pluralsId, amount.toInt())
    return if (withAmount) "${amount.amountStr()} $word" else word
}

/**
 * The short currency word in the plural form for the amount, with the amount in front if asked.
 */
fun shortCurrencyStr(amount: Number = 5, withAmount: Boolean = false) =
    currencyStr(R.plurals.short_currency, amount, withAmount)

/**
 * Like shortCurrencyStr but with the full currency word; the default amount 5 only selects which
 * plural form is returned.
 */
fun fullCurrencyStr(amount: Number = 5, withAmount: Boolean = false) =
    currencyStr(R.plurals.full_currency, amount, withAmount)

/**
 * Extension form under its own JvmName; here withAmount defaults to true, unlike the top-level
 * function.
 */
@JvmName("amountShortCurrencyStr")
fun Number.shortCurrencyStr(withAmount: Boolean = true) = shortCurrencyStr(this, withAmount)

@JvmName("amountFullCurrencyStr")
fun Number.fullCurrencyStr(withAmount: Boolean = true) = fullCurrencyStr(this, withAmount)

fun fullCurrencyTextStr() = R.string.currency_full_text.resString()

fun menuCurrencyTextStr() = R.string.currency_menu_text.resString()

val buttonCurrencyTextStr: String
    get() = R.string.currency_button_text.resString()

@Suppress("DEPRECATION")
fun isNetworkAvailable(context: Context) =
    (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true

/**
 * The server's error body read as a response, null when it is no JSON of that shape.
 */
fun String.parseErrorBodyAsResponseOrNull(): BaseResponse? =
    try {
        // Gson ignores unknown fields, so any JSON object parses, with exception left null when
        // that field is missing.
        Gson().fromJson(this, BaseResponse::class.java)
    } catch (e: Exception) {
        // Malformed JSON yields null instead of throwing.
        null
    }

fun Context.toast(message: CharSequence) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

fun Context.toast(resId: Int) = toast(getString(resId))

/**
 * requireContext throws IllegalStateException when the fragment is not attached.
 */
fun Fragment.toast(message: CharSequence) = requireContext().toast(message)

fun Fragment.toast(resId: Int) = requireContext().toast(resId)

/**
 * Uses the application context, so it needs no activity.
 */
fun String.toast(duration: Int = Toast.LENGTH_SHORT) = Toast.makeText(Free4GameApplication.context, this, duration).show()

fun asPx(value: Int) = value.asPx()

/**
 * No synchronization, so only for values first read on a single thread.
 */
fun <T> lazyUnsafe(initializer: () -> T) = lazy(LazyThreadSafetyMode.NONE, initializer)

/**
 * Null instead of IndexOutOfBoundsException for any index outside 0 until size, negatives
 * included.
 */
fun <T> List<T>.safeGet(index: Int) = getOrNull(index)

/**
 * Compiles the pattern on every call; matches do not overlap, so "aaaa" with "aa" counts 2.
 */
fun String.countMatches(regex: String) = Regex(regex).findAll(this).count()

/**
 * The cast to T is unchecked here, so a view of another type fails only where the caller uses it.
 */
fun <T : View> View.findChild(id: Int): T = findViewById(id)

/**
 * The fragment with this one argument.
 */
infix fun <T : Fragment> T.withArgs(arg: Pair<String, Any?>): T = apply { arguments = bundleOf(arg) }

/**
 * Copies the text to the clipboard and says so.
 */
fun Context.copyToBuffer(text: String, messageRes: Int = R.string.main_base_code_copied_message) {
    (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(text, text))
    toast(messageRes)
}

/**
 * Goes through safeStartActivity, so an unresolvable intent only logs.
 */
fun Context.startWebviewActivity(url: String) =
    safeStartActivity(Intent(this, WebviewActivity::class.java).putExtra(WebviewActivity.WEBVIEW_EXTRA_URL, url))

fun Fragment.startWebviewActivity(url: String) = requireContext().startWebviewActivity(url)

@SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
fun WebView.initWebView(client: WebViewClient = WebViewClient(), onTouchListener: View.OnTouchListener? = null) {
    // JavaScript and DOM storage are turned on, and media may start playing without a tap.
    settings.javaScriptEnabled = true
    settings.domStorageEnabled = true
    settings.mediaPlaybackRequiresUserGesture = false
    // Replaces any earlier client; the default WebViewClient keeps link loads inside this WebView.
    webViewClient = client
    // A null listener clears one set earlier.
    setOnTouchListener(onTouchListener)
}
