/*
 * Builds the app's user-facing strings by loading string resources through asFormattedString or
 * asString and filling in currency wording, app and game names, the support email and values from
 * the user profile or a withdrawal. BString groups these as stateless functions. Most only pass
 * helper results through, while a few choose among resources by AppConfig flags, by a withdrawal
 * not-ready reason or by a lottery prize name. Amounts are marked bold in two styles: ** markers
 * in most texts and <b> tags in the payout text.
 */
package me.ralronex.common.config

import java.util.Locale

import me.ralronex.common.R
import me.ralronex.common.network.models.withdrawal.NotReadyReasonDto
import me.ralronex.common.network.models.withdrawal.WithdrawalDto
import me.ralronex.common.util.appName
import me.ralronex.common.util.helpers.asFormattedString
import me.ralronex.common.util.helpers.asString
import me.ralronex.common.util.buttonCurrencyTextStr
import me.ralronex.common.util.fullCurrencyStr
import me.ralronex.common.util.fullCurrencyTextStr
import me.ralronex.common.util.gameName
import me.ralronex.common.util.menuCurrencyTextStr
import me.ralronex.common.util.models.UserProfile
import me.ralronex.common.util.preferences.UserPreferences
import me.ralronex.common.util.shortCurrencyStr
import me.ralronex.common.util.supportEmail
import me.ralronex.common.util.userNameType

object BString {
        fun accountInfoEmailHintString() =
            asFormattedString(R.string.account_info_email_hint, userNameType())

        /**
         * The opening ** goes with the minimum sum and the closing ** with the full currency name,
         * so the marked span runs across both arguments.
         */
        fun infoTextWithdraw(minSumArgs: String) =
            asFormattedString(
                R.string.info_text_withdraw,
                "**$minSumArgs", "${fullCurrencyStr()}**"
            )

        fun didntGetCoinsTextString() =
            asFormattedString(R.string.didnt_get_coins_text, appName(), menuCurrencyTextStr())

        /**
         * Requires a non-null profile, because !! throws NullPointerException otherwise;
         * withdrawnTextString below has the same rule.
         */
        fun referralTextString(userProfile: UserProfile?) =
            asFormattedString(R.string.referral_text, menuCurrencyTextStr(), userProfile!!.gainedRefStr)

        fun withdrawnTextString(userProfile: UserProfile?) =
            asFormattedString(R.string.withdrawn_text, userProfile!!.gainedStr)

        /**
         * This when is used as an expression and has no else branch, so it compiles only while its
         * branches cover every NotReadyReasonDto value; a new reason needs its own branch here. IP
         * and account bans share the banned text with the support email.
         */
        fun getWithdrawErrorMessageString(reason: NotReadyReasonDto) = when (reason) {
                NotReadyReasonDto.IP_BANNED, NotReadyReasonDto.ACCOUNT_BANNED -> {
                        asFormattedString(R.string.main_event_banned_text, supportEmail())
                    }
                NotReadyReasonDto.GAME_NAME_BANNED -> {
                    // Same resource and support email as the other bans.
                    asFormattedString(R.string.main_event_banned_text, supportEmail())
                }
                NotReadyReasonDto.FRAUD_ALERT -> {
                    asFormattedString(R.string.main_event_device_not_supported_text, supportEmail())
                }
                NotReadyReasonDto.INVALID_PAYSYSTEM -> {
                    asString(R.string.game_uid_not_defined_exception)
                }
                NotReadyReasonDto.WITHDRAWAL_LIMIT_EXCEPTION -> {
                    asString(R.string.withdrawal_limit_exception)
                }
                // Delegates to eventGameUidNotDefinedString, which fills in the currency, the user
                // name type and the game name.
                NotReadyReasonDto.GAME_UID_NOT_DEFINED -> {
                    eventGameUidNotDefinedString()
                }
            }

        /**
         * Both the profile and minSumStr must be non-null, and minSumStr must be numeric. It is
         * parsed as a Double and truncated, so "150.75" shows as 150, while a non-numeric value
         * throws NumberFormatException.
         */
        fun withdrawEventsEmptyString(userProfile: UserProfile?) =
            asFormattedString(
                R.string.withdraw_events_empty,
                "**${userProfile!!.minSumStr!!.toDouble().toInt()}",
                "${shortCurrencyStr()}**"
            )

        /**
         * The result is uppercased with the device's default locale, so its casing follows that
         * locale's rules.
         */
        fun offersButtonTextString() =
            asFormattedString(R.string.offers_button_text, buttonCurrencyTextStr).uppercase(Locale.getDefault())

        fun adjoeWarningText(multiplier: Double) =
            asFormattedString(R.string.adjoe_warning_text, multiplier, fullCurrencyTextStr())

        /**
         * The cashback offer: the share of the currency returned for completing count tasks.
         */
        fun cashbackMainTitle(count: Long?, currency: String) =
            asFormattedString(R.string.cashback_main_title, count ?: 0L, currency)

        fun cashbackCounterText() =
            asFormattedString(R.string.cashback_counter_text, fullCurrencyTextStr())

        fun cashbackAllEarnedText(valueTotal: Double) =
            asFormattedString(R.string.cashback_all_earned_text, valueTotal, fullCurrencyTextStr())

        fun bonusCodeEnterLabelCommonString() =
            asFormattedString(R.string.bonus_code_enter_label_common, fullCurrencyTextStr())

        /**
         * Looks up the title and image pair for the prize name and keeps only the title,
         * discarding the image. The small, medium and big prizes share one title, and the map is
         * rebuilt on every call. An unknown name makes the lookup return null, so the !! throws.
         * Example: "JACKPOT" with payment 500 formats R.string.congratulations with 500 and
         * fullCurrencyStr(500, false).
         */
        fun prizeTypeString(lotteryPrizeName: String, payment: Int) =
            hashMapOf(
                "NO_PRIZE" to (R.string.dont_be_sad to R.drawable.chest_empty),
                "SMALL_PRIZE" to (R.string.congratulations to R.drawable.chest_some_money),
                "MEDIUM_PRIZE" to (R.string.congratulations to R.drawable.chest_some_money),
                "BIG_PRIZE" to (R.string.congratulations to R.drawable.chest_some_money),
                "JACKPOT" to (R.string.congratulations to R.drawable.chest_jack_pot)
            )[lotteryPrizeName]!!.let { (title, _) ->
                asFormattedString(
                    title,
                    payment,
                    fullCurrencyStr(payment, false)
                )
            }

        fun openChestAndGetMoneyString(jackpotPaymentValue: Long) =
            asFormattedString(
                R.string.open_chest_and_get_money,
                "**$jackpotPaymentValue",
                "${shortCurrencyStr()}**"
            )

        fun noBalanceForOpenString() =
            asFormattedString(R.string.no_balance_for_open, fullCurrencyStr())

        /**
         * The bonus goes through Long integer division by 100 before formatting, so 1550 becomes
         * 15 and the remainder is dropped.
         */
        fun shareTextString(refCode: String, referralInviteBonus: Long) =
            asFormattedString(
                R.string.share_text,
                refCode,
                fullCurrencyStr(referralInviteBonus.div(100).toInt(), true),
                AppConfig.googlePlayUrl
            )

        fun menuInviteLabelString() =
            asFormattedString(R.string.menu_invite_label, menuCurrencyTextStr())

        fun webViewPlayerIdTipString(playerId: String) =
            asFormattedString(R.string.web_view_player_id_tip, playerId)

        fun webViewRedeemCodeTipString(code: String) =
            asFormattedString(R.string.web_view_redeem_code_tip, code)

        fun eventGameUidNotDefinedString() =
            asFormattedString(
                R.string.main_event_withdrawal_failed_define_username_text, menuCurrencyTextStr(), userNameType(), gameName()
            )

        /**
         * The four onboarding reward texts pass fixed amounts, from 25_000 down to 3_000, through
         * shortCurrencyStr with false.
         */
        fun onbDiamondTaskRewardString() =
            asFormattedString(R.string.onb_diamond_task_reward, shortCurrencyStr(25_000, false))

        fun onbPlatinumTaskRewardString() =
            asFormattedString(R.string.onb_platinum_task_reward, shortCurrencyStr(12_500, false))

        fun onbRoyalTaskRewardString() =
            asFormattedString(R.string.onb_royal_task_reward, shortCurrencyStr(7_000, false))

        fun onbMagicTaskRewardString() =
            asFormattedString(R.string.onb_magic_task_reward, shortCurrencyStr(3_000, false))

        fun refcodeTipString() =
            asFormattedString(R.string.refcode_tip, fullCurrencyTextStr())

        /**
         * AppConfig.hasMultiserver picks the server variant of the resource while the arguments
         * stay the same, as in the two functions below.
         */
        fun saveUserDataString() =
            asFormattedString(
                if (AppConfig.hasMultiserver)
                    R.string.save_email_server
                else
                    R.string.save_email,
                userNameType()
            )

        fun userDataEditingString(userInput: String?) =
            asFormattedString(
                if (AppConfig.hasMultiserver) R.string.email_editing_message_multiserver
                else R.string.email_editing_message,
                userInput,
                fullCurrencyTextStr()
            )

        /**
         * The account shown falls back from the argument to the stored game name preference and
         * then to userNameType(). For example, a null argument with a stored name uses that stored
         * name.
         */
        fun eventInvalidAccountString(account: String? = null) =
            asFormattedString(
                if (AppConfig.hasMultiserver) R.string.main_event_invalid_username_multiserver_text
                else R.string.main_event_invalid_username_text,
                fullCurrencyTextStr(),
                account ?: UserPreferences.gameName.string ?: userNameType(),
                gameName()
            )

        /**
         * Returns null when no amount can be found or the pay system has no title. Otherwise it
         * fills the template with the amount, its short currency text, the pay system title and
         * the account, each wrapped in <b> tags.
         */
        fun redeemPayoutString(item: WithdrawalDto): String? {
            // Both templates receive the same four arguments; only the resource changes with
            // AppConfig.requireAccount.
            val accountMessageTemplate =
                if (AppConfig.requireAccount) {
                    R.string.redeem_payout
                } else {
                    R.string.redeem_payout_no_account
                }

            val account = item.account
            // Prefers the withdrawal's own amount and falls back to the pay system's minimum sum
            // converted to Int.
            val paymentInCurrency = item.paymentInCurrency ?: item.paySystem?.minPaymentSumInCurrency?.toInt()
            return paymentInCurrency?.let { paymentInCurrency ->
                val paymentStr = shortCurrencyStr(paymentInCurrency, false)
                item.paySystem?.title?.let { paySystemTitle ->
                    asFormattedString(
                        accountMessageTemplate,
                        "<b>$paymentInCurrency",
                        "$paymentStr</b>",
                        "<b>$paySystemTitle</b>",
                        "<b>$account</b>"
                    )
                }
            }
        }
    }
