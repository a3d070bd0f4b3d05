/*
 * Shows a cashback screen that switches between three view states: a loading spinner, a
 * not-started panel with a start button, and an active panel with task progress and a take-bonus
 * button. Each time the fragment starts it requests the cashback state, and the response handler
 * picks either the not-started panel or the active panel. The start and take buttons send their
 * own requests, and a usable response body from either also ends in the active panel. Before
 * redrawing, every handler copies the total and current counts into Preferences and calls
 * updateWidget, so the widget shows the same numbers as the screen.
 */
package me.ralronex.common.gui.fragments

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import me.ralronex.common.R
import me.ralronex.common.config.AppConfig
import me.ralronex.common.config.BString
import me.ralronex.common.config.uifc.UIFlavorConfig
import me.ralronex.common.gui.base.BaseFragment
import me.ralronex.common.gui.util.dialogs.alert
import me.ralronex.common.gui.util.views.CashbackProgressbar
import me.ralronex.common.gui.widget.updateWidget
import me.ralronex.common.network.Network
import me.ralronex.common.network.cashbackStart
import me.ralronex.common.network.cashbackState
import me.ralronex.common.network.cashbackTake
import me.ralronex.common.network.models.CashbackResponseDto
import me.ralronex.common.util.fullCurrencyStr
import me.ralronex.common.util.helpers.asFormattedString
import me.ralronex.common.util.helpers.asString
import me.ralronex.common.util.helpers.hide
import me.ralronex.common.util.helpers.reportEventMetric
import me.ralronex.common.util.helpers.setDefaultSpannedText
import me.ralronex.common.util.helpers.show
import me.ralronex.common.util.preferences.Preferences
import me.ralronex.common.util.toast

import retrofit2.Response

class CashbackFragment : BaseFragment(R.layout.cashback, titleText = asString(R.string.main_menu_cashback_title)) {

    /**
     * Read once when the fragment is constructed and used in both the not-started title and the
     * active title.
     */
    var currencyText = fullCurrencyStr()

    companion object {
        const val TAG = "CASHBACK"
        fun create() = CashbackFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        reportEventMetric("Show Cashback")
        // Adds the cashback flavor configs to uifcs, which is held by BaseFragment.
        uifcs.addAll(UIFlavorConfig.cashbackUifc)
    }

    override fun initUI(view: View, savedInstanceState: Bundle?) {
        // Only the spinner is shown here, because the real content depends on the state request
        // sent from onStart.
        setupLoadingState()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, not just the first, so coming back to this screen reloads the
        // counts.
        loadCashbackState()
    }

    /**
     * Also used as the pull-to-refresh action set up in setupInitedState.
     */
    private fun loadCashbackState() {
        trySendRequest {
            doAsyncAndThenUi({
                Network.cashbackState()
            }, { response ->
                onCashbackStateResponse(response)
            })
        }
    }

    private fun startUsingCashback() {
        trySendRequest {
            doAsyncAndThenUi({
                Network.cashbackStart()
            }, { response ->
                onCashbackStartResponse(response)
            })
        }
    }

    private fun takeCashback() {
        trySendRequest {
            doAsyncAndThenUi({
                Network.cashbackTake()
            }, { response ->
                onCashbackTakeResponse(response)
            })
        }
    }

    private fun setupLoadingState() {
        requireView().findViewById<ConstraintLayout>(R.id.cashback_init_state_cl).hide()
        requireView().findViewById<ConstraintLayout>(R.id.cashback_start_state_cl).hide()
        requireView().findViewById<ProgressBar>(R.id.progress_bar).show()
        // Only setupInitedState turns pull-to-refresh back on, so it stays off in both the loading
        // state and the not-started state.
        requireView().findViewById<SwipeRefreshLayout>(R.id.cashback_swipe_refresh).isEnabled = false
    }

    private fun setupStartingState() {
        requireView().findViewById<ConstraintLayout>(R.id.cashback_init_state_cl).hide()
        requireView().findViewById<ConstraintLayout>(R.id.cashback_start_state_cl).show()
        requireView().findViewById<ProgressBar>(R.id.progress_bar).hide()

        requireView().findViewById<Button>(R.id.start_using_cashback_btn).isActivated = true
        requireView().findViewById<Button>(R.id.start_using_cashback_btn).text = asString(R.string.cashback_start_btn_text)

        // When cashbackConfig is null this title is left as the layout defines it.
        AppConfig.cashbackConfig?.let {
            val mainTitle = requireView().findViewById<TextView>(R.id.main_title_start_state_tv_text)
            val titleText = BString.cashbackMainTitle(it.count, currencyText)
            mainTitle.setDefaultSpannedText(titleText.uppercase())
        }

        requireView().findViewById<Button>(R.id.start_using_cashback_btn)
                .setOnClickListener {
                    startUsingCashback()
                }
    }

    private fun setupInitedState(dto: CashbackResponseDto) {
        requireView().findViewById<ConstraintLayout>(R.id.cashback_init_state_cl).show()
        requireView().findViewById<SwipeRefreshLayout>(R.id.cashback_swipe_refresh).show()
        requireView().findViewById<SwipeRefreshLayout>(R.id.cashback_swipe_refresh).isEnabled = true
        requireView().findViewById<SwipeRefreshLayout>(R.id.cashback_swipe_refresh).isRefreshing = false
        requireView().findViewById<ConstraintLayout>(R.id.cashback_start_state_cl).hide()
        requireView().findViewById<ProgressBar>(R.id.progress_bar).hide()

        val mainTitleTv = requireView().findViewById<TextView>(R.id.main_title_tv_text)
        // The total is passed as a Long here, matching the count from cashbackConfig that the
        // not-started title uses.
        val titleText = BString.cashbackMainTitle(dto.totalCount.toLong(), currencyText)
        mainTitleTv.setDefaultSpannedText(titleText.uppercase())

        requireView().findViewById<TextView>(R.id.tasks_counter_tv).text = dto.count.toString()
        requireView().findViewById<TextView>(R.id.tasks_counter_tv_text).text = asString(R.string.cashback_completed_tasks_text)
        // The lambda resets the screen to loading and shows an internal-error toast; when
        // CashbackProgressbar calls it is up to that view.
        requireView().findViewById<CashbackProgressbar>(R.id.tasks_counter_pb)
                .setMinMax(0, dto.totalCount) {
                    setupLoadingState()
                    toast(R.string.main_internal_error_message)
                }
        requireView().findViewById<CashbackProgressbar>(R.id.tasks_counter_pb).setProgress(dto.count) {}
        // Enabled once the task count reaches the total: with a total of 10, a count of 10 enables
        // the icon and a count of 9 does not.
        requireView().findViewById<ImageView>(R.id.percent_iv).isEnabled = dto.count >= dto.totalCount

        requireView().findViewById<SwipeRefreshLayout>(R.id.cashback_swipe_refresh)
                .setOnRefreshListener {
                    loadCashbackState()
                }
        // Formats with one decimal using the default locale, so 12.345 shows as "12.3", or "12,3"
        // in locales that use a comma.
        requireView().findViewById<TextView>(R.id.cashback_counter_tv).text = String.format("%.1f", dto.value)
        requireView().findViewById<TextView>(R.id.cashback_counter_tv_text)
                .text = BString.cashbackCounterText()
        requireView().findViewById<TextView>(R.id.total_earned_counter_tv).text =
                BString.cashbackAllEarnedText(dto.valueTotal)

        requireView().findViewById<Button>(R.id.take_bonus_btn).text = asString(R.string.cashback_get_btn_text)
        requireView().findViewById<Button>(R.id.take_bonus_btn).isActivated = dto.count >= dto.totalCount
        // The listener captures this dto, so it decides from the counts of the last response that
        // redrew the panel. Each redraw replaces the listener.
        requireView().findViewById<Button>(R.id.take_bonus_btn)
                .setOnClickListener {
                    if (dto.count >= dto.totalCount) {
                        takeCashback()
                    } else {
                        alert {
                            // Tells the user how many tasks are needed before the bonus can be
                            // taken.
                            message = asFormattedString(R.string.cashback_not_ready_error_text, dto.totalCount)
                            okButton {}
                        }.show()
                    }
                }
    }

    private fun onCashbackStateResponse(response: Response<CashbackResponseDto>?) {
        // The not-started check only runs for a non-null response. A null response goes to
        // checkedBody in the else branch.
        if (response != null && Network.cashbackIsNotStarted(response)) {
            // Storing -1 in both counts records the not-started state for the widget.
            Preferences.cashbackTotalCount.putInt(-1)
            Preferences.cashbackCount.putInt(-1)
            updateWidget(this)
            setupStartingState()
        } else {
            // If checkedBody returns null, nothing is redrawn, so the screen keeps its current
            // state, for example the loading spinner.
            val dto = Network.checkedBody(response, requireActivity())
            if (dto != null) {
                Preferences.cashbackTotalCount.putInt(dto.totalCount)
                Preferences.cashbackCount.putInt(dto.count)
                updateWidget(this)
                setupInitedState(dto)
            }
        }
    }

    private fun onCashbackStartResponse(response: Response<CashbackResponseDto>?) {
        val dto = Network.checkedBody(response, requireActivity())
        dto?.let {
            // The metric is reported only when the start request returns a usable body.
            reportEventMetric("cashback_started")

            Preferences.cashbackTotalCount.putInt(dto.totalCount)
            Preferences.cashbackCount.putInt(dto.count)
            updateWidget(this)

            setupInitedState(it)
        }
    }

    /**
     * After taking the bonus, the panel is redrawn with the counts the server returns rather than
     * reset on the client.
     */
    private fun onCashbackTakeResponse(response: Response<CashbackResponseDto>?) {
        val dto = Network.checkedBody(response, requireActivity())
        dto?.let {
            Preferences.cashbackTotalCount.putInt(dto.totalCount)
            Preferences.cashbackCount.putInt(dto.count)
            updateWidget(this)
            setupInitedState(dto)
        }
    }
}
