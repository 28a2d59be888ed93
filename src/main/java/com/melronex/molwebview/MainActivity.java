/*
 * Shows one calendar day as HTML in two web views, surrounded by banner and interstitial ads, and
 * gathers ad snippets from Firebase into preferences. onCreate binds the views, builds the shared
 * static ad objects, sets remote config defaults, loads a fixed head page and then reads the
 * current day's page on a background thread. Each onResume runs updateMolAds, which fetches remote
 * config and starts a chain of single-read database queries, and then attaches or loads the
 * banner. Navigations in the lower web view are intercepted in onPageStarted, and the page's
 * JavaScript calls back through WebAppInterface to insert ads or move the date. The static fields
 * (ads, gate flags, shown calendar) outlive any single activity instance and are shared by every
 * code path that touches them.
 */
package com.melronex.molwebview;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.melronex.molwebview.util.Config;
import com.melronex.molwebview.util.Utils;
import com.yeuhoabinh.ngaydeplicham2019lichamhomnay.R;

import im.delight.android.webview.AdvancedWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Stack;

import org.codechimp.apprater.AppRater;

/**
 * Only mWebViewEnd is registered as the AdvancedWebView listener, so the page start, finish and
 * error callbacks below react to that view alone; navigations in mWebViewHead never reach
 * onPageStarted.
 */
public class MainActivity extends BaseActivity implements AdvancedWebView.Listener {

    /**
     * Preferences file name used by both initAd and the database callbacks in updateMolAds.
     */
    public static final String SPF_MY_PREFS_FILE = "MyPrefsFile";
    /**
     * True until the first initAd call flips it to false; that first call skips loading an
     * interstitial.
     */
    public static final String SPF_MY_FIRST_TIME = "my_first_time";
    /**
     * Remote config key holding the number of seconds the database stays online after a fetch;
     * initRemoteConfig sets its default to 15.
     */
    static final String TIME_TURN_OFF_FIREBASE = "time_turn_off_firebase";
    /**
     * Preference key under which the last fetched global regex string is stored on every read of
     * the global ad node.
     */
    public static final String SPF_MOL_AD_REGEX = "mol-ads-regex";
    public static final String SPF_MOL_AD_CONTENT = "mol-ads-content";
    private static final String TAG = "MainActivity";
    /**
     * Single banner instance shared across activity instances; updateMolAds replaces it when the
     * remote unit id changes, and fillAd moves it into adLayoutBottom.
     */
    public static AdView adView;
    @BindView(R.id.adLayoutTop)
    LinearLayout adLayoutTop;
    @BindView(R.id.adLayoutBottom)
    LinearLayout adLayoutBottom;
    @BindView(R.id.adLayout)
    LinearLayout adLayout;

    /**
     * One request object is reused for every banner and interstitial load in this class; the
     * listed devices are registered to receive test ads.
     */
    public static AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
            .addTestDevice("B0D4BFEF5935D3BD476678CE0FEA5D9A")
            .addTestDevice("9D54B19BA0C88F44D242D94958E3C0A6")
            .addTestDevice("AEC08EFC326E842434625A21AA51CE50")
            .addTestDevice("F0ABFE87D72E5CD3A323BE2215B06B42")
            .build();

    /**
     * Shared interstitial; onPageStarted and showInterstitialAds each install their own listener
     * before showing it, so its close action depends on whichever of them ran last.
     */
    public static InterstitialAd mInterstitialAd;
    /**
     * Show gate: cleared whenever an interstitial is shown and set back 20000 ms later, so at most
     * one interstitial appears per 20 seconds.
     */
    public static boolean isShowInterstitialAd = true;
    /**
     * Set false just before onPageStarted shows an interstitial so onPause leaves the web views
     * running; onResume sets it true again.
     */
    public static boolean canPauseableWebview = true;
    /**
     * Becomes true in fillAd; while true, onResume reattaches the existing banner instead of
     * loading a new one, and onDestroy resets it.
     */
    public static boolean isLoadedBanner = false;
    @BindView(R.id.scrollAll)
    ScrollView scrollAll;
    @BindView(R.id.loadingPanel)
    RelativeLayout loading;
    @BindView(R.id.webview)
    AdvancedWebView mWebViewEnd;
    @BindView(R.id.webview2)
    AdvancedWebView mWebViewHead;
    /**
     * Remote config key built from the package string by replacing dots with underscores; for
     * example "a.b.c" gives "a_b_c_interstitial".
     */
    static final String RMCF_INTERSTITIAL = "com.yeuhoabinh.ngaydeplicham2019lichamhomnay".replace(".", "_") + "_interstitial";
    static final String RMCF_BANNER = "com.yeuhoabinh.ngaydeplicham2019lichamhomnay".replace(".", "_") + "_banner";
    /**
     * Last observed vertical scroll offset, compared with the new one to tell scroll direction.
     */
    int scrollYGlobal = 0;
    /**
     * A Handler made with no arguments binds to the looper of the thread that runs this class's
     * static initialisation.
     */
    public static Handler handler = new Handler();

    /**
     * Day currently displayed; moveDate swaps in a checked clone and never edits this instance in
     * place.
     */
    static Calendar calendar = Calendar.getInstance();

    /**
     * Marks the banner as loaded first, then detaches it from whatever layout holds it and clears
     * all three ad layouts before adding it to the bottom one, since a view can have only one
     * parent. The bottom padding equals the smart banner height so the menu layout is not covered.
     * Failures are logged, and isLoadedBanner stays true even when adding fails.
     */
    private void fillAd() {
        isLoadedBanner = true;
        removeAllAdview();
        try {
            adLayoutBottom.addView(adView);
            rltLayoutMenu.setPadding(0, 0, 0, AdSize.SMART_BANNER.getHeightInPixels(getApplicationContext()));
        } catch (Exception e) {
            Log.i(TAG, "Not OK. Cannot load ad in MainActivity");
            e.printStackTrace();
        }

    }


    /**
     * Defaults give getString and getLong usable values before any fetch succeeds; the two unit
     * ids default to the same string resources initAd uses, so the first comparison in
     * updateMolAds sees a change only when the server sends a different id.
     */
    private void initRemoteConfig() {
        final Map<String, Object> remoteConfigDefaults = new HashMap<>();
        remoteConfigDefaults.put(TIME_TURN_OFF_FIREBASE, 15);
        remoteConfigDefaults.put(MainActivity.RMCF_INTERSTITIAL, getString(R.string.INTERSTITIAL_AD_UNIT_ID));
        remoteConfigDefaults.put(MainActivity.RMCF_BANNER, getString(R.string.BANNER_AD_UNIT_ID));
        FirebaseRemoteConfig.getInstance().setDefaults(remoteConfigDefaults);
    }


    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onstop call!");
    }

    /**
     * Runs on every resume: brings the database online, fetches remote config, rebuilds any ad
     * whose unit id changed and schedules goOffline. It then runs a chain of reads, each one
     * removing its own listener after the first callback: global categories, then the chosen
     * global node, then packets, then categories, then each screen node in turn, finally saving
     * the collected strings under SPF_MOL_AD_CONTENT.
     */
    public void updateMolAds() {
        Log.d(TAG, "turn on firebase");
        FirebaseDatabase.getInstance().goOnline();
        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings config = firebaseRemoteConfig.getInfo().getConfigSettings();
        // 12 hours expressed in seconds is 43200; developer mode lowers it to 0 so every fetch
        // goes to the server.
        long cacheExpiration = 12 * 60 * 60;
        if (config.isDeveloperModeEnabled()) cacheExpiration = 0;
        firebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // Values read before activateFetched are the ones currently active, so comparing
                // them with the values read afterwards detects whether this fetch changed a unit
                // id. On a failed fetch nothing is activated and both reads match.
                String oldInterstitialId = FirebaseRemoteConfig.getInstance().getString(RMCF_INTERSTITIAL).trim();
                String oldBannerId = FirebaseRemoteConfig.getInstance().getString(RMCF_BANNER).trim();
                if (task.isSuccessful()) FirebaseRemoteConfig.getInstance().activateFetched();
                String newInterstitialId = FirebaseRemoteConfig.getInstance().getString(RMCF_INTERSTITIAL).trim();
                Log.d(TAG, "onComplete: oldInterstitialId: " + oldInterstitialId);
                Log.d(TAG, "onComplete: newInterstitialId: " + newInterstitialId);

                String newBannerId = FirebaseRemoteConfig.getInstance().getString(RMCF_BANNER).trim();

                Log.d(TAG, "onComplete: oldNativeId: " + oldBannerId);
                Log.d(TAG, "onComplete: newNativeId: " + newBannerId);

                // A changed interstitial id replaces the shared object with a new one and starts
                // loading it; its ad listener is set later, when it is about to be shown.
                if (!oldInterstitialId.equals(newInterstitialId)) {
                    //Do if interstitial ad changed
                    Log.d(TAG, "onComplete: something wrong");
                    mInterstitialAd = new InterstitialAd(getApplicationContext());
                    mInterstitialAd.setAdUnitId(FirebaseRemoteConfig.getInstance().getString(RMCF_INTERSTITIAL));
                    mInterstitialAd.loadAd(adRequest);
                }

                // A changed banner id creates a fresh AdView that is loaded but not attached; the
                // next fillAd call attaches it, and removeAllAdview clears the old one from the
                // layouts.
                if (!oldBannerId.equals(newBannerId)) {
                    //Do if banner ad changed
                    Log.d(TAG, "onComplete: something wrong1");
                    adView = new AdView(getApplicationContext());
                    adView.setAdUnitId(FirebaseRemoteConfig.getInstance().getString(RMCF_BANNER));
                    adView.setAdSize(AdSize.SMART_BANNER);
                    adView.loadAd(adRequest);
                }

                //Get the time from firebase remote config after which firebase is turned off again
                long delayTime = FirebaseRemoteConfig.getInstance().getLong(TIME_TURN_OFF_FIREBASE) * 1000;
                // Seconds are converted to milliseconds, so the default 15 becomes 15000. Every
                // resume posts another goOffline call on the shared handler.
                Log.d(TAG, "delayTime: " + delayTime);

                //Start handler to turn off firebase after reload time
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "turn off firebase now");
                        FirebaseDatabase.getInstance().goOffline();
                    }
                }, delayTime);
            }
        });


        final SharedPreferences settings = getSharedPreferences(SPF_MY_PREFS_FILE, MODE_PRIVATE);

        // The listener removes itself inside its first onDataChange, so each query in this chain
        // acts as a single read taken in priority order.
        FirebaseDatabase.getInstance().getReference("mol-ads/mol-ads-global-categories").orderByPriority().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Path used when no enabled category names this package; the loop overrides it
                // with the first matching category's node.
                String currentPath = "mol-ads/mol-ads-global";
                System.out.println("22222222222222222222222");
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    Map map = (Map) snapshot.getValue();
                    // A missing "enable" field becomes the text "null" through String.valueOf, and
                    // Boolean.valueOf turns that into false, so an entry without the field counts
                    // as disabled. Boolean.valueOf also ignores case, so "TRUE" counts as enabled.
                    boolean isEnable = Boolean.valueOf(String.valueOf(map.get("enable")));
                    String packageName = String.valueOf(map.get("packet")).toLowerCase();
                    // Matching is a substring test on the lowercased "packet" field, so one entry
                    // can list several packages; the first enabled match in priority order wins
                    // and the loop stops.
                    if (packageName.contains("com.yeuhoabinh.ngaydeplicham2019lichamhomnay") & isEnable) {
                        currentPath = "mol-ads/mol-ads-global-categories/" + snapshot.getKey();
                        break;
                    }

                }
                FirebaseDatabase.getInstance().getReference("mol-ads/mol-ads-global-categories").removeEventListener(this);

                Log.d(TAG, "onDataChange: globalPath: " + currentPath);
                final String globalPath = currentPath;
                FirebaseDatabase.getInstance().getReference(currentPath).orderByPriority().addValueEventListener(new ValueEventListener() {
                    // Accumulates the strings read from every screen node; it belongs to this
                    // listener object and is cleared before each new round of screen reads.
                    List<String> molAds = new ArrayList<>();

                    @Override
                    public void onDataChange(DataSnapshot globalDataSnapshot) {
                        Log.d(TAG, "some one call me.................");
                        // Screen specs are pushed in this order: the packet's, then the
                        // category's, then the global node's. Pop returns them in reverse, so the
                        // global screens are read first.
                        Stack<String> screens = new Stack<>();
                        Map globalMap = (Map) globalDataSnapshot.getValue();
                        boolean isEnable = Boolean.valueOf(String.valueOf(globalMap.get("enable")));
                        Log.d(TAG, "global isEnable = " + isEnable);
                        String blackList = String.valueOf(globalMap.get("black-list"));
                        Log.d(TAG, "onDataChange: blackList: " + blackList);
                        String whiteList = String.valueOf(globalMap.get("white-list"));
                        String regex = String.valueOf(globalMap.get("regex"));
                        // The regex is stored whether or not the package passes the global check
                        // below.
                        settings.edit().putString(MainActivity.SPF_MOL_AD_REGEX, regex).apply();
                        // The package qualifies when the global node is enabled and not
                        // blacklisted, or when it is disabled but whitelisted. For example,
                        // enable=false with the package in "white-list" gives true, while
                        // enable=true with the package in "black-list" gives false.
                        boolean GLOBAL_CHECK = isEnable & !blackList.toLowerCase().contains("com.yeuhoabinh.ngaydeplicham2019lichamhomnay");
                        GLOBAL_CHECK = GLOBAL_CHECK | (!isEnable & whiteList.toLowerCase().contains("com.yeuhoabinh.ngaydeplicham2019lichamhomnay"));
                        FirebaseDatabase.getInstance().getReference(globalPath).removeEventListener(this);

                        if (GLOBAL_CHECK) {
                            Log.d(TAG, "1");
                            FirebaseDatabase.getInstance().getReference("mol-ads/mol-ads-packet").orderByPriority().addValueEventListener(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                        Map map = (Map) snapshot.getValue();
                                        boolean isEnable = Boolean.valueOf(String.valueOf(map.get("enable")));
                                        Log.d(TAG, "isEnable = " + isEnable);
                                        // Disabled packet entries are skipped before their package
                                        // string is even read.
                                        if (!isEnable) continue;
                                        String packageName = String.valueOf(map.get("packet"));
                                        Log.d(TAG, "packet = " + packageName);
                                        if (packageName.toLowerCase().contains("com.yeuhoabinh.ngaydeplicham2019lichamhomnay")) {
                                            // The main "screen" value is pushed before its extras.
                                            screens.add(String.valueOf(map.get("screen")));
                                            String screenExtra = String.valueOf(map.get("screen-extra"));
                                            Log.d(TAG, "screenExtra: " + screenExtra);
                                            // String.valueOf turns a missing "screen-extra" field
                                            // into the text "null", so comparing with "null"
                                            // detects that the field is absent.
                                            if (!screenExtra.equals("null")) {
                                                // Extras are separated by '#', and each piece may
                                                // itself be a comma list. For example, "a,b#c"
                                                // pushes "a,b" and "c", and getRandomScreen later
                                                // picks one name from "a,b".
                                                String[] screenArray = screenExtra.split("#");
                                                screens.addAll(Arrays.asList(screenArray));
                                            }
                                            break;
                                        }
                                    }
                                    FirebaseDatabase.getInstance().getReference("mol-ads/mol-ads-packet").removeEventListener(this);
                                    // Reading categories inside the packet callback keeps the push
                                    // order fixed: packet screens go onto the stack before
                                    // category screens.
                                    FirebaseDatabase.getInstance().getReference("mol-ads/mol-ads-categories").orderByPriority().addValueEventListener(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                                Map map = (Map) snapshot.getValue();
                                                boolean isEnable = Boolean.valueOf(String.valueOf(map.get("enable")));
                                                if (!isEnable) continue;
                                                String packageName = String.valueOf(map.get("packet"));
                                                // Same substring test as for packets; only the first
                                                // enabled category that matches adds its screens.
                                                if (packageName.toLowerCase().contains("com.yeuhoabinh.ngaydeplicham2019lichamhomnay")) {
                                                    screens.add(String.valueOf(map.get("screen")));
                                                    String screenExtra = String.valueOf(map.get("screen-extra"));
                                                    Log.d(TAG, "screenExtra: " + screenExtra);
                                                    if (!screenExtra.equals("null")) {
                                                        String[] screenArray = screenExtra.split("#");
                                                        screens.addAll(Arrays.asList(screenArray));
                                                    }
                                                    break;
                                                }
                                            }

                                            // The global node's screens are pushed last in every
                                            // run of this callback, so they are always on the
                                            // stack when it is checked below.
                                            screens.add(String.valueOf(globalMap.get("screen")));
                                            String globalScreenExtra = String.valueOf(globalMap.get("screen-extra"));
                                            Log.d(TAG, "screenExtra: " + globalScreenExtra);
                                            if (!globalScreenExtra.equals("null")) {
                                                String[] screenExtraArray = globalScreenExtra.split("#");
                                                screens.addAll(Arrays.asList(screenExtraArray));
                                            }
                                            if (screens.size() > 0) {
                                                Log.d(TAG, "Screen count: " + screens.size());
                                                // Clearing here drops strings left over from an
                                                // earlier run, so the saved array holds only this
                                                // run's screen reads.
                                                molAds.clear();
                                                runAdsWithScreen(screens);
                                            }
                                            FirebaseDatabase.getInstance().getReference("mol-ads/mol-ads-categories").removeEventListener(this);
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                        }
                    }

                    // Pops one spec, picks one screen name from it and reads that node; its
                    // callback appends every child string, then either recurses on the remaining
                    // specs or saves the whole list. Because each read starts only after the
                    // previous one finishes, the saved order follows pop order. The stack must not
                    // be empty on entry, because pop throws EmptyStackException on an empty stack.
                    private void runAdsWithScreen(Stack<String> screens) {
                        final String path = "mol-ads/mol-ads-screens/" + getRandomScreen(screens.pop());
                        Log.d(TAG, "path = " + path);
                        FirebaseDatabase.getInstance().getReference(path).orderByPriority().addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                    String value = snapshot.getValue(String.class);
                                    Log.d(TAG, "value = " + value);
                                    molAds.add(value);
                                }
                                // The listener is removed before recursing, so each screen node is
                                // read once per run.
                                FirebaseDatabase.getInstance().getReference(path).removeEventListener(this);
                                if (!screens.isEmpty()) {
                                    runAdsWithScreen(screens);
                                } else {
                                    // The presized array receives the list's contents; an empty
                                    // molAds saves a zero-length array.
                                    String[] molAdsArray = new String[molAds.size()];
                                    Utils.saveArray(molAds.toArray(molAdsArray), SPF_MOL_AD_CONTENT, getApplicationContext());
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                    }

                    // Splits the comma list and returns one trimmed entry chosen uniformly at
                    // random. For example, "s1, s2" returns "s1" or "s2". A spec with no commas
                    // returns itself trimmed, and an empty string returns "".
                    private String getRandomScreen(String screens) {
                        String[] screenArray = screens.split(",");
                        Random random = new Random();
                        int index = random.nextInt(screenArray.length);
                        return screenArray[index].trim();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {

                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    /**
     * Creates each shared ad only when it is still null, so repeated calls keep the existing
     * objects. The banner is never loaded here; onResume does that. The interstitial starts
     * loading on every call except the very first, which only clears the first-time flag.
     */
    public static void initAd(Context context) {
        if (adView == null) {
            adView = new AdView(context.getApplicationContext());
            adView.setAdUnitId(context.getString(R.string.BANNER_AD_UNIT_ID));
            adView.setAdSize(AdSize.SMART_BANNER);
        }

        if (mInterstitialAd == null) {
            mInterstitialAd = new InterstitialAd(context);
            mInterstitialAd.setAdUnitId(context.getString(R.string.INTERSTITIAL_AD_UNIT_ID));
        }
        SharedPreferences settings = context.getSharedPreferences(SPF_MY_PREFS_FILE, MODE_PRIVATE);
        if (settings.getBoolean(SPF_MY_FIRST_TIME, true)) {
            settings.edit().putBoolean(SPF_MY_FIRST_TIME, false).apply();
        } else {
            mInterstitialAd.loadAd(adRequest);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind must run before anything touches the bound views, including the web
        // view setup below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        initBase();
        initAd(getApplicationContext());
        initRemoteConfig();
        // The page HTML is loaded through loadDataWithBaseURL with an asset base, and these
        // settings let it run scripts and reach file and content URLs from that base.
        mWebViewEnd.getSettings().setJavaScriptEnabled(true);
        mWebViewHead.getSettings().setJavaScriptEnabled(true);
        mWebViewEnd.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mWebViewEnd.getSettings().setAllowUniversalAccessFromFileURLs(true);
            mWebViewEnd.getSettings().setAllowFileAccessFromFileURLs(true);
            mWebViewEnd.getSettings().setAllowContentAccess(true);
            mWebViewEnd.getSettings().setAllowFileAccess(true);
            mWebViewHead.getSettings().setAllowUniversalAccessFromFileURLs(true);
            mWebViewHead.getSettings().setAllowFileAccessFromFileURLs(true);
            mWebViewHead.getSettings().setAllowContentAccess(true);
            mWebViewHead.getSettings().setAllowFileAccess(true);
        }

        // The same activity is registered again below; the second setListener call sets the same
        // listener again.
        mWebViewEnd.setListener(this, this);
        mWebViewHead.loadUrl("file:///android_asset/index_head.jsp", false);
        // Page scripts reach WebAppInterface under the JavaScript name "Android", for example
        // Android.showInterstitialAds(1).
        mWebViewEnd.addJavascriptInterface(new WebAppInterface(this), "Android");

        Config.getMainDataFill();
        // Reads the current day's page on a background thread and posts the load back to the UI
        // thread.
        loadDataWithCurrentCalendar();

        mWebViewEnd.setListener(this, this); // WebViewListener

        // Scrolling down past the top hides the menu; any other change shows it. For example,
        // moving from 100 to 150 hides it, and moving from 150 to 120, or reaching 0, shows it.
        scrollAll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int currentYPosition = scrollAll.getScrollY();
                Log.d(TAG, "scrollY: " + currentYPosition);
                if (currentYPosition > scrollYGlobal & currentYPosition > 0) {
                    hideMenu();
                } else {
                    showMenu();
                }

                scrollYGlobal = currentYPosition;
            }
        });
        AppRater.setNumLaunchesForRemindLater(3);
        AppRater.app_launched(this, 1, 2);
    }

    // Only dates from 2022 to 2031 have data files
    private boolean isCorrectDay(int day, int month, int year) {

        // The table is indexed by month number 1–12, with index 0 as a placeholder, and allows 29
        // days in February. For example, day 31 in month 4 fails because 31 > 30.
        int[] array = new int[]{-1, 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        boolean isYearWrong = year < 2022 | year > 2031;
        boolean isMonthWrong = month > 12 | month < 1;
        boolean isDayWrong = day < 1 | day > array[month];
        return !(isYearWrong | isMonthWrong | isDayWrong);
    }

    /**
     * Calendar.MONTH is zero-based, hence the +1. The name has no zero padding: 5 March 2024 gives
     * "mol/mol_5_3_2024". The file is read off the UI thread, and the web view is updated only
     * when the result is non-empty; otherwise the previous page stays.
     */
    private void loadDataWithCurrentCalendar() {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        final String fileName = "mol/mol_" + day + "_" + month + "_" + year;
        new Thread() {
            public void run() {
                HashMap<String, String> map = new HashMap<>();
                final String dataHead = new Config().loadFullHtml(MainActivity.this, fileName, true, map, null);
                Log.d(TAG, "head= " + dataHead);
                if (dataHead.length() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWebViewEnd.loadDataWithBaseURL("file:///android_asset/", dataHead, "text/html", "utf-8", null);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Replaces every occurrence of each map key with its value. HashMap gives no iteration order,
     * so if one value contains another key, the result depends on which replacement runs first.
     */
    public String loadHtmlFromFile(Context context, String fileName, HashMap<String, String> map) {
        String dataEnd = new Utils().readFromFile(fileName, context);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            dataEnd = dataEnd.replace(entry.getKey(), entry.getValue());
        }
        Log.d(TAG, "result = " + dataEnd.length() + "   " + dataEnd);
        return dataEnd;
    }


    /**
     * Reads on the calling thread and posts only the web view load to the UI thread, so it may be
     * called from a background thread; an empty result leaves the current page in place.
     */
    private void loadDataAssetHtml(String fileName, HashMap<String, String> map) {
        final String dataEnd = loadHtmlFromFile(getApplicationContext(), fileName, map);
        Log.d(TAG, "end= " + dataEnd);
        if (dataEnd.length() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebViewEnd.loadDataWithBaseURL("file:///android_asset/", dataEnd, "text/html", "utf-8", null);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onresume call");
        // Runs the full remote config and database refresh on every resume, not only on the first.
        updateMolAds();
        mWebViewEnd.onResume();
        mWebViewHead.onResume();
        canPauseableWebview = true;
        // Steps the lower web view back one history entry on each resume whenever it has history.
        if (mWebViewEnd.canGoBack()) {
            mWebViewEnd.goBack();
        }
        // Banner work happens only when the enable_ad boolean resource is true. If the banner was
        // filled before, it is reattached at once; otherwise a listener fills it after loading.
        // When adView is null, initAd creates it but nothing loads until the next resume.
        if (getResources().getBoolean(R.bool.enable_ad)) {
            if (isLoadedBanner) {
                fillAd();
            } else {
                if (adView != null) {
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            Log.i(TAG, "loaded from Mainactivity!");
                            fillAd();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            Log.d(TAG, "#cannot load ads " + errorCode);
                        }
                    });
                    adView.loadAd(adRequest);
                } else {
                    initAd(getApplicationContext());
                }

            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "On pause call!");
        // Skipped while an interstitial opened from onPageStarted is showing, so the web views
        // keep running behind it.
        if (canPauseableWebview) {
            mWebViewEnd.onPause();
            mWebViewHead.onPause();
        }
    }

    /**
     * adView must be non-null here. The banner is detached from whatever parent holds it, which
     * may be outside these three layouts, and then each layout is emptied, with failures ignored.
     */
    private void removeAllAdview() {
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        try {
            adLayoutTop.removeAllViews();
            adLayoutTop.removeAllViewsInLayout();
        } catch (Exception ignored) {

        }
        try {
            adLayoutBottom.removeAllViews();
            adLayoutBottom.removeAllViewsInLayout();
        } catch (Exception ignored) {

        }
        try {
            adLayout.removeAllViews();
            adLayout.removeAllViewsInLayout();
        } catch (Exception ignored) {

        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "destroy call!");
        mWebViewEnd.onDestroy();
        mWebViewHead.onDestroy();
        // Resetting the flag makes the next activity instance load the banner again through the
        // listener path in onResume.
        isLoadedBanner = false;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both web views receive the result, for example after a file chooser they may have
        // opened.
        mWebViewEnd.onActivityResult(requestCode, resultCode, data);
        mWebViewHead.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Set by the first back press and cleared 2000 ms later, so only a second press within that
     * window leaves.
     */
    private boolean doubleBackToExitPressedOnce;

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            // On the second press the default back handling runs and the home screen is launched
            // as a new task.
            super.onBackPressed();
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(getApplicationContext(), getString(R.string.double_click_to_exit_multi_language), Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }


    @Override
    public void onPageStarted(String urlFinal, Bitmap favicon) {
        loading.setVisibility(View.VISIBLE);
        Log.d(TAG, "url = " + urlFinal);

        Log.d(TAG, "load data");
        if (urlFinal.contains("melronex.com")) {
            mWebViewHead.stopLoading();
            mWebViewEnd.stopLoading();
            Log.d(TAG, "url= " + urlFinal);
            // The listener is installed before show, so closing the ad reloads the next
            // interstitial and then opens ResultActivity with the intercepted URL.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    mInterstitialAd.loadAd(adRequest);
                    Intent resultIntent = new Intent(getApplicationContext(), ResultActivity.class);
                    resultIntent.putExtra("url", urlFinal);
                    startActivity(resultIntent);
                }
            });
            // All three conditions are required: a loaded ad, an open 20 second gate and ads
            // enabled. Otherwise the ad starts reloading and ResultActivity opens at once, with
            // the banner detached first.
            if (mInterstitialAd.isLoaded() & isShowInterstitialAd & getResources().getBoolean(R.bool.enable_ad)) {
                canPauseableWebview = false;
                isShowInterstitialAd = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isShowInterstitialAd = true;
                    }
                }, 20000);
                mInterstitialAd.show();
            } else {
                mInterstitialAd.loadAd(adRequest);
                Intent intent = new Intent(getApplicationContext(), ResultActivity.class);
                intent.putExtra("url", urlFinal);
                removeAllAdview();
                startActivity(intent);
            }
        } else if (urlFinal.contains("#ACTION_VIEW")) {
            mWebViewHead.stopLoading();
            mWebViewEnd.stopLoading();
            Log.d(TAG, "open web brower");
            try {
                // The marker is stripped before the URL is opened; for example "x#ACTION_VIEW"
                // becomes "x".
                openUrlInChrome(urlFinal.replace("#ACTION_VIEW", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPageFinished(String url) {
        loading.setVisibility(View.GONE);
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        loading.setVisibility(View.GONE);
    }

    /**
     * A store link is taken to be one containing the store host and '='; the text after the last
     * '=' is used as the package id. The method tries a market: intent first, then the browser
     * navigate scheme, then a plain VIEW intent. The last attempt is not guarded, so its
     * ActivityNotFoundException reaches the caller. A "share" analytics event with the URL is
     * logged after any attempt succeeds.
     */
    void openUrlInChrome(final String url) throws Exception {
        String packageName = "";
        if (url.contains("play.google.com") & url.contains("=")) {
            // For example "...details?id=a.b.c" gives "a.b.c"; any query parameter after the id
            // would be taken instead.
            packageName = url.substring(url.lastIndexOf("=") + 1);
        }
        Log.d(TAG, "packet = " + packageName);

        boolean isError = true;
        if (!packageName.isEmpty()) {
            /*
              view link related by package name
             */
            try {
                Uri uri = Uri.parse("market://details?id=" + packageName);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(goToMarket);
                isError = false;
            } catch (ActivityNotFoundException e) {
            }
        }
        /*
          open in chrome
         */
        if (isError) {
            try {
                Uri uri = Uri.parse("googlechrome://navigate?url=" + url);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                // Chrome is probably not installed
                // Try with the default browser
                Uri uri = Uri.parse(url);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);

            }
        }

        Bundle bundle = new Bundle();
        bundle.putString("link_click", url);
        FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("share", bundle);

    }

    /**
     * Required by AdvancedWebView.Listener; downloads get no handling.
     */
    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
    }

    /**
     * Required by the listener interface; external page requests get no handling.
     */
    @Override
    public void onExternalPageRequest(String url) {
    }

    public class WebAppInterface {

        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }


        /**
         * Asks Config for ad HTML and passes it back to the page's insertMolAds function as a
         * single-quoted JavaScript string.
         */
        @JavascriptInterface
        public void insertMolAds() {
            Log.d(TAG, "insertMolAds: start");
            mWebViewEnd.post(new Runnable() {
                @Override
                public void run() {
                    String html = new Config().insertAds("<div></div>", mContext);
                    // Backslashes are escaped first so the backslashes added for quotes and line
                    // breaks are not doubled again; for example a'b becomes a\'b, and a line break
                    // becomes \n.
                    String src = html.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
                    Log.d(TAG, "run: " + src);
                    // evaluateJavascript exists from API 19; older versions run the call through a
                    // javascript: URL instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        mWebViewEnd.evaluateJavascript("insertMolAds('" + src + "');", null);
                    } else {
                        mWebViewEnd.loadUrl("javascript:insertMolAds('" + src + "');");
                    }
                }
            });
        }

        @JavascriptInterface
        public void showInterstitialAds(final int actionType) {
            Log.d(TAG, "showInterstitialAds: Start with type= " + actionType);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            // Closing the ad starts loading the next interstitial before moving
                            // the date.
                            mInterstitialAd.loadAd(adRequest);
                            moveDate();
                        }
                    });
                    if (mInterstitialAd.isLoaded() & isShowInterstitialAd & getResources().getBoolean(R.bool.enable_ad)) {
                        isShowInterstitialAd = false;

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isShowInterstitialAd = true;
                            }
                        }, 20000);
                        mInterstitialAd.show();
                    } else {
                        mInterstitialAd.loadAd(adRequest);
                        moveDate();
                    }
                }


                private void moveDate() {
                    // A clone is changed so that an out-of-range result leaves the displayed date
                    // untouched.
                    Calendar tempCalendar = (Calendar) calendar.clone();

                    // 0: previous day, 1: next day, 2: previous month, 3: next month
                    switch (actionType) {
                        case 0:
                            tempCalendar.add(Calendar.DAY_OF_MONTH, -1);
                            break;
                        case 1:
                            tempCalendar.add(Calendar.DAY_OF_MONTH, +1);

                            break;

                        case 2:
                            // Calendar.add clamps the day to the target month's length; for
                            // example 31 March minus one month gives the last day of February.
                            tempCalendar.add(Calendar.MONTH, -1);

                            break;
                        case 3:
                            tempCalendar.add(Calendar.MONTH, +1);

                            break;
                        default:
                            break;
                    }

                    // For example, stepping back from 1 January 2022 gives 31 December 2021, which
                    // fails the year check, so a toast appears and the date stays.
                    if (isCorrectDay(tempCalendar.get(Calendar.DAY_OF_MONTH), tempCalendar.get(Calendar.MONTH) + 1, tempCalendar.get(Calendar.YEAR))) {
                        // The shared calendar is replaced only after validation, and the new day's
                        // file is then loaded.
                        calendar = tempCalendar;
                        loadDataWithCurrentCalendar();
                    } else {
                        Toast.makeText(getApplicationContext(), "vui l\u00f2ng nh\u1eadp t\u1eeb n\u0103m 2022 \u0111\u1ebfn n\u0103m 2031", Toast.LENGTH_LONG).show();
                    }
                }
            });
            Log.d(TAG, "showInterstitialAds: end");
        }

    }
}
