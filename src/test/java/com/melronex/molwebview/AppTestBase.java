/*
 * Gives each Robolectric test a fresh start. Before each test it resets MainActivity's static
 * fields and, by reflection, clears the FirebaseDatabase and FirebaseRemoteConfig singletons, so
 * no state carries over from an earlier test. After each test it drops the data-file property.
 * Tests set the date with setDate before launch, then start MainActivity through the launcher
 * intent.
 */
package com.melronex.molwebview;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.Calendar;

/** Starts MainActivity as Android would, with the app's static state and the Firebase stand-ins new for each test. */
abstract class AppTestBase {

    /**
     * Read as a file path relative to the working directory, because FirebaseDatabase hands the
     * property straight to Paths.get.
     */
    static final String SAMPLE_DATA = "stubs/firebase-sample.json";

    final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void freshState() throws Exception {
        MainActivity.adView = null;
        MainActivity.mInterstitialAd = null;
        MainActivity.isShowInterstitialAd = true;
        MainActivity.canPauseableWebview = true;
        MainActivity.isLoadedBanner = false;
        MainActivity.calendar = Calendar.getInstance();
        for (Class<?> type : new Class<?>[]{FirebaseDatabase.class, FirebaseRemoteConfig.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @After
    public void clearDataFile() {
        System.clearProperty(FirebaseDatabase.DATA_FILE_PROPERTY);
    }

    static void setDate(int day, int month, int year) {
        MainActivity.calendar = Calendar.getInstance();
        // Calendar months count from 0, so month 12 becomes 11, December. The time of day stays
        // the current one.
        MainActivity.calendar.set(year, month - 1, day);
    }

    ActivityController<MainActivity> launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    /** Waits for the day page built on a background thread; null when none reaches the body web view. */
    static String awaitBody(MainActivity activity, String expected) throws InterruptedException {
        // Tries up to 300 rounds of a main-looper idle and a 10 ms sleep, about three seconds,
        // before giving up. An expected value of "" accepts any page.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowWebView.LoadDataWithBaseURL page = shadowOf(activity.mWebViewEnd).getLastLoadDataWithBaseURL();
            if (page != null && page.data.contains(expected)) return page.data;
            Thread.sleep(10);
        }
        return null;
    }
}
