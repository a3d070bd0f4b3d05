/*
 * Adds a tutorial dialog and a one-time video prompt to the account screen, both keyed to the
 * current pay system. showTipDialog builds a list of a title item, a separator and then the
 * tutorial points from a string array, and shows it as a dialog. For point 3, the wallet-code link
 * is formatted into the text and also used as the tap target. setPaySystem runs the base logic
 * first, then opens the pay system's tip video in a web view until a preference flag records that
 * it was shown.
 */
package me.ralronex.common.gui.fragments.account

import java.util.Locale
import me.ralronex.common.R
import me.ralronex.common.gui.util.views.tip.TipItem
import me.ralronex.common.gui.util.views.tip.TipSeparatorItem
import me.ralronex.common.gui.util.views.tip.TipTitleItem
import me.ralronex.common.gui.util.views.tip.mapTutorialPoints
import me.ralronex.common.gui.util.views.tip.showTipDialog
import me.ralronex.common.util.startWebviewActivity
import me.ralronex.common.util.helpers.asColor
import me.ralronex.common.util.helpers.asFormattedString
import me.ralronex.common.util.helpers.asString
import me.ralronex.common.util.preferences.UserPreferences

class AccountFragment : AccountBaseFragment() {
    override fun showTipDialog() {
        val ctx = requireContext()
        // The country is compared case-insensitively, so a region of "RU" matches; in every other
        // locale the title item gets a null videoUrl.
        val url =
            if (Locale.getDefault().country.equals("ru", ignoreCase = true)) {
                // Only reached for a "ru" country; a pay system with no meta or no tip video gives
                // no video.
                getCurrentPaySystem().meta?.youtubeTipVideo?.let {
                    R.string.main_youtube_video_url_mask.asFormattedString(it)
                }
            } else {
                null
            }
        val basedItems = mutableListOf<TipItem>(
            TipTitleItem(
                title = R.string.tutorial_title.asString(),
                showVideo = true,
                videoUrl = url,
            ),
            TipSeparatorItem(),
        )
        val tutItems =
            R.array.tutorial_points.mapTutorialPoints(
                context = ctx,
                imageTemplateId = "withdrawal_hint_",
                textMapper = { (index, str) ->
                    if (index == 3) {
                        // Point 3's text holds a format placeholder filled with the same link that
                        // urlMapper returns for index 3, so the shown text and the tap target
                        // agree.
                        String.format(
                            str,
                            "https://store.steampowered.com/account/redeemwalletcode",
                        )
                    } else {
                        str
                    }
                },
                urlMapper = {
                    when (it) {
                        3 -> "https://store.steampowered.com/account/redeemwalletcode"
                        6 -> "https://store.steampowered.com/about/"
                        else -> null
                    }
                },
            )
        // Appending after the base list keeps the dialog order as title, separator, then points.
        basedItems.addAll(tutItems)

        ctx.showTipDialog(
            items = basedItems,
            backgroundColor = R.color.backgroundMainColor.asColor(),
        )
    }

    override fun setPaySystem(id: Long) {
        super.setPaySystem(id)

        // Returning here skips only the video prompt, because super.setPaySystem has already run.
        val borderUrl = getCurrentPaySystem().meta?.youtubeTipVideo
            ?: return

        val youtubeVideoUrl = R.string.main_youtube_video_url_mask.asFormattedString(borderUrl)
        val isWatched = UserPreferences.isUserWatchSteamBlitzWithdrawInfo.getBoolean()
        // Using != true makes a null and a false stored value both count as unwatched. The flag is
        // shared by every pay system, so only the first selection that has a video opens it.
        if (isWatched != true) {
            startWebviewActivity(youtubeVideoUrl)
            UserPreferences.isUserWatchSteamBlitzWithdrawInfo.putBoolean(true)
        }
    }
}
