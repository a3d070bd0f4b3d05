/*
 * Checks the help and legal paths that leave the app or show text. These are the support e-mail,
 * the drawer's privacy and agreement entries, the promo offer screen, and the link markup that
 * opens WebviewActivity. Each test catches the intent an activity started through its Robolectric
 * shadow, then builds the target activity from that intent to inspect it.
 */
package me.ralronex.common

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView

import com.google.android.material.navigation.NavigationView

import me.ralronex.common.TestBackend.click
import me.ralronex.common.TestBackend.openScreen
import me.ralronex.common.TestBackend.server
import me.ralronex.common.TestBackend.settle
import me.ralronex.common.gui.activities.MainActivity
import me.ralronex.common.gui.activities.PromoOfferActivity
import me.ralronex.common.gui.activities.WebviewActivity
import me.ralronex.common.util.helpers.setDefaultSpannedText

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class HelpTest {
    @Test
    fun supportEmailCarriesTheIdsAndTheErrorLog() {
        val user = TestBackend.signIn()
        val mail = ComponentName("org.example.mail", "org.example.mail.Compose")
        // Registers an activity for SENDTO with the mailto scheme, so the support screen's mail
        // intent resolves to a handler.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).apply {
            addActivityIfNotPresent(mail)
            addIntentFilterForActivity(mail, IntentFilter(Intent.ACTION_SENDTO).apply { addDataScheme("mailto") })
        }
        // Logged before the screen opens, so the error log attached to the message already
        // contains this line.
        Timber.e("the payout screen failed")
        val screen = openScreen("SUPPORT")
        screen.findViewById<EditText>(R.id.support_message_et).setText("My code does not work")
        screen.click(R.id.support_send_btn)

        val sent = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, sent.action)
        // The mailto data is percent-encoded, so it is decoded before the text checks.
        val query = Uri.decode(sent.data.toString())
        assertTrue(query.startsWith("mailto:support@tanks-wallet.example?subject="))
        assertTrue(query.contains("user id - ${user.id}, android id - "))
        assertTrue(query.contains("MESSAGE: My code does not work"))
        assertTrue(query.contains("the payout screen failed"))
    }

    @Test
    fun theDrawerOpensThePrivacyPolicyAndTheUserAgreement() {
        TestBackend.signIn()
        val menu = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        val nav = menu.findViewById<NavigationView>(R.id.nav_view)
        // Each drawer item is paired with the text its screen must begin with. The started intent
        // is built into a FragmentActivity to read that text.
        listOf(menu.getPrivacyMenuItem() to "Privacy policy of Tanks Wallet", menu.getUserAgreementMenuItem() to "User agreement of Tanks Wallet")
            .forEach { (item, text) ->
                nav.menu.performIdentifierAction(item.itemId, 0)
                val intent = shadowOf(menu).nextStartedActivity
                val screen = Robolectric.buildActivity(me.ralronex.common.gui.activities.FragmentActivity::class.java, intent).setup().get()
                assertTrue(screen.findViewById<TextView>(R.id.terms_text_tv).text.startsWith(text))
            }
    }

    @Test
    fun promoOfferOpensItsLinkAndTheServerTracksItsCompletion() {
        val user = TestBackend.signIn()
        // The backend serves this offer with the profile. directLink is false, and its url points
        // back at the backend.
        server.promoOffer = mapOf(
            "title" to "Tank Legends", "description" to "Reach level 5", "disclaimer" to "New players only",
            "paymentText" to "+300 gold", "url" to "${server.apiHost}offers/direct/7", "directLink" to false, "trackingId" to 7
        )
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        // Cleared once the main menu has picked the offer up, so later profile loads carry no
        // offer.
        server.promoOffer = null
        // The main menu started PromoOfferActivity, and the test builds it from that same intent.
        val promo = Robolectric.buildActivity(PromoOfferActivity::class.java, shadowOf(controller.get()).nextStartedActivity).setup().get()
        assertEquals("Tank Legends", promo.findViewById<TextView>(R.id.title_tv).text.toString())
        promo.click(R.id.startOffer)

        val opened = shadowOf(promo).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // The expected address differs from the offer's url: it is a new address that carries the
        // user's id.
        assertEquals("https://offers.example/7?user=${user.id}", opened.dataString)
        // Pausing and resuming the main menu is what leads the server to record the offer's
        // trackingId, 7, as completed.
        controller.pause().resume()
        settle()
        assertEquals(listOf(7), user.completedPromos)
    }

    @Test
    fun aTextsLinkOpensItsAddressInTheWebViewWhichLoadsNoInsecureParts() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Each call makes a new TextView and applies the link markup of the form [text](address)
        // to it.
        fun linked(markup: String) = TextView(activity).apply { setDefaultSpannedText(markup) }
        val first = linked("[Rules](https://rules.example/a) apply")
        val inside = linked("Read (all) [Rules](https://rules.example/b) (in full)")

        assertEquals("Rules apply", first.text.toString())
        // Parentheses that are not part of a link stay as plain text.
        assertEquals("Read (all) Rules (in full)", inside.text.toString())
        val span = (inside.text as Spanned).getSpans(0, inside.text.length, ClickableSpan::class.java).single()
        // The link starts at 11, the length of "Read (all) ", so the earlier parentheses did not
        // shift or swallow it.
        assertEquals(11, (inside.text as Spanned).getSpanStart(span))
        (first.text as Spanned).getSpans(0, 5, ClickableSpan::class.java).single().onClick(first)

        // Clicking the span started WebviewActivity with the address in WEBVIEW_EXTRA_URL.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals("https://rules.example/a", opened.getStringExtra(WebviewActivity.WEBVIEW_EXTRA_URL))
        val page = Robolectric.buildActivity(WebviewActivity::class.java, opened).setup().get()
        // The web view id comes from the me.ralronex.tanks R class, not the common one.
        val webView = page.findViewById<WebView>(me.ralronex.tanks.R.id.root_wv)
        assertEquals("https://rules.example/a", shadowOf(webView).lastLoadedUrl)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.settings.mixedContentMode)
    }
}
