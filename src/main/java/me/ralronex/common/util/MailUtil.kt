/*
 * Builds and launches a support email that carries the app name, user and device identifiers, the
 * selected server label, the caller's message and the error log text. sendEmailToSupport assembles
 * the subject and body, gets an intent from createEmailIntent, starts it and records an analytics
 * event. Any Throwable along the way is sent as an error metric and shown to the user as a short
 * toast. createEmailIntent uses a mailto intent and switches to a plain-text share chooser only
 * when no installed activity resolves it.
 */
package me.ralronex.common.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.Toast
import me.ralronex.common.R
import me.ralronex.common.util.helpers.asString
import me.ralronex.common.util.helpers.reportEventErrorMetric
import me.ralronex.common.util.helpers.reportEventMetric
import me.ralronex.common.util.preferences.UserPreferences

object MailUtil {
    fun sendEmailToSupport(
        context: Context,
        userId: String,
        message: String?,
        email: String?,
        asAttachment: Boolean
    ) {
        try {
            // Device identifier, put into the subject together with userId and the app name.
            val androidId = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            )
            val appName = appName()
            val userIdAndroidId = "app name - $appName user id - $userId, android id - $androidId"
            val emailSubject: String = asString(R.string.support_email_subject_mask) + userIdAndroidId
            val psLabel = "<br>\nCurrent server: ${UserPreferences.psLabel.string}"
            // Lines are separated by "<br>\n" so they break in both HTML and plain-text views; the
            // log part is the file text or the EMPTY fallback from getLogsText.
            val emailMessage = "Build version:3.5.3$psLabel<br>\nMESSAGE: $message<br>\nLOGS: ${LogInFileTree.getLogsText()}"
            context.startActivity(
                createEmailIntent(context,
                    email,
                    emailSubject,
                    emailMessage,
                    asString(R.string.support_sending_mail_message)
                )
            )
            // Reached only when startActivity did not throw.
            reportEventMetric("send_support_email")
        } catch (ex: Throwable) {
            // Every failure, including a missing activity thrown by startActivity, lands here and
            // shows the no-email-clients toast.
            reportEventErrorMetric("Send Support Email Error", ex)
            Toast.makeText(
                context,
                asString(R.string.main_base_no_email_clients_message),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun createEmailIntent(
        context: Context,
        toEmail: String?,
        subject: String,
        message: String?,
        chooserTitle: String
    ): Intent {

        // Each part is URI-encoded so spaces, ampersands and line breaks in the subject or body
        // stay inside the mailto query.
        var emailIntent = Intent(Intent.ACTION_SENDTO)
            .setData(
                Uri.parse(
                    "mailto:"
                            + Uri.encode(toEmail)
                            + "?subject=" + Uri.encode(subject)
                            + "&body=" + Uri.encode(message)
                )
            )

        // Fall back to a plain-text share chooser when no app handles mailto
        val resInfo = context.packageManager.queryIntentActivities(emailIntent, 0)
        if (resInfo.isEmpty()) {
            // ACTION_SEND carries the same data as extras; EXTRA_EMAIL takes an array of
            // addresses.
            emailIntent = Intent(Intent.ACTION_SEND)
            emailIntent.type = "text/plain"
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(toEmail))
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
            emailIntent.putExtra(Intent.EXTRA_TEXT, message)
            // Wrapping the intent in a chooser with chooserTitle lets the user pick any app that
            // shares text.
            emailIntent = Intent.createChooser(emailIntent, chooserTitle)
        }
        return emailIntent
    }
}
