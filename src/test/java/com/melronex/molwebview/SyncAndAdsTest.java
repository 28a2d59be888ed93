/*
 * Covers what MainActivity does with the Firebase database and ads on launch. With the sample data
 * file, it syncs the mol-ad regex, the ad list and the interstitial unit. With no file, it keeps
 * the built-in unit id. It also checks where a loaded banner goes and when the rate prompt appears
 * across launches.
 */
package com.melronex.molwebview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.ads.AdSize;
import com.google.firebase.database.FirebaseDatabase;
import com.melronex.molwebview.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SyncAndAdsTest extends AppTestBase {

    @Test
    public void aResumeSyncsTheMolAdsAndANewInterstitialUnitFromTheDataFile() {
        // Set before launch, because the database reads the file only when it delivers to a
        // listener. AppTestBase clears the property after the test.
        System.setProperty(FirebaseDatabase.DATA_FILE_PROPERTY, SAMPLE_DATA);
        launch();

        SharedPreferences prefs = app.getSharedPreferences(MainActivity.SPF_MY_PREFS_FILE, Context.MODE_PRIVATE);
        assertEquals("<div[^>]*>", prefs.getString(MainActivity.SPF_MOL_AD_REGEX, null));
        String[] ads = Utils.loadArray(MainActivity.SPF_MOL_AD_CONTENT, app);
        assertEquals(2, ads.length);
        assertEquals("<a href=\"https://melronex.com/lich-van-nien\">L\u1ecbch v\u1ea1n ni\u00ean</a>", ads[0]);
        assertEquals("sample-interstitial", MainActivity.mInterstitialAd.getAdUnitId());
    }

    @Test
    public void withNoDataFileTheAppStartsAndSavesNoMolAds() {
        launch();

        SharedPreferences prefs = app.getSharedPreferences(MainActivity.SPF_MY_PREFS_FILE, Context.MODE_PRIVATE);
        assertFalse(prefs.contains(MainActivity.SPF_MOL_AD_REGEX));
        assertArrayEquals(new String[0], Utils.loadArray(MainActivity.SPF_MOL_AD_CONTENT, app));
        // With no data file, the database listeners are never called, so the unit id stays the one
        // from the string resource.
        assertEquals(app.getString(com.yeuhoabinh.ngaydeplicham2019lichamhomnay.R.string.INTERSTITIAL_AD_UNIT_ID), MainActivity.mInterstitialAd.getAdUnitId());
    }

    @Test
    public void aLoadedBannerStandsAtTheBottomAndLiftsTheMenu() {
        MainActivity activity = launch().get();

        assertSame(MainActivity.adView, activity.adLayoutBottom.getChildAt(0));
        // The menu's bottom padding equals the banner height in pixels: 50 dp times the display
        // density.
        assertEquals(AdSize.SMART_BANNER.getHeightInPixels(app), activity.rltLayoutMenu.getPaddingBottom());
    }

    @Test
    public void theRatePromptComesAfterOneDayAndTwoLaunchesAndLaterAfterThreeMore() {
        launch();
        // Backdated 25 hours, past the one-day wait, so the second launch shows the prompt.
        app.getSharedPreferences("apprater", Context.MODE_PRIVATE).edit().putLong("date_firstlaunch", System.currentTimeMillis() - 25 * 60 * 60 * 1000L).apply();
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        launch();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Idling runs the neutral button's click handler. The next two launches show nothing, and
        // the third one after the click shows the prompt again.
        shadowOf(Looper.getMainLooper()).idle();
        launch();
        launch();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        launch();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
