/*
 * Base for game fragments that forwards navigation and loading-dialog requests to the host
 * activity when it is a GameActivity. Under any other host, these calls do nothing. The
 * ad-threshold dialog calls are posted through doOnUi before they reach the activity.
 */
package me.ralronex.common.gui.fragments.game

import androidx.annotation.LayoutRes
import me.ralronex.common.R
import me.ralronex.common.gui.activities.GameActivity
import me.ralronex.common.gui.base.BaseOfferFragment
import me.ralronex.common.network.models.GameMissionDto
import me.ralronex.common.util.helpers.asString

open class BaseGameFragment(
    @LayoutRes
    resLayout: Int,
    title: String = R.string.ruby_tasks.asString(),
) : BaseOfferFragment(resLayout, title) {

    /**
     * This is null when the fragment has no activity or the host is not a GameActivity.
     */
    val gameActivity: GameActivity?
        get() = activity as? GameActivity

    protected fun navigateToGame(game: GameMissionDto) {
        gameActivity?.setPlayerFragment(game)
    }

    protected fun navigateToTop() {
        gameActivity?.setTopFragment()
    }

    override fun showAdThresholdDialog() {
        // If the fragment is detached when the block runs, requireActivity throws, whereas
        // gameActivity would just yield null.
        doOnUi {
            (requireActivity() as? GameActivity)?.showLoadingDialog()
        }
    }

    override fun dismissAdThresholdDialog() {
        doOnUi {
            (requireActivity() as? GameActivity)?.dismissLoadingDialog()
        }
    }
}
