/*
 * Shows withdrawal events as a list. parseEvents turns a JSON array from the server into
 * WithdrawalEvent objects, sorts them with EventComparator and passes them to updateEvents.
 * updateEvents refills the shared static adapter while a screen exists, and otherwise keeps the
 * list in pendingEvents. setupViews builds a new adapter from pendingEvents, so events delivered
 * while no screen is shown appear when it opens.
 */
package me.ralronex.common.gui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.ralronex.common.R;
import me.ralronex.common.util.ServerClient;
import me.ralronex.common.util.WithdrawalEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsActivity extends Activity {
	
	private static final String TAG = EventsActivity.class.getName();
	/**
	 * Events received while no adapter exists; they seed the adapter built in setupViews.
	 */
	private static List pendingEvents = new ArrayList();
	private static boolean pendingReload = false;
	
	FrameLayout shareButton;
	private ListView listView;
	String pendingMessage;
	protected SharedPreferences preferences;
		
	/**
	 * Static so the static parse and update methods can reach the current screen; it is null
	 * whenever no screen is alive.
	 */
	static EventsAdapter adapter = null;

	private static Comparator comparator = new EventComparator();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		preferences = getSharedPreferences("conf", Context.MODE_PRIVATE);
		
		setupViews();
	}
	
	public static void parseEvents(JSONArray data) {
		// A null array leaves the list as it is; an array of zero items clears it.
		if (data != null) {
			List events = new ArrayList(data.length());
			for (int i = 0; i < data.length(); i++) {
				try {
					JSONObject item = data.getJSONObject(i);
					String account = item.getString("account");
					String eventData = null;
					// A JSON null withdrawalData is stored as null rather than as the text the
					// getter would return.
					if (!item.isNull("withdrawalData")) {
						eventData = item.getString("withdrawalData");
					}
					Integer payment = item.getInt("paymentInCurrency");
					Long time = item.getLong("processedTime");
					events.add(new WithdrawalEvent(account, eventData, payment, time));
				} catch (JSONException e) {
					// An item missing a required field, or holding a value of the wrong type, is
					// logged and skipped; the rest are still added.
					Log.d(TAG, "FOOBAR", e);
				}
			}
			
			if (!events.isEmpty())
				Collections.sort(events, comparator);
			
			updateEvents(events);
		}
	}

	public static void updateEvents(List events) {
		// With a screen present the adapter contents are replaced in place; a null list just
		// empties it.
		if (adapter != null) {
			adapter.clear();
			if (events != null) {
				for (Object e : events)
					adapter.add((WithdrawalEvent)e);
			}
			adapter.notifyDataSetChanged();
		} else {
			// Without a screen, this list replaces any earlier pending list.
			pendingEvents = events;
		}
	}
	
	private void setupViews() {
		setContentView(R.layout.events);
		
		listView = (ListView) this.findViewById(R.id.listView);
		
		shareButton = (FrameLayout) findViewById(R.id.share);
		shareButton.setOnClickListener(new ShareClickListener(this));
		
		String resourceString = getString(R.string.withdraw_events_empty);
		
		// A missing minSum shows as zero in the empty-list message.
		String minSum = String.format(getString(R.string.balance_format_big), 
				Double.valueOf(preferences.getString("minSum", "0.0")));
		
		// The empty message gets the minimum sum and the currency name as its two format
		// arguments.
		resourceString = String.format(resourceString
					, minSum, getString(R.string.game_currency));
		
		
		ServerClient.setLabelText(this, (TextView)findViewById(R.id.emptyMessage), resourceString);
		listView.setEmptyView(findViewById(R.id.emptyMessage));
		
		adapter = new EventsAdapter(this, this, pendingEvents);

		pendingReload = false;
		
		listView.setAdapter(adapter);
		Log.d(TAG, String.format("Is empty: %s", adapter.isEmpty()));
		
		listView.setOnItemClickListener(new EventItemClickListener(this));
			
		((Button)findViewById(R.id.copyBtn)).setOnClickListener(new CopyClickListener(this));
		((Button)findViewById(R.id.sendSMSBtn)).setOnClickListener(new SmsClickListener(this));
		((Button)findViewById(R.id.sendEmailBtn)).setOnClickListener(new EmailClickListener(this));
		((Button)findViewById(R.id.inviteCancelBtn)).setOnClickListener(new InviteCancelClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The static adapter holds this activity and its views; later updates wait in pendingEvents
		// for the next screen instead.
		adapter = null;
		super.onDestroy();
	}
	
}
