package me.ralronex.common.util

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.google.gson.Gson

import java.text.DateFormat
import java.util.HashSet
import java.util.Locale

import me.ralronex.common.R
import me.ralronex.common.config.AppConfig
import me.ralronex.common.gui.Free4GameApplication
import me.ralronex.common.gui.activities.GameActivity
import me.ralronex.common.gui.activities.LoginActivity
import me.ralronex.common.gui.util.dialogs.alert
import me.ralronex.common.gui.util.dialogs.showAttentionEventDialog
import me.ralronex.common.gui.util.dialogs.showSuccessEventDialog
import me.ralronex.common.network.models.cybersport.CybersportUserResponse
import me.ralronex.common.network.models.profile.InfoMessage
import me.ralronex.common.network.models.profile.UserResponseDto
import me.ralronex.common.util.helpers.asFormattedString
import me.ralronex.common.util.helpers.asString
import me.ralronex.common.util.helpers.reportEventErrorMetric
import me.ralronex.common.util.helpers.reportEventMetric
import me.ralronex.common.util.models.UserProfile
import me.ralronex.common.util.preferences.Preferences
import me.ralronex.common.util.preferences.UserPreferences
import me.gld4.offerwalls.ModuleInitObject
import me.gld4.offerwalls.common.OfferProvider
import me.gld4.offerwalls.common.OfferProviderManager
import me.gld4.offerwalls.common.base.OfferProviderBaseController
import me.gld4.offerwalls.common.controllers.UnityAdsController

import org.json.JSONArray

import retrofit2.Response

import timber.log.Timber

object IxriTecUtil {

    val TAG = IxriTecUtil::class.java.name

    val gson = Gson()

    val DATE_FORMAT: DateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)

    // Maintenance message.
    var maintenanceMessage: String? = null
        private set

    var isMaintenanceMessageViewed: Boolean = false

    var isInfoMessageViewed: Boolean = false

    private var infoMessage: InfoMessage? = null

    fun getInfoMessage() = infoMessage

    var twitchChannel: CybersportUserResponse? = null
        private set

    fun init(context: Context) {
        val gdprGetter = {
            Preferences.gdprConsent.getBoolean()
        }
        val startGameActivity = {
            reportEventMetric("Show Ruby Tasks")
            context.startActivity(GameActivity.getGameIntent(context))
            Unit
        }
        val titles = mapOf(
            OfferProvider.TAPRESEARCH to R.string.special_tasks.asString(context),
            OfferProvider.TAPJOY to R.string.diamond_tasks.asString(context),
            OfferProvider.FYBER to R.string.silver_tasks.asString(context),
            OfferProvider.ADGATE to R.string.royal_tasks.asString(context),
            OfferProvider.ADGEM to R.string.more_tasks.asString(context),
            OfferProvider.INBRAIN to R.string.pearl_tasks.asString(context),
            OfferProvider.AYET to R.string.magic_tasks.asString(context),
            OfferProvider.ADJOE to R.string.emerald_tasks.asString(context),
            OfferProvider.MINI_GAMES to R.string.ruby_tasks.asString(context)
        )
        ModuleInitObject.init(gdprGetter, startGameActivity, titles)
    }

    /**
     * A null flag means the server sent no lottery data, so the lottery is disabled and the stored
     * attempt flag is left unchanged.
     */
    fun saveHasFreeLotteryAttempt(hasFreeLotteryAttempt: Boolean?) {
        if (hasFreeLotteryAttempt != null) {
            Preferences.hasFreeLotteryAttempt.putBoolean(hasFreeLotteryAttempt)
            Preferences.lotteryEnabled.putBoolean(true)
        } else {
            Preferences.lotteryEnabled.putBoolean(false)
        }
    }

    private var packageBlacklist: MutableSet<String>? = null

    /**
     * Parsed once and cached for the process; later changes to the stored list are not seen.
     */
    fun getPackageBlacklist(context: Context): Set<String>? {
        if (packageBlacklist == null) {
            val prefs = context.getSharedPreferences("conf", Context.MODE_PRIVATE)
            // A missing key yields an empty list, giving an empty set rather than null.
            val json = prefs.getString("package_blacklist", "[]")
            packageBlacklist = HashSet<String>()
            try {
                val jsonArray = JSONArray(json)
                for (i in 0 until jsonArray.length()) {
                    packageBlacklist!!.add(jsonArray.getString(i))
                }
            } catch (e: Exception) {
                Timber.wtf("JSONARRAY $e")
            }
        }
        return packageBlacklist
    }

    /**
    returns updated/new user profile if data was changed, or null if it wasn't changed
     */

    fun onUserProfileResponse(response: Response<UserResponseDto>,
                              profile: UserProfile?, twitchIds: List<String>? = null): UserProfile? {
        // A failed response has no body, so like any other failure it changes nothing.
        val body = response.body() ?: return null
        val message = body.maintenanceMessage
        if (!message.isNullOrEmpty()) {
            maintenanceMessage = message
        }
        // Maintenance text is captured above; nothing else is applied from an unsuccessful
        // response, and null means "no change".
        if (!response.isSuccessful) {
            return null
        }

        var dataChanged = false
        val editor = Preferences.edit()
        val availableVersion = body.currentClientVersion
        // 107 is the version code of this client
        val updateAvailable = 107 < availableVersion
        Preferences.updateAvailable.putBoolean(editor, updateAvailable)
        Preferences.updateUrl.putString(editor, body.appUrl)

        val user = profile ?: UserProfile.loadFromSettings()
        if (body.message != null) {
            infoMessage = body.message
        }

        // No pay system is selected while the list holds none with the user's paySystemId, or is
        // null.
        AppConfig.selectedPaySystem = body.ps?.firstOrNull { it.id == body.user?.paySystemId }
        // Cashback is supported only when both count and percent are present; either one missing
        // disables it.
        AppConfig.supportCashback = body.cashbackConfig?.count != null && body.cashbackConfig?.percent != null
        AppConfig.supportBlackmarket = AppConfig.selectedPaySystem?.secretCardEnabled ?: false
        AppConfig.hasAdButton = body.showVideoAdsButton ?: false
        AppConfig.supportCybersport = body.twitchConfig?.cybersportEnabled == true
        twitchChannel = body.twitchChannel
        AppConfig.cashbackConfig = body.cashbackConfig
        AppConfig.streamInit(body.twitchConfig, twitchIds)
        AppConfig.offerwallTipVideoId = body.tipConfig?.offerwallVideoId

        user.hasOffers = hasOffers(body)
        // The update prompt is suppressed once dismissed; a missing dismissal value counts as not
        // dismissed.
        user.needUpdate = updateAvailable && Preferences.updateDismissed.getSafeBoolean() != true

        dataChanged =  user.updateFromResponse(body)

        // The user is stored before withdrawalInit and before the pay-system check below, so the
        // stored copy may still hold the old psId.
        UserPreferences.user.putUser(user)
        AppConfig.withdrawalInit(user)

        // If the chosen pay system is absent from a non-null list, the selection is cleared to -1
        // with no minimum sum; a null list keeps it.
        if(user.paySystemList?.none { it.id == user.psId } == true) {
            user.psId = -1L
            user.minSumStr = null
        }

        // Profile fields and the update flags share one editor, so they are written together by a
        // single apply.
        user.saveToSettings(editor)
        editor.apply()

        // The profile is saved either way; the return value only reports whether
        // updateFromResponse saw a change.
        return if (dataChanged) user else null
    }

    /**
     * Offers exist only when a provider is named and that name is a key in the providers map.
     */
    private fun hasOffers(body: UserResponseDto) =
        body.offersProvider != null && body.providers?.containsKey(body.offersProvider) == true

    fun updateOfferManagerFromUserResponse(context: Activity?,
                                           manager: OfferProviderManager,
                                           response: UserResponseDto,
                                           onContentReadyListener: OfferProviderBaseController.ContentReadyListener?) {
        if (hasOffers(response)) {
            manager.setOfferProvider(response.offersProvider)
            // Throws if context, the stored user id or the referral code is null; callers must
            // have a logged-in user and an activity.
            manager.updateCredentials(context!!, response.providers, onContentReadyListener, Preferences.userId.getString()!!, UserPreferences.userRefCode.getString()!!)
            // The static flag keeps the Unity Ads lifecycle callback from being registered more
            // than once per process.
            if (!OfferProviderManager.unityCallbackRegistered) {
                val controller = manager.getProviderController(OfferProvider.UNITYADS)
                if (controller != null) {
                    (controller as UnityAdsController).let {
                        Free4GameApplication.getInstance()?.let { application ->
                            application.registerActivityLifecycleCallbacks(it.unityAdsActivityLifecycleCallback)
                        }
                        // The flag is set even when no application instance exists, so
                        // registration is not retried later.
                        OfferProviderManager.unityCallbackRegistered = true
                    }
                }
            }
            if (response.providers?.containsKey(OfferProvider.ADJOE.name) == true) {
                // A multiplier that fails to parse as a number becomes null rather than throwing.
                AppConfig.adjoeMultiplier = response.providers?.get(OfferProvider.ADJOE.name)?.get("multiplier")?.toDoubleOrNull()
            }
        } else {
            // Without a valid provider the manager is disabled instead of keeping earlier
            // credentials.
            manager.disabled = true
        }
    }

    fun processEvents(context: Activity?, user: UserProfile) {
        val eventListSize = user.eventList?.size ?: 0
        if (eventListSize > 0) {
            for (event in user.eventList!!) {
                val lang = Locale.getDefault().language
                Timber.tag(TAG).i("Locale is $lang")
                // -1 marks a missing referrer completion percent and is passed through to the
                // message formatting.
                val percent: Long = user.bonusConfig?.referrerCompletionPercent ?: -1L
                processEvents(
                    context,
                    event.type,
                    event.payment,
                    event.extra?.gameName ?: user.gameName,
                    user.gainedStr,
                    event.message,
                    percent)
            }
        }
    }

    fun processEvents(context: Activity?, eventType: Int, fullPayment: Long,
                      gameName: String?, gainedMoney: String?,
                      message: String?, completionPercent: Long) {
        // Payments arrive in hundredths; 1250 becomes 12.5.
        val payment = fullPayment / 100.0
        // A null context stops here; a window without focus is only reported, and the dialog is
        // still attempted.
        if (context == null || !context.hasWindowFocus()) {
            if (context == null) {
                reportEventErrorMetric("can't show event dialog cause: ", Throwable("context is null"))
                return
            } else if (!context.hasWindowFocus()) {
                reportEventErrorMetric("can't show event dialog cause: ", Throwable("window has no focus"))
            }
        }
        when (eventType) {
            1 -> {
                val paymentStr = shortCurrencyStr(payment, false)
                val successMessage = R.string.main_event_withdrawal_successful_message.asFormattedString(
                        paymentStr, gameName(), payment, shortCurrencyStr(1, false))
                showSuccessEventDialog(context, successMessage)
            }
            2 -> {
                val offerEventMessage = R.string.main_event_income_offer_completed_message.asFormattedString(
                        payment.fullCurrencyStr(), completionPercent)
                reportEventMetric("OFFER_COMPLETED_EVENT")
                showSuccessEventDialog(context, offerEventMessage)
            }
            3 -> {
                val refRegisteredMessage = R.string.main_event_income_new_referral_message.asFormattedString(
                        appName(), completionPercent)
                showSuccessEventDialog(context, refRegisteredMessage)
            }
            4 -> {
                val refPaymentMessage = R.string.main_event_income_account_invited_message.asFormattedString(
                        payment.fullCurrencyStr(), completionPercent)
                showSuccessEventDialog(context, refPaymentMessage)
            }
            6 -> {
                val failedMessageRes =
                    if (AppConfig.hasMultiserver)
                        R.string.main_event_withdrawal_failed_invalid_username_or_server_message
                    else
                        R.string.main_event_withdrawal_failed_invalid_username_message
                // Falls back from the event's game name to the stored one, then to the user-name
                // type label.
                val failedUser = gameName ?: UserPreferences.gameName.getString() ?: userNameType()
                val failedMessage = String.format(failedMessageRes.asString(),
                            fullCurrencyTextStr(),
                    failedUser,
                    gameName()
                )
                context.alert {
                    titleResource = R.string.main_event_attention_title
                    this.message = failedMessage
                    negativeButton(R.string.main_go_to_account_screen) {
                        context.startActivity(
                            Intent(context, LoginActivity::class.java))
                    }
                }.show()
            }
            7 -> {
                val failedTemporallyMessage = R.string.main_event_withdrawal_failed_temporally_disabled_message.asFormattedString(fullCurrencyStr())
                showAttentionEventDialog(context, failedTemporallyMessage)
            }
            8 -> {
                val banAccountMessage = R.string.main_event_ban_account_message.asFormattedString(
                    R.string.support_email.asFormattedString())
                // A ban is shown as a toast rather than a dialog, so it needs no user action.
                context.toast(banAccountMessage)
            }
            10 -> {
                val successMessage = R.string.main_event_withdrawal_code_successful_message.asFormattedString(
                    payment.fullCurrencyStr(true), shortCurrencyStr(1, false))
                showSuccessEventDialog(context, successMessage)
            }
            11 -> {
                val unavailableMessage = R.string.main_event_offers_unavailable_empty_username_message.asString()
                showAttentionEventDialog(context, unavailableMessage)
            }
            // Types 34, 36 and 100 show the server's own message text unchanged; unknown types
            // show nothing.
            34 -> {
                showSuccessEventDialog(context, message)
            }
            36 -> {
                showSuccessEventDialog(context, message)
            }
            100 -> {
                showAttentionEventDialog(context, message)
            }
        }
    }
}
