/*
 * Fills each placed widget with the balance and cashback progress read from the stored profile and
 * preferences, and points three buttons at main-activity screens. onReceive hands every broadcast
 * to the base class first; for DATA_CHANGED it looks up all widget ids of this provider and calls
 * onUpdate itself. onUpdate builds fresh RemoteViews for each id, so no state lives in the
 * provider and every refresh reads the settings anew.
 */
package me.ralronex.common.gui.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews

import me.ralronex.common.R
import me.ralronex.common.gui.activities.MainActivity
import me.ralronex.common.util.fullCurrencyStr
import me.ralronex.common.util.helpers.asString
import me.ralronex.common.util.models.UserProfile
import me.ralronex.common.util.preferences.Preferences

/**
 * The home-screen widget: the user's balance and cashback progress as the app last knew them, with
 * ways into the chest, the payouts and the cashback screens. The app tells it that its data
 * changed with the DATA_CHANGED broadcast.
 */
class GldWidgetProvider : AppWidgetProvider() {
    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        if (intent.action == DATA_CHANGED) {
            val manager = AppWidgetManager.getInstance(context)
            // Ids of every instance of this provider that is placed; with none placed the array is
            // empty and nothing is updated.
            onUpdate(context, manager, manager.getAppWidgetIds(ComponentName(context, GldWidgetProvider::class.java)))
        }
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // views is built once per id, so the settings are read again for each widget.
        appWidgetIds.forEach { appWidgetManager.updateAppWidget(it, views(context)) }
    }

    private fun views(context: Context) = RemoteViews(context.packageName, R.layout.widget_layout).apply {
        val balance = UserProfile.loadFromSettings().balance
        setTextViewText(R.id.widget_balance_tv, asString(R.string.balance_text, "%.2f".format(balance), fullCurrencyStr(balance, false)))
        // getInt gives 0 for a counter never stored, which also falls to the not-started text;
        // with count 3 and total 10 the progress string gets 3 and 10.
        val count = Preferences.cashbackCount.getInt()
        val total = Preferences.cashbackTotalCount.getInt()
        // -1 in both counters means that cashback is not started.
        setTextViewText(
            R.id.widget_cashback_tv,
            if (total > 0) asString(R.string.widget_cashback_progress, count, total) else asString(R.string.widget_cashback_not_started)
        )
        // Each button has its own request code, so the three PendingIntents are never matched as
        // one and none overwrites another's extras.
        setOnClickPendingIntent(R.id.widget_chest_btn, open(context, 1, MainActivity.getChestIntent(context)))
        setOnClickPendingIntent(R.id.widget_payouts_btn, open(context, 2, MainActivity.getPayoutsIntent(context)))
        setOnClickPendingIntent(R.id.widget_cashback_btn, open(context, 3, MainActivity.getCashbackIntent(context)))
    }

    /**
     * FLAG_UPDATE_CURRENT puts this intent's extras into a matching existing PendingIntent;
     * FLAG_IMMUTABLE keeps the receiving side from changing them.
     */
    private fun open(context: Context, code: Int, intent: Intent) =
        PendingIntent.getActivity(context, code, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

    companion object {
        // Matched against the intent action in onReceive to trigger a refresh of all widgets.
        const val DATA_CHANGED = "gui.widget.DATA_CHANGED"
    }
}
