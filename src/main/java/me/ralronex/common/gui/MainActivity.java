/*
 * Runs the app's main screen as an ActivityGroup that hosts child activities inside its own
 * layout. onCreate sets up analytics, the session provider and push handling, then either opens
 * the auth screen or processes launch data: a referral code from the launch URI, otherwise account
 * loading. Children are started through the LocalActivityManager, their windows wrapped in a
 * captioned panel inside panelContent, and their tags kept in openChildTags so back presses reach
 * the current child. Lifecycle callbacks pair resume/pause of the session provider and push
 * registration. resumeAuthFlow uses the loggedIn and sessionExpired flags to decide between
 * starting a session and re-initialising the account.
 */
package me.ralronex.common.gui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import me.ralronex.common.R;
import me.ralronex.common.providers.SessionProvider;
import me.ralronex.common.util.AppConfig;
import me.ralronex.common.util.AppHelper;
import me.ralronex.common.util.PushManager;
import me.ralronex.common.util.ResultCallback;
import me.ralronex.common.util.ServerClient;

/**
 * Also receives video-offer results through the three a(...) callbacks below, which either start
 * an engagement intent or show a toast or error.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class MainActivity extends ActivityGroup implements com.sponsorpay.publisher.mbe.v {
    public static final String TAG = MainActivity.class.getName();
    /**
     * Points at the most recently created activity; onCreate overwrites it each time.
     */
    public static MainActivity instance = null;

    private static boolean firstLaunch = true;
    private static boolean appsFlyerEnabled = false;
    /**
     * Doubles as a run-once guard: the config is read only while this is null. Once a key is
     * found, SDK setup runs once per process. With no key configured it stays null and the lookup
     * repeats on every onCreate.
     */
    private static String appsFlyerKey = null;

    FrameLayout panelContent;
    View menuPanel;
    /**
     * Taken from the launching intent's data in onCreate and read by processLaunchData.
     */
    private Uri launchUri;
    Button offersButton;
    ImageButton videoOffersButton;

    View eventsSeparator;
    boolean eventsMenuVisible;

    RelativeLayout notifyPanel;
    private ProgressBar loadingBar;
    private View blankView;

    String accountToken;
    String accountId;

    SwipeRefreshLayout swipeRefresh;

    protected SharedPreferences prefs;

    protected MenuItem inviteMenu;
    protected MenuItem accountMenu;
    protected MenuItem logoutMenu;
    protected MenuItem eventsMenu;
    protected Typeface iconTypeface;

    protected PushManager pushManager;

    LocalActivityManager activityManager;
    /**
     * Tags of the child activities that are open. While it is non-empty, onBackPressed forwards to
     * the current child instead of closing this activity.
     */
    HashSet openChildTags;
    String pendingTag;

    /**
     * Gates submitRefCode (skipped once true) and makes resumeAuthFlow start a session and reload
     * user info.
     */
    boolean loggedIn = false;
    boolean needsUserName = false;
    /**
     * Set by handleAuthError. While loggedIn is false, it makes resumeAuthFlow call initAccount
     * again.
     */
    boolean sessionExpired = false;
    /**
     * updateBalanceViews draws nothing while this is true or balanceUpdated is false, so both must
     * change before the balance appears.
     */
    boolean balanceReady = true;
    boolean balanceUpdated = false;
    /**
     * The notify panel is made visible in updateBalanceViews only when this is true and
     * notifyShown is false.
     */
    boolean notifyPending = false;
    boolean notifyShown = false;
    boolean bannerShown = false;
    String pendingEvent = null;
    /**
     * True only when the inflated main layout has a portrait_marker view. In that case the menu
     * panel hides when a child opens and reappears when it finishes.
     */
    boolean portraitLayout = false;
    MenuItem activeMenuItem = null;
    private boolean pendingUpdate = false;
    /**
     * The system short animation time in milliseconds, used for every fade in and out here.
     */
    private int animDuration;

    String facebookId = null;
    com.facebook.a.a_2 facebookLogger = null;

    SessionProvider sessionProvider;

    /**
     * These are shown as text on the menu items and are never parsed.
     */
    String referralCount = "";
    String withdrawnAmount = "";
    /**
     * Both are parsed with Double.valueOf in updateBalanceViews, so they must hold numbers by
     * then; the empty default would throw NumberFormatException.
     */
    protected String totalSum = "";
    protected String balance = "";
    /**
     * Created when the activity is constructed on the main thread, so everything posted to it runs
     * on the UI thread.
     */
    final Handler uiHandler = new Handler();
    Runnable refreshTask = new RefreshTask(this);
    Runnable pollTask = new PollTask(this);
    final ResultCallback authCallback = new AuthResultCallback(this);

    /**
     * Starts with a blank layout and no sensor rotation until setupViews swaps in main_layout.
     * When no login is stored, it launches the auth screen with request code 10 and an "auto"
     * extra, and onActivityResult continues from there. Otherwise it goes straight to
     * processLaunchData.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        setContentView(R.layout.fragment_blank);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        // Private "conf" preferences, shared with getUserName, ServerClient requests and
        // handleAuthError.
        prefs = getSharedPreferences("conf", Context.MODE_PRIVATE);

        if (appsFlyerKey == null) {
            appsFlyerKey = AppConfig.getConfig(this, "AFKey");
            appsFlyerEnabled = appsFlyerKey != null;
            if (appsFlyerEnabled) {
                AppsFlyerLib.c(appsFlyerKey);
                AppsFlyerLib.a(AppConfig.getConfigBoolean(this, "useDeviceLogin", false));
                // Passes the stored userId, which may be null before the first login.
                AppsFlyerLib.b(prefs.getString("userId", null));
                AppsFlyerLib.a((Context) this);
            }
        }

        Intent intent = getIntent();
        if (intent != null) {
            launchUri = intent.getData();
        }

        instance = this;

        sessionProvider = new SessionProvider(this);
        sessionProvider.setCallback(new AuthCallback2(this));

        pushManager = PushManager.getInstance(this);

        // Reported only when AppsFlyer was configured, so the push check is skipped otherwise.
        if (appsFlyerEnabled && pushManager.isPushLaunch((Context) this)) {
            AppsFlyerLib.a((Context) this, "af_opened_from_push_notification", (Map) null);
        }

        notifyShown = false;

        activityManager = getLocalActivityManager();
        openChildTags = new HashSet();

        animDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        com.flurry.android.a_2.a(this, AppConfig.getConfig(this, "flurryApiKey"));

        iconTypeface = Typeface.createFromAsset(getAssets(), "fonts/Entypo.ttf");

        if (!ServerClient.isLoggedIn(this)) {
            Intent authIntent = createAuthIntent();
            authIntent.putExtra("auto", true);
            startActivityForResult(authIntent, 10);
        } else {
            processLaunchData();
        }
    }

    /**
     * Overridable so that a subclass can point the auth flow, including its relaunch in
     * onActivityResult and handleAuthError, at a different activity.
     */
    protected Intent createAuthIntent() {
        return new Intent(getApplicationContext(), AuthActivity.class);
    }

    protected Intent createLoginIntent() {
        return new Intent(getApplicationContext(), LoginActivity.class);
    }

    /**
     * Replaces the content view, so every view field below refers to main_layout from here on. The
     * offers buttons and events menu are optional and guarded by null checks. The invite, account
     * and logout items, the swipe layout and the refresh and help buttons must exist, or the call
     * will fail with a NullPointerException.
     */
    protected void setupViews() {
        setContentView(R.layout.main_layout);

        panelContent = (FrameLayout) findViewById(R.id.fr_panel_content);
        menuPanel = findViewById(R.id.fr_panel_menu);
        loadingBar = (ProgressBar) findViewById(R.id.progressBar);

        blankView = LayoutInflater.from(this).inflate(R.layout.fragment_blank, panelContent, false);

        if (findViewById(R.id.portrait_marker) != null) {
            portraitLayout = true;
        }

        notifyPanel = (RelativeLayout) findViewById(R.id.notify);
        TextView close = (TextView) findViewById(R.id.notifyCloseButton);
        close.setTypeface(iconTypeface);
        close.setOnClickListener(new NotifyCloseClickListener(this));

        notifyPanel.setOnClickListener(new NotifyClickListener(this));

        offersButton = (Button) findViewById(R.id.OffersButton);
        if (offersButton != null) {
            // Both offer buttons start disabled; nothing in this method enables them.
            offersButton.setEnabled(false);
            offersButton.setOnClickListener(new OffersClickListener(this));
        }

        videoOffersButton = (ImageButton) findViewById(R.id.VideoOffersButton);
        if (videoOffersButton != null) {
            videoOffersButton.setEnabled(false);
            videoOffersButton.setOnClickListener(new VideoOffersClickListener(this));
        }

        eventsMenu = (MenuItem) findViewById(R.id.eventsMenu);
        if (eventsMenu != null) {
            eventsMenuVisible = AppConfig.getConfigBoolean(this, "eventsMenuVisible", true);
            eventsSeparator = findViewById(R.id.eventsSeparator);
            eventsMenu.setVisibility(eventsMenuVisible ? View.VISIBLE : View.GONE);
            // eventsSeparator is expected whenever eventsMenu exists, because it is used without a
            // null check.
            eventsSeparator.setVisibility(eventsMenuVisible ? View.VISIBLE : View.GONE);
            eventsMenu.setOnClickListener(new EventsClickListener(this));
        }

        inviteMenu = (MenuItem) findViewById(R.id.inviteMenu);
        inviteMenu.setOnClickListener(new InviteClickListener(this));

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        // 0 is SwipeRefreshLayout.LARGE.
        swipeRefresh.setSize(0);
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.highlightActiveColor);
        // Places the spinner at half the top panel's height for both start and end. For example, a
        // 96 px panel gives 48 and 48.
        int offset = (int)(getResources().getDimensionPixelSize(R.dimen.topPanelSize)/2);
        swipeRefresh.setProgressViewOffset(true,offset,offset);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshListener(this));

        ImageButton refreshButton = (ImageButton) findViewById(R.id.refreshButton);
        refreshButton.setOnClickListener(new RefreshClickListener(this));

        ImageButton helpButton = (ImageButton) findViewById(R.id.helpButton);
        helpButton.setOnClickListener(new HelpClickListener2(this));

        View logoLayout = findViewById(R.id.logo);
        logoLayout.setOnClickListener(new LogoClickListener(this));

        accountMenu = (MenuItem) findViewById(R.id.accountMenu);
        accountMenu.setOnClickListener(new AccountClickListener(this));

        logoutMenu = (MenuItem) findViewById(R.id.logoutMenu);
        logoutMenu.setOnClickListener(new LogoutClickListener(this));

        getUserName();
    }

    private void initAccount() {
        AppHelper.loadAccount(this, new AccountLoadCallback(this));
    }

    /**
     * Request 1 expects a "refCode" extra on RESULT_OK, which RefCodeEnterActivity supplies; any
     * other result submits a null code. For request 10, OK continues launch processing and a
     * cancel closes the app. Any other result relaunches auth without the "auto" extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, String.format("onResult request %d result %d and data %s", requestCode,
                resultCode, data));
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                submitRefCode(null, data.getStringExtra("refCode"));
            } else {
                submitRefCode(null, null);
            }
        } else if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                processLaunchData();
            } else if (resultCode == RESULT_CANCELED) {
                finish();
            } else {
                // This could happen
                Log.d(TAG, "Recreating AuthActivity cause of bad result");
                startActivityForResult(createAuthIntent(), 10);
            }
        }
    }

    /**
     * With no URI it loads the account. Otherwise it submits the URI's "ref" query parameter,
     * which is null when absent, with no game name. When already logged in, submitRefCode does
     * nothing, so that branch has no effect.
     */
    private void processLaunchData() {
        if (launchUri == null) {
            Log.i(TAG, "uri is NULL");
            initAccount();
        } else {
            Log.i(TAG, "uri " + launchUri.toString());
            submitRefCode(null, launchUri.getQueryParameter("ref"));
        }
    }

    /**
     * Shows one child at a time: the current child is torn down first, and removeChildView drops
     * its tag. The new child's window is started under taskTag and wrapped in panel_layout, with
     * the tag shown as the caption.
     */
    private void startChildActivity(Intent intent, String taskTag) {
        intent.putExtra("TaskTag", taskTag);
        intent.putExtra("TaskLayoutType", "panel");
        if (activityManager.getCurrentActivity() != null) {
            removeChildView(activityManager.getCurrentActivity(), false);
        }
        Log.i(TAG, "Child starts: " + taskTag);
        LayoutInflater inflater = getLayoutInflater();
        View panelLayout = inflater.inflate(R.layout.panel_layout, null);
        FrameLayout contentView = (FrameLayout) panelLayout.findViewById(R.id.panelContent);
        TextView captionView = (TextView) panelLayout.findViewById(R.id.panelCaption);
        captionView.setText(taskTag);
        Window window = activityManager.startActivity(taskTag, intent);
        View v = window.getDecorView();
        // A View may have only one parent. The decor view of a reused child window may still be
        // attached, and addView would throw IllegalStateException.
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }
        contentView.addView(v);

        panelContent.addView(panelLayout);

        if (AppConfig.sdkVersion >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            // Starts fully transparent and fades in over animDuration. Below API 12 the panel
            // simply appears.
            contentView.setAlpha(0);
            contentView.animate().alpha(1.0f).setDuration(animDuration).setListener(null);
        }

        if (portraitLayout) {
            showPanel(false);
        }
        openChildTags.add(taskTag);
        // Lets the LocalActivityManager resume the child that is now current.
        activityManager.dispatchResume();
    }

    /**
     * Defers the start to the next pass of the UI thread's message loop through
     * ChildStartRunnable, rather than starting the child inside the caller's current callback.
     */
    final void postChildStart(final Intent intent, final String taskTag) {
        uiHandler.post(new ChildStartRunnable(this, intent, taskTag));
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "OnBack with stack");
        Activity current = activityManager.getCurrentActivity();
        // A current activity alone is not enough; a child is only treated as open while its tag is
        // still recorded.
        if(openChildTags.isEmpty()==false && current!=null) {
            current.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * On API 12 and up it fades the menu panel in or out over animDuration, and PanelHideListener
     * is attached to the end of the fade-out. On older APIs it toggles visibility at once.
     * menuPanel must already be set by setupViews.
     */
    private void showPanel(boolean show) {
        if (AppConfig.sdkVersion >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            if (show) {
                menuPanel.setAlpha(0);
                menuPanel.setVisibility(View.VISIBLE);
                menuPanel.animate().alpha(1.0f).setDuration(animDuration).setListener(null);
            } else {
                menuPanel.setAlpha(1.0f);
                menuPanel.animate().alpha(0).setDuration(animDuration).setListener(new PanelHideListener(this));
            }
        } else {
            if (show) {
                menuPanel.setVisibility(View.VISIBLE);
            } else {
                menuPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads the tag and layout type that startChildActivity put in the child's intent. It picks
     * the view to remove and a callback for when removal finishes: the root view for "window"
     * children, or the view two parents above the decor view for "panel" children. On API 12 and
     * up the callback runs after a fade-out; otherwise it is posted to the UI handler.
     */
    private void removeChildView(Activity activity, final boolean gc) {
        ResultCallback delayed = null;
        String taskTag = activity.getIntent().getStringExtra("TaskTag");
        String layoutType = activity.getIntent().getStringExtra("TaskLayoutType");
        if (taskTag != null && layoutType != null)
            try {
                View view = null;
                if (layoutType.equalsIgnoreCase("window")) {
                    view = activityManager.getActivity(taskTag).getWindow().getDecorView().getRootView();
                    delayed = new WindowRemoveCallback(this, view, gc, taskTag);
                } else if (layoutType.equalsIgnoreCase("panel")) {
                    view = (View) activityManager.getActivity(taskTag).getWindow().getDecorView().getParent().getParent();
                    delayed = new PanelRemoveCallback(this, view, gc, taskTag);
                }

                if (AppConfig.sdkVersion >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    view.animate().alpha(0).setDuration(animDuration).setListener(new PanelFadeEndRunnable(this, delayed));
                } else {
                    uiHandler.post(delayed);
                }
            } catch (Exception e) {
                Log.d(TAG, "Unable to remove child view");
            }

        // Runs even when the view could not be removed, so the tag never outlives this call.
        openChildTags.remove(taskTag);
        activityManager.dispatchResume();
    }

    /**
     * Called when a child finishes. It clears the highlighted menu item, restores the menu panel
     * in portrait, removes the child's view, and re-runs the auth flow in case the child changed
     * login state.
     */
    @Override
    public void finishFromChild(Activity child) {
        if (activeMenuItem != null) {
            activeMenuItem.setActive(false);
            activeMenuItem = null;
        }
        if (portraitLayout) {
            showPanel(true);
        }
        removeChildView(child, false);
        Log.i(TAG, "Child finished: " + child.getLocalClassName());
        resumeAuthFlow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");

        if (!AppHelper.isEmpty(facebookId) && com.facebook.x.a()) {
            com.facebook.a.a_2.a(this, facebookId);
        }

        // Registration here is paired with unregister in onPause.
        pushManager.register();

        if (facebookLogger != null) {
            facebookLogger.b();
        }

        if (appsFlyerEnabled) {
            AppsFlyerLib.a(this);
        }

        // Paired with sessionProvider.pause in onPause.
        sessionProvider.resume();

        resumeAuthFlow();
    }

    /**
     * loggedIn takes precedence over sessionExpired. When both are false, nothing happens.
     */
    final void resumeAuthFlow() {
        if (loggedIn) {
            sessionProvider.startSession();
            loadUserInfo();
        } else if (sessionExpired) {
            initAccount();
        }
    }

    /**
     * Always stops the pull-to-refresh spinner first, even when nothing else is drawn. Example:
     * with totalSum "10.5" and balance "3.2", the remaining sum is 7.3 and the bar's max is
     * ceil(10.5) = 11 with progress floor(3.2) = 3. A balance above the total clamps the remaining
     * sum to 0.
     */
    protected void updateBalanceViews() {
        swipeRefresh.setRefreshing(false);

        if (balanceReady || !balanceUpdated) {
            return;
        }

        String moneyFormatSmall = getString(R.string.balance_format_small);
        setTextById(R.id.userBalance, String.format(moneyFormatSmall, Double.valueOf(balance)));

        Double minSum = Math.max(Double.valueOf(totalSum) - Double.valueOf(balance), 0);
        setTextById(R.id.minSum, String.format(moneyFormatSmall, minSum));

        accountMenu.setSubCaption(getString(R.string.withdrawn_text) + " " + withdrawnAmount);
        inviteMenu.setSubCaption(getString(R.string.referral_text) + " " + referralCount);

        loadingBar.setMax((int) Math.ceil(Double.valueOf(totalSum)));
        loadingBar.setProgress((int) Math.floor(Double.valueOf(balance)));

        String name = getUserName();
        if (AppHelper.isEmpty(name)) {
            needsUserName = true;
        } else {
            needsUserName = false;
        }

        // Cleared so that repeated calls do not redraw until balanceUpdated is set again.
        balanceUpdated = false;

        if (notifyPending && !notifyShown) {
            notifyPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null or empty text becomes "", and a missing view is ignored. A view that is not a TextView
     * throws ClassCastException, which is caught and logged.
     */
    protected void setTextById(int id, String str) {
        try {
            TextView view = (TextView) findViewById(id);
            if (view != null) {
                view.setText(AppHelper.isEmpty(str) ? "" : str);
            }
        } catch (Exception e) {
            Log.e(TAG, TAG, e);
        }
    }

    /**
     * Returns "" when no name is stored, which updateBalanceViews treats as needing a user name.
     */
    protected String getUserName() {
        String name = prefs.getString("user_name", "");
        return name;
    }

    @Override
    protected void onStart() {
        Log.i(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop");

        if (!AppHelper.isEmpty(facebookId) && com.facebook.x.a()) {
            com.facebook.a.a_2.b(this, facebookId);
        }

        if (appsFlyerEnabled) {
            AppsFlyerLib.b(this);
        }

        super.onStop();
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");

        // The superclass is paused before the session provider and push registration are released,
        // the reverse of the onResume order.
        super.onPause();

        sessionProvider.pause();

        pushManager.unregister();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "OnDestroy");

        sessionProvider.destroy();

        com.flurry.android.a_2.a(this);
    }

    /**
     * Makes the new intent current while PushManager handles it. The intent is then replaced with
     * an empty one, so later getIntent calls do not return the push data again.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        pushManager.handleIntent(intent);
        setIntent(new Intent());
    }

    /**
     * Runs LoginCheckRunnable through ServerClient.execute.
     */
    private void loadUserInfo() {
        ServerClient.execute(new LoginCheckRunnable(this));
    }

    /**
     * Maps an event type code to a message. Types 4, 3 and 2 format the configured
     * referralPercent, types 1 and 10 format param, type 6 formats email, and type 100 shows
     * message as is. Type 1 also logs a "withdrawal" analytics event with node as "total". Type 8
     * is a toast, and unlisted codes show nothing.
     */
    protected void showEventMessage(int type, long param, String email, String node, final String message) {
        Map eventParams;
        if (type == 4) {
            ServerClient.showMessage(this, getString(R.string.event_first_login, AppConfig.getConfigValue(this,
                    "referralPercent")), true);
        } else if (type == 3) {
            ServerClient.showMessage(this, getString(R.string.event_referral_added, AppConfig.getConfigValue(this,
                    "referralPercent")), true);
        } else if (type == 2) {
            ServerClient.showMessage(this, getString(R.string.event_offer_completed, AppConfig.getConfigValue(this,
                    "referralPercent")), true);
        } else if (type == 1) {
            ServerClient.showMessage(this, getString(R.string.event_withdrawal, param), true);
            eventParams = new HashMap();
            eventParams.put("total", node);
            com.flurry.android.a_2.a("withdrawal", eventParams);
        } else if (type == 6) {
            ServerClient.showMessage(this, getString(R.string.event_invalid_acount, email), false);
        } else if (type == 10) {
            ServerClient.showMessage(this, getString(R.string.event_code_taken, param), true);
        } else if (type == 8) {
            AppHelper.showToast(this, getString(R.string.event_banned));
        } else if (type == 11) {
            ServerClient.showMessage(this, getString(R.string.event_no_offer_data_for_unlogged), false);
        } else if (type == 7) {
            ServerClient.showMessage(this, getString(R.string.event_not_enough_money), false);
        } else if (type == 100) {
            ServerClient.showMessage(this, message, false);
        }
    }

    /**
     * Sends only while not logged in. Either value may be null; HashMap accepts null values. From
     * launch data the game name is always null.
     */
    private void submitRefCode(final String gameName, final String refCode) {
        if (!loggedIn) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("gname", gameName);
            params.put("ref", refCode);

            ServerClient.sendRequest(this, prefs, params, new RefCodeCallback(this));
        }
    }

    /**
     * Starts the given intent only when it is non-null and the check on the sponsorpay side
     * passes; otherwise it does nothing.
     */
    @Override
    public void a(Intent intent) {
        if (intent != null && com.sponsorpay.publisher.mbe.a_2.a.c()) {
            com.sponsorpay.b.q.b(TAG, "Starting MBE engagement...");
            startActivity(intent);
        }
    }

    @Override
    public void a() {
        AppHelper.showToast(this, getString(R.string.video_offers_is_not_available));
    }

    /**
     * Always drops the login and the stored session first. INVALID_ACCOUNT (any case) shows a
     * message and, since loggedIn is now false, resumeAuthFlow calls initAccount. SESSION_EXPIRED
     * also clears id_token and reopens auth with request code 10. A null exception, a null message
     * or any other message shows the generic error.
     */
    private void handleAuthError(Throwable ex) {
        loggedIn = false;
        ServerClient.clearSession(prefs);
        if (ex != null && ex.getMessage() != null
                && ex.getMessage().equalsIgnoreCase("INVALID_ACCOUNT")) {
            ServerClient.showMessage(this, getString(R.string.invalid_account_credentials), false);
            sessionExpired = true;
            resumeAuthFlow();
        } else if (ex != null && ex.getMessage() != null
                && ex.getMessage().equalsIgnoreCase("SESSION_EXPIRED")) {
            AppHelper.setPreference(prefs, "id_token", null);
            loggedIn = false;
            sessionExpired = true;
            Intent authIntent = createAuthIntent();
            authIntent.putExtra("auto", true);
            startActivityForResult(authIntent, 10);
        } else {
            AppHelper.showGenericError(this);
        }
    }

    /**
     * The message is ignored; the user always sees the generic error.
     */
    @Override
    public void a(String errorMessage) {
        AppHelper.showGenericError(this);
    }
}
