/*
 * Adds a game uid field and a pay system spinner to the login screen. onResume rebuilds the pay
 * system list from the JSON stored under "ps" and selects the stored paysystem_id. showPaySystem
 * compares the stored balance with the price to decide which of the pay, top-up and status views
 * appear. getEmailValue builds a confirmation text only when something changed. submitGameName
 * posts the name, uid and selected pay system id.
 */
package me.ralronex.tanks;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.ralronex.common.gui.LoginActivity;
import me.ralronex.common.gui.paysystem.PaySystem;
import me.ralronex.common.gui.paysystem.PaySystemAdapter;
import me.ralronex.common.util.AppHelper;
import me.ralronex.common.util.ServerClient;

import org.json.JSONException;

public class WotLoginActivity extends LoginActivity {

    private static final String TAG2 = WotLoginActivity.class.getName();

    protected EditText gameUidInput;
    private Spinner paySystemSpinner;
    private TextView priceText;
    private Button payButton;
    private Button topUpButton;
    private TextView statusText;

    /**
     * Raw collections of PaySystem objects. paySystems is in list order and paySystemsById is
     * keyed by id; loadPaySystems replaces both.
     */
    List paySystems = new ArrayList();
    Map paySystemsById = new HashMap();
    /**
     * Id of the pay system shown in the spinner. It is set by showPaySystem, sent with the game
     * settings, and compared with the stored paysystem_id to detect a change.
     */
    int selectedPaySystemId = 0;

    @Override
    protected void bindViews(View v)
    {
        super.bindViews(v);

        Log.i(TAG2, "PSS: "+ preferences.getString("ps", "[]"));

        View campaign = findViewById(R.id.baseLayout);
        if (campaign != null) {
            campaign.setOnClickListener(new ViewClickListener(this));
        }

        String uid = preferences.getString("game_uid", "");

        gameUidInput = (EditText)v.findViewById(R.id.gameUidInput);
        gameUidInput.setText(preferences.getString("game_uid", uid));

        priceText = (TextView)v.findViewById(R.id.priceLabel);
        statusText = (TextView)v.findViewById(R.id.statusText);
        payButton = (Button)v.findViewById(R.id.pay);
        topUpButton = (Button)v.findViewById(R.id.topup);
        payButton.setOnClickListener(new PayClickListener(this));

        paySystemSpinner = (Spinner) v.findViewById(R.id.paySystemSelect);
        paySystemSpinner.setOnItemSelectedListener(new PaySystemSelectListener(this));

    }

    /**
     * If the stored JSON fails to parse, paySystems keeps its previous contents, and the map and
     * adapter are rebuilt from those. Each entry gets its list index as position, which
     * showPaySystem passes to setSelection.
     */
    private void loadPaySystems() {
        String pssJson = preferences.getString("ps","[]");
        try {
            paySystems = PaySystem.parseList(pssJson);
        } catch (JSONException e) {
            Log.e(TAG2, "ERROR AT PARSE PaySystems: "+e);
        }
        // If two entries share an id, the map keeps the later one.
        paySystemsById = new HashMap();
        int i = 0;
        for (PaySystem mps : (List<PaySystem>)paySystems) {
            mps.position = i++;
            paySystemsById.put(mps.id, mps);
        }

        // The adapter is created once. Later calls refill it in place.
        if (paySystemSpinner.getAdapter()==null) {
            PaySystemAdapter adapter = new PaySystemAdapter(this, paySystems);
            paySystemSpinner.setAdapter(adapter);
        }
        else {
            PaySystemAdapter adapter = (PaySystemAdapter)paySystemSpinner.getAdapter();
            adapter.clear();
            for (PaySystem m : (List<PaySystem>)paySystems)
                adapter.add(m);
            adapter.notifyDataSetChanged();
        }
    }

    private void showPaySystem(PaySystem ps) {
        paySystemSpinner.setSelection(ps.position);
        selectedPaySystemId = ps.id;

        final double price = ps.price;
        String cur_gold = preferences.getString("balance", "0");
        // A missing or unparsable balance counts as 0.
        double doubleGold = 0;
        try {
            doubleGold = Double.parseDouble(cur_gold);
        } catch (NumberFormatException e) { }

        // Example: with price 100 and balance 40, only the top-up button shows, labelled 60. With
        // a balance of 100 or more, only the pay button shows. An unavailable pay system hides
        // both buttons and shows the status text.
        payButton.setVisibility(ps.available ? ( doubleGold >= price ? View.VISIBLE : View.GONE ) : View.GONE);
        topUpButton.setVisibility(ps.available ? ( doubleGold >= price ? View.GONE : View.VISIBLE ) : View.GONE);
        statusText.setVisibility(ps.available ? View.GONE : View.VISIBLE);

        // Status 8 selects the waiting-for-payment text, and any other status selects the
        // cancelled text.
        if (ps.status == 8) {
            statusText.setText(getString(R.string.invoice_waiting_for_payment));
        } else {
            statusText.setText(getString(R.string.invoice_cancelled));
        }
        payButton.setText(getString(R.string.buy_for_gold, ps.price));
        topUpButton.setText(getString(R.string.top_up_for_gold, Math.round(Math.max(0, price-doubleGold))));
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.i(TAG2, "PSS: "+ preferences.getString("ps","[]"));

        loadPaySystems();

        // With no pay systems, nothing is selected and selectedPaySystemId keeps its earlier
        // value.
        if (!paySystemsById.isEmpty()) {
            // A stored id with no matching entry falls back to the first pay system.
            int pid = preferences.getInt("paysystem_id", 9);
            Log.i(TAG2, "PAY SYSTEM IS " + pid);
            if (paySystemsById.get(pid) != null) {
                Log.i(TAG2, "PAY SYSTEM IS " + paySystemsById.get(pid));
                showPaySystem((PaySystem) paySystemsById.get(pid));
            }
            else {
                showPaySystem((PaySystem)paySystems.get(0));
            }
        }


    }

    /**
     * Returns the confirmation text. It returns null after showing an alert when the uid field is
     * empty, or when name, uid and pay system all match the stored values.
     */
    @Override
    protected String getEmailValue() {
        String gname = preferences.getString("game_name", "");
        String guid = preferences.getString("game_uid", "");
        int ps_id = preferences.getInt("paysystem_id", 9);
        if (AppHelper.isEmpty(gameUidInput.getText().toString())) {
            //alert of empty
            AppHelper.showAlert(this, getString(R.string.fill_wot_uid), false);
            return null;
        }
        if (!emailField.getText().toString().equals(gname) || !gameUidInput.getText().toString().equals(guid) || selectedPaySystemId!=ps_id) {

            // With no pay systems stored, none is named.
            PaySystem paySystem = (PaySystem) paySystemsById.get(selectedPaySystemId);
            return getString(R.string.confirm_paysystem, emailField.getText().toString(),
                    paySystem != null ? paySystem.name : "");
        } else {
            //alert nothing to Save
            AppHelper.showAlert(this, getString(R.string.confirm_nothing_to_save), false);
            return null;
        }
    }

    @Override
    protected String getUserName() {
        return preferences.getString("game_name", null);
    }

    @Override
    protected void submitGameName(String gname) {
        AppHelper.showProgress(this);
        String guid = gameUidInput.getText().toString();
        Map params = new HashMap();
        params.put("gname", gname);
        params.put("guid", guid);
        params.put("paysystem", selectedPaySystemId);
        ServerClient.postGameSettings(this, preferences, params, new PaymentCallback(this, guid));

    }

}
