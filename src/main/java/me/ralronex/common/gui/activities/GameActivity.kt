/*
 * Hosts the game screens in one container. It starts with the main fragment and puts player and
 * top fragments on the back stack. It switches between a base toolbar and a player toolbar whose
 * content shows a score, a level counter or a finished state. Its public methods let callers
 * change fragments, fill the player toolbar, show or dismiss a loading dialog and cancel a game
 * over the network. When the back stack empties, the portrait lock and default toolbar are
 * restored, and back presses during play need confirmation.
 */
package me.ralronex.common.gui.activities

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import com.taishi.flipprogressdialog.FlipProgressDialog

import me.ralronex.common.R
import me.ralronex.common.gui.base.BaseActivity
import me.ralronex.common.gui.base.BaseFragment
import me.ralronex.common.gui.fragments.game.GameData
import me.ralronex.common.gui.fragments.game.main.GameMainFragment
import me.ralronex.common.gui.fragments.game.player.GamePlayerFragment
import me.ralronex.common.gui.fragments.game.top.GameTopFragment
import me.ralronex.common.gui.util.dialogs.alert
import me.ralronex.common.network.Network
import me.ralronex.common.network.gameCancel
import me.ralronex.common.network.models.GameLevel
import me.ralronex.common.network.models.GameMissionDto
import me.ralronex.common.util.helpers.reportEventMetric
import me.ralronex.common.util.helpers.asFormattedString
import me.ralronex.common.util.helpers.hide
import me.ralronex.common.util.helpers.show

class GameActivity : BaseActivity() {

    private var loadingDialog: FlipProgressDialog? = null

    /**
     * Looks only at the first fragment in the support fragment manager's list; an empty list or
     * any other fragment type gives false.
     */
    private val isGameInPlay: Boolean
        get() {
            return when (val fragment = supportFragmentManager.fragments.firstOrNull()) {
                is GamePlayerFragment -> fragment.isGameInPlay()
                else -> false
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game)
        setDefaultToolbar()

        initLoadingDialog()

        // On recreation the fragment manager restores the existing fragment, so adding the main
        // fragment again would place a duplicate in the container; it is not on the back stack, so
        // it stays as the base screen.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.game_container, GameMainFragment.create(), "GAME")
                .commit()
        }

        // An empty back stack means the main fragment is showing again, so this undoes the
        // portrait lock from setPlayerFragment and any player toolbar layout.
        supportFragmentManager.addOnBackStackChangedListener {
            if (supportFragmentManager.backStackEntryCount == 0) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                setDefaultToolbar()
            }
        }
    }

    /**
     * During play the back press is deferred to a dialog: the positive button calls the superclass
     * directly, skipping this check, and the cancel button leaves the game running.
     */
    override fun onBackPressed() {
        if (isGameInPlay) {
            alert {
                messageResource = R.string.game_player_exit_dialog_text
                positiveButton(R.string.game_player_exit_dialog_positive_button_text) {
                    super.onBackPressed()
                }
                cancelButton {}
            }.show()
            return
        }
        super.onBackPressed()
    }

    companion object {
        /**
         * The intent is built from the application context, which can start an activity only with
         * FLAG_ACTIVITY_NEW_TASK.
         */
        fun getGameIntent(context: Context): Intent =
            Intent(context.applicationContext, GameActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
    }

    /**
     * Built once per onCreate and reused by show and dismiss; it flips between the two images
     * around the Y axis from 0 to 180 degrees with duration 600, fading alpha between 0 and 1.
     */
    private fun initLoadingDialog() {
        val imageList = listOf(R.drawable.ic_game_loading_dialog, R.drawable.ic_game_loading_dialog_full)
        loadingDialog = FlipProgressDialog().apply {
            setImageList(imageList)
            setCanceledOnTouchOutside(false)
            dimAmount = 0.5f
            setBorderStroke(0)
            cornerRadius = 16
            setImageSize(200)
            imageMargin = 10
            orientation = "rotationY"
            duration = 600
            startAngle = 0.0f
            endAngle = 180.0f
            minAlpha = 0.0f
            maxAlpha = 1.0f
        }
    }

    /**
     * The isAdded check keeps a second show call from adding the dialog again while it is already
     * added; a null dialog is skipped.
     */
    fun showLoadingDialog() = doOnUi {
        if (loadingDialog != null && loadingDialog?.isAdded == false) {
            loadingDialog?.show(fragmentManager, "")
        }
    }

    fun dismissLoadingDialog() = doOnUi {
        loadingDialog?.dismiss()
    }

    /**
     * Clearing the action bar before setting it again drops the binding to whichever toolbar was
     * active before, then up navigation is enabled on the base toolbar.
     */
    private fun setDefaultToolbar() {
        findViewById<Toolbar>(R.id.game_player_toolbar).hide()
        findViewById<Toolbar>(R.id.game_base_toolbar).show()
        setSupportActionBar(null)
        setSupportActionBar(findViewById(R.id.game_base_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Resets the score view for a new level: the text starts at "0", and the bar's max becomes the
     * level's target score as an Int.
     */
    fun setGamePlayerScoreToolbar(level: GameLevel) {
        findViewById<Toolbar>(R.id.game_player_toolbar).setBackgroundResource(R.color.game_toolbar_background_color)
        val taskContainer = findViewById<ConstraintLayout>(R.id.game_player_score_toolbar_cl)
        initGamePlayerToolbarViews(taskContainer)
        val targetScore = level.score.toInt()

        findViewById<TextView>(R.id.game_player_score_toolbar_task_tv).text =
            asFormattedString(R.string.game_player_toolbar_score_text, targetScore)
        findViewById<TextView>(R.id.game_player_score_toolbar_score_tv).text = "0"
        findViewById<ProgressBar>(R.id.game_player_score_toolbar_score_pb).progress = 0
        findViewById<ProgressBar>(R.id.game_player_score_toolbar_score_pb).max = targetScore
    }

    /**
     * Progress is clamped to the bar's max, but the text shows the raw score; with max 100 and
     * changedScore 130, the bar is full and the text reads "130".
     */
    fun setGamePlayerToolbarScore(changedScore: Int) {
        val scoreProgressBar = findViewById<ProgressBar>(R.id.game_player_score_toolbar_score_pb)

        if (changedScore >= scoreProgressBar.max) scoreProgressBar.progress = scoreProgressBar.max
        else if (scoreProgressBar.max > changedScore) scoreProgressBar.progress = changedScore
        findViewById<TextView>(R.id.game_player_score_toolbar_score_tv).text = changedScore.toString()
    }

    /**
     * With userGamesCount 3 and gamesCountToSpecialReward 10, the counter text is formatted from 3
     * and 10, and the bar shows 3 of 10.
     */
    fun setGamePlayerLevelsToolbar(userGamesCount: Int) {
        findViewById<Toolbar>(R.id.game_player_toolbar).setBackgroundResource(R.color.game_toolbar_background_color)
        val taskContainer = findViewById<ConstraintLayout>(R.id.game_player_levels_toolbar_cl)
        initGamePlayerToolbarViews(taskContainer)
        val amountOfSpecialReward = GameData.amountOfSpecialReward
        val gamesCountToSpecialReward = GameData.gamesCountToSpecialReward

        findViewById<TextView>(R.id.game_toolbar_player_amount_reward_tv).text = amountOfSpecialReward.toString()
        findViewById<TextView>(R.id.game_toolbar_player_game_counter_tv).text =
            asFormattedString(
                R.string.game_player_toolbar_levels_counter_text, userGamesCount, gamesCountToSpecialReward
            )
        findViewById<ProgressBar>(R.id.game_player_levels_toolbar_levels_pb).progress = userGamesCount
        findViewById<ProgressBar>(R.id.game_player_levels_toolbar_levels_pb).max = gamesCountToSpecialReward
    }

    /**
     * Only the background colour and visible layout change; no text is filled in for this state.
     */
    fun setGamePlayerFinishedToolbar() {
        findViewById<Toolbar>(R.id.game_player_toolbar)
            .setBackgroundResource(R.color.game_player_toolbar_level_finished_background)
        val taskContainer = findViewById<ConstraintLayout>(R.id.game_player_finished_toolbar_cl)
        initGamePlayerToolbarViews(taskContainer)
    }

    /**
     * minus keeps the chosen layout from being hidden with the other two, and the base toolbar is
     * hidden as well. The action bar is cleared because the player toolbar is not used as one, and
     * its own back button goes through onBackPressed so the in-play confirmation still applies.
     */
    private fun initGamePlayerToolbarViews(viewToBeShown: ConstraintLayout) {
        listOf(
            findViewById<ConstraintLayout>(R.id.game_player_score_toolbar_cl),
            findViewById(R.id.game_player_levels_toolbar_cl),
            findViewById(R.id.game_player_finished_toolbar_cl)
        ).minus(viewToBeShown).plus(findViewById<Toolbar>(R.id.game_base_toolbar)).hide()
        listOf(findViewById<Toolbar>(R.id.game_player_toolbar), viewToBeShown).show()
        setSupportActionBar(null)
        findViewById<ImageView>(R.id.game_player_toolbar_back_btn).setOnClickListener { onBackPressed() }
    }

    /**
     * Passes gameId to Network.gameCancel inside doAsync; nothing here reads the result.
     */
    fun cancelGame(gameId: Int) = doAsync {
        Network.gameCancel(gameId)
    }

    /**
     * The portrait lock stays until the back-stack listener sees an empty stack.
     */
    fun setPlayerFragment(game: GameMissionDto) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        changeFragment(GamePlayerFragment.create(game.id), "GAME_PLAYER")
    }

    fun setTopFragment() {
        setDefaultToolbar()
        reportEventMetric("Open game top")
        changeFragment(GameTopFragment.create(), "GAME_TOP")
    }

    /**
     * The tag names the back-stack entry rather than the fragment, so back returns to the fragment
     * that was shown before.
     */
    private fun changeFragment(newFragment: BaseFragment, tag: String) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.game_container, newFragment)
            .addToBackStack(tag)
            .commit()
    }
}
