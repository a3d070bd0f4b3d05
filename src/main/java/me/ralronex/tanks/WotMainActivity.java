/*
 * Main screen that opens WotLoginActivity for login. After the base purchase handling, it sends a
 * user notification for purchases of pay system type 9, with a ConfirmCallback that holds the
 * invoice uid.
 */
package me.ralronex.tanks;

import android.content.Intent;
import android.os.Bundle;

import me.ralronex.common.gui.MainActivity;
import me.ralronex.common.util.ServerClient;

public class WotMainActivity extends MainActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPurchaseFinished(int paySystemType, long goldAdded, String receipt, String response, final String invoiceUid)
    {
        super.onPurchaseFinished(paySystemType, goldAdded, receipt, response, invoiceUid);

        // Any other pay system type gets only the base handling.
        if (paySystemType==9) {

            ServerClient.notifyUser(getApplicationContext(), getString(R.string.mol_payment_title),
                    true, getString(R.string.mol_payment_text),
                    new ConfirmCallback(this, invoiceUid));

        }
    }

    @Override
    protected Intent createLoginIntent() {
        return new Intent(getApplicationContext(), WotLoginActivity.class);
    }
}
