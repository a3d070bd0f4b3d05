/*
 * Application subclass that runs the Free4GameApplication startup and shutdown and logs an info
 * line at each one.
 */
package me.ralronex.tanks;

import android.util.Log;

import me.ralronex.common.gui.Free4GameApplication;

public class WalletApplication extends Free4GameApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(WalletApplication.class.getName(), "Application wot wallet started");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.i(WalletApplication.class.getName(), "Application wot wallet terminated");
    }
}
