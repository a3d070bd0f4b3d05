/*
 * Receives a broadcast with a "referrer" extra and stores it under play_referrer in the private
 * conf preferences. It then asks ServerClient for install data, with a callback that holds the
 * referrer. reportCampaign sends a campaign report through a CampaignCallback.
 */
package me.ralronex.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    final void reportCampaign(Context ctx, String appKey, String userId) {
        ServerClient.sendCampaign(ctx, appKey, userId, new CampaignCallback(this));
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        Bundle extra = intent.getExtras();
        String referrer = extra.getString("referrer");
        Log.i(CampaignTrackingReceiver.class.getName(), "Referrer is: " + referrer);

        // The referrer is stored before the server request starts, and it is also passed to the
        // callback directly.
        SharedPreferences prefs = ctx.getSharedPreferences("conf", Context.MODE_PRIVATE);
        AppHelper.putString(prefs, "play_referrer", referrer);

        ServerClient.fetchInstallData(ctx, new ReferrerSaveCallback(this, ctx, referrer));
    }
}
