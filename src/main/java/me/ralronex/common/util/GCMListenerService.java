/*
 * Handles incoming GCM push messages. A message with no data, or without a free4game_event key,
 * goes to c_2.a. Any other message may be passed to AppsFlyerLib as an event. The AppsFlyer key
 * and user id are read into static fields on the first such message and reused after that.
 */
package me.ralronex.common.util;

import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.gcm.GcmListenerService;
import com.pushwoosh.a.c_2;

public class GCMListenerService extends GcmListenerService {
    private final static String TAG = GCMListenerService.class.getName();

    /**
     * Has three states. Null means the key has not been checked yet. False means no AFKey was
     * configured, and the lookup is then never retried in this process.
     */
    private static Boolean appsFlyerReady = null;
    private static String appsFlyerKey = null;
    private static String userId = null;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        if (data == null || !data.containsKey("free4game_event")) {
            c_2.a(getApplicationContext(), data);
        } else {
            try {
                if (appsFlyerReady == null) {
                    appsFlyerKey = AppConfig.getValue(this, "AFKey");
                    appsFlyerReady = appsFlyerKey != null;
                    if (appsFlyerReady) {
                        userId = getSharedPreferences("conf", MODE_PRIVATE).getString("userId", null);
                    }
                }
                String eventId = data.getString("free4game_af_event");
                // Events are forwarded only when an AFKey exists and the message names an event;
                // otherwise the message is dropped.
                if (appsFlyerReady && eventId != null) {
                    String eventData = String.valueOf(data.getSerializable("free4game_af_event_data"));
                    Log.d(eventId, eventData);
                    AppsFlyerLib.c(appsFlyerKey);
                    AppsFlyerLib.b(userId);
                    AppsFlyerLib.a(getApplicationContext(), eventId, eventData);
                }
            } catch (Exception e) {
                Log.wtf(TAG, e);
            }
        }
    }


}
