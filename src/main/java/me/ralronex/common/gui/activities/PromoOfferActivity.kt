/*
 * Shows a promotional offer built from OfferData fields passed as intent extras, and opens the
 * offer's URL when the user starts it. getPromoOfferIntent writes the extras and onCreate reads
 * them back under the same keys, so the keys must stay identical on both sides. On click, the
 * tracking id is saved first. The URL is then either opened as given or resolved through
 * Network.getDirectLink, and openUrl closes this screen before handing the link to a viewer.
 */
package me.ralronex.common.gui.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.squareup.picasso.Picasso

import timber.log.Timber

import me.ralronex.common.R
import me.ralronex.common.gui.base.BaseActivity
import me.ralronex.common.network.Network
import me.ralronex.common.network.getDirectLink
import me.ralronex.common.network.models.OfferData
import me.ralronex.common.util.toast
import me.ralronex.common.util.helpers.reportEventMetric
import me.ralronex.common.util.preferences.UserPreferences

class PromoOfferActivity: BaseActivity() {

    companion object {
        fun getPromoOfferIntent(context: Context?, data: OfferData): Intent {
            val intent = Intent(context, PromoOfferActivity::class.java)
            // NO_HISTORY keeps this screen out of the back stack once the user leaves it, so
            // coming back from the opened link does not show it again.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.putExtra("title", data.title)
            intent.putExtra("description", data.description)
            intent.putExtra("disclaimer", data.disclaimer)
            intent.putExtra("payment", data.paymentText)
            intent.putExtra("url", data.url)
            intent.putExtra("iconUrl", data.iconUrl)
            intent.putExtra("directLink", data.directLink)
            intent.putExtra("trackingId", data.trackingId)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title: String? = intent.getStringExtra("title")
        // When an extra is absent, trackingId becomes -1 and isDirectLink becomes true, so a
        // missing flag opens the URL without resolving it.
        val trackingId: Int = intent.getIntExtra("trackingId", -1)
        val description: String? = intent.getStringExtra("description")
        val disclaimer: String? = intent.getStringExtra("disclaimer")
        val payment: String? = intent.getStringExtra("payment")
        val offerUrl = intent.getStringExtra("url")
        val iconUrl: String? = intent.getStringExtra("iconUrl")
        val isDirectLink = intent.getBooleanExtra("directLink", true)

        setContentView(R.layout.promo_offer)
        findViewById<TextView>(R.id.title_tv).text = title
        findViewById<TextView>(R.id.description).text = description
        findViewById<TextView>(R.id.disclaimer).text = disclaimer
        findViewById<TextView>(R.id.award).text = payment
        // Exceptions thrown while starting the image load are only logged, so the offer still
        // appears without its logo.
        try {
            Picasso.get()
                .load(iconUrl)
                .into(findViewById<ImageView>(R.id.logo))
        } catch (e: Exception) {
            Timber.e(e, "error while loading image with Picasso")
        }

        findViewById<ImageButton>(R.id.cancelBtn).setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.startOffer).setOnClickListener {
            Timber.i("click offer $offerUrl")
            // An earlier offer's id is always overwritten, with -1 when this offer has none.
            UserPreferences.promoOfferTrackingId.putInt(trackingId)

            // A link that is not direct is resolved inside doAsync and handled inside doOnUi. A
            // null result closes the screen without opening anything.
            if (!isDirectLink) {
                doAsync {
                    val direct = Network.getDirectLink(offerUrl)
                    doOnUi {
                        if (direct != null) {
                            openUrl(direct)
                        }else{
                            finish()
                        }
                    }
                }
            } else {
                openUrl(offerUrl)
            }

        }
    }

    /**
     * The metric is sent and the activity finished before startActivity, so a launch that fails is
     * still counted, and the only sign of the failure is the toast.
     */
    fun openUrl(url: String) {
        try {
            val intent =
                Intent(Intent.ACTION_VIEW).setData(Uri.parse(url))
            reportEventMetric("promo_offer_click")
            finish()
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.e(e, "error while opening url")
            toast(R.string.main_internal_error_message)
        }
    }
}
