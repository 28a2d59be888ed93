/*
 * Drives MainActivity under Robolectric along the paths a user takes. It covers the head and day
 * pages, date moves and interstitials from the page's Android interface, where links go, the menu
 * on scroll, leaving on double back, and the web view lifecycle. Day pages are awaited because
 * they are built off the main thread.
 */
package com.melronex.molwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebViewClient;
import android.widget.ScrollView;

import com.google.android.gms.ads.InterstitialAd;
import com.melronex.molwebview.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    /**
     * The object that MainActivity registered on the body web view under "Android". Page onclick
     * calls such as Android.showInterstitialAds(1) reach it.
     */
    static MainActivity.WebAppInterface page(MainActivity activity) {
        return (MainActivity.WebAppInterface) shadowOf(activity.mWebViewEnd).getJavascriptInterface("Android");
    }

    /**
     * Counts show() calls, so a test can tell whether MainActivity asked for the interstitial.
     * Because its unit id is set, the stub's loadAd marks it loaded at once.
     */
    static class CountingInterstitial extends InterstitialAd {
        int shown;

        CountingInterstitial(Context context) {
            super(context);
            setAdUnitId("interstitial-unit");
            loadAd(MainActivity.adRequest);
        }

        @Override
        public void show() {
            // Counted before super.show, so a call on an ad that is not loaded still counts.
            shown++;
            super.show();
        }
    }

    @Test
    public void startLoadsTheHeadAndTheDayPageAndShowsLoadingWhileAPageStarts() throws Exception {
        setDate(16, 12, 2026);
        MainActivity activity = launch().get();

        // The head web view loads its asset by URL. The body gets its HTML through
        // loadDataWithBaseURL, which awaitBody reads.
        assertEquals("file:///android_asset/index_head.jsp", shadowOf(activity.mWebViewHead).getLastLoadedUrl());
        String body = awaitBody(activity, "<h1>16/12/2026</h1>");
        assertNotNull(body);
        assertTrue(body.contains("onclick=\"Android.showInterstitialAds(1)\""));

        WebViewClient client = shadowOf(activity.mWebViewEnd).getWebViewClient();
        // Calls the client's callbacks by hand, as a real web view would. A page start shows the
        // loading view, and a finish or an error hides it.
        client.onPageStarted(activity.mWebViewEnd, "file:///android_asset/", null);
        assertEquals(View.VISIBLE, activity.loading.getVisibility());
        client.onPageFinished(activity.mWebViewEnd, "file:///android_asset/");
        assertEquals(View.GONE, activity.loading.getVisibility());
        client.onPageStarted(activity.mWebViewEnd, "file:///android_asset/", null);
        client.onReceivedError(activity.mWebViewEnd, -2, "failed", "file:///android_asset/");
        assertEquals(View.GONE, activity.loading.getVisibility());
    }

    @Test
    public void pageButtonsMoveToTheNextDayAndThePreviousMonth() throws Exception {
        // Mid-January, so a month back crosses the year: 17/1/2027 minus one month is 17/12/2026.
        setDate(16, 1, 2027);
        MainActivity activity = launch().get();
        assertNotNull(awaitBody(activity, "<h1>16/1/2027</h1>"));

        // The codes come from Config's main fill: 1 moves a day forward and 2 a month back.
        page(activity).showInterstitialAds(1);
        assertNotNull(awaitBody(activity, "<h1>17/1/2027</h1>"));
        page(activity).showInterstitialAds(2);
        assertNotNull(awaitBody(activity, "<h1>17/12/2026</h1>"));
    }

    @Test
    public void aMovePast2031GivesTheToastAndKeepsTheCurrentDate() {
        // 31/12/2031 is the last accepted day. The toast asks for a year from 2022 to 2031, and
        // the refused move leaves the calendar in place.
        setDate(31, 12, 2031);
        MainActivity activity = launch().get();

        page(activity).showInterstitialAds(1);
        assertEquals("vui l\u00f2ng nh\u1eadp t\u1eeb n\u0103m 2022 \u0111\u1ebfn n\u0103m 2031", ShadowToast.getTextOfLatestToast());
        assertEquals(2031, MainActivity.calendar.get(Calendar.YEAR));

        // A step back stays in range, so it goes through, from 31 to 30 December.
        page(activity).showInterstitialAds(0);
        assertEquals(30, MainActivity.calendar.get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.DECEMBER, MainActivity.calendar.get(Calendar.MONTH));
    }

    @Test
    public void aLoadedInterstitialIsShownBeforeTheActionThenNotForTwentySeconds() throws Exception {
        setDate(16, 1, 2027);
        MainActivity activity = launch().get();
        // A counting interstitial, loaded when it is built, takes the launch's place through the
        // static field that MainActivity reads.
        assertFalse("the first launch loads no interstitial", MainActivity.mInterstitialAd.isLoaded());
        CountingInterstitial interstitial = new CountingInterstitial(activity);
        MainActivity.mInterstitialAd = interstitial;

        page(activity).showInterstitialAds(1);
        // It is shown once, and the day still moves on to the 17th.
        assertEquals(1, interstitial.shown);
        assertNotNull(awaitBody(activity, "<h1>17/1/2027</h1>"));

        WebViewClient client = shadowOf(activity.mWebViewEnd).getWebViewClient();
        // A link opened within twenty seconds of the last show gets no interstitial, but it still
        // opens ResultActivity with its URL.
        client.onPageStarted(activity.mWebViewEnd, "https://melronex.com/a", null);
        assertEquals(1, interstitial.shown);
        assertEquals("https://melronex.com/a", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        // Advances the main looper's clock by 20 seconds and runs the delayed tasks that fall in
        // that span. After that, the next link gets an interstitial again.
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.SECONDS);
        client.onPageStarted(activity.mWebViewEnd, "https://melronex.com/b", null);
        assertEquals(2, interstitial.shown);
        assertEquals("https://melronex.com/b", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void savedMolAdsGoIntoTheDayPageAndThePageScript() throws Exception {
        // The regex matches any div's opening tag. The assertion shows the ad lands right after
        // the mol-ads div's tag.
        app.getSharedPreferences(MainActivity.SPF_MY_PREFS_FILE, Context.MODE_PRIVATE).edit().putString(MainActivity.SPF_MOL_AD_REGEX, "<div[^>]*>").apply();
        Utils.saveArray(new String[]{"<b class='ad'>AD</b>"}, MainActivity.SPF_MOL_AD_CONTENT, app);
        setDate(16, 12, 2026);
        MainActivity activity = launch().get();
        assertNotNull(awaitBody(activity, "<div id=\"mol-ads\"><b class='ad'>AD</b></div>"));

        page(activity).insertMolAds();
        shadowOf(Looper.getMainLooper()).idle();
        // The page script gets the ads wrapped in a div, with single quotes escaped for the
        // JavaScript string literal.
        assertEquals("insertMolAds('<div><b class=\\'ad\\'>AD</b></div>');", shadowOf(activity.mWebViewEnd).getLastEvaluatedJavascript());
    }

    @Test
    public void pageLinksOpenTheResultPageThePlayStoreOrChrome() {
        MainActivity activity = launch().get();
        WebViewClient client = shadowOf(activity.mWebViewEnd).getWebViewClient();

        client.onPageStarted(activity.mWebViewEnd, "https://melronex.com/a", null);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("https://melronex.com/a", result.getStringExtra("url"));

        client.onPageStarted(activity.mWebViewEnd, "https://play.google.com/store/apps/details?id=com.example.tuvi#ACTION_VIEW", null);
        assertEquals("market://details?id=com.example.tuvi", shadowOf(activity).getNextStartedActivity().getDataString());

        client.onPageStarted(activity.mWebViewEnd, "https://example.com/page#ACTION_VIEW", null);
        assertEquals("googlechrome://navigate?url=https://example.com/page", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("share link_click=https://example.com/page", ShadowLog.getLogsForTag("FirebaseAnalytics").get(1).msg);
    }

    /** Scrolls as a finger would; the next frame tells the scroll listeners, as Android's view root does. */
    static void scroll(ScrollView view, int y) throws Exception {
        view.scrollTo(0, y);
        // The method is not public, so reflection opens it. Invoking it fires the tree's
        // scroll-changed listeners.
        Method frame = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        frame.setAccessible(true);
        frame.invoke(view.getViewTreeObserver());
    }

    @Test
    public void scrollingDownHidesTheMenuAndUpShowsIt() throws Exception {
        MainActivity activity = launch().get();
        // A 5000 px body lets the scroll view reach 400. Without this layout pass, ScrollView
        // would clamp scrollTo to 0.
        activity.mWebViewEnd.getLayoutParams().height = 5000;
        activity.mWebViewEnd.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();

        scroll(activity.scrollAll, 400);
        assertEquals(View.GONE, activity.rltLayoutMenu.getVisibility());
        scroll(activity.scrollAll, 100);
        assertEquals(View.VISIBLE, activity.rltLayoutMenu.getVisibility());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesForTheHomeScreen() {
        MainActivity activity = launch().get();

        // The first back only shows the toast and keeps the activity. A second back finishes it
        // and starts the home screen.
        activity.onBackPressed();
        assertEquals(activity.getString(com.yeuhoabinh.ngaydeplicham2019lichamhomnay.R.string.double_click_to_exit_multi_language), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void theWebViewsFollowTheActivityLifecycle() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        // setup() took the activity through resume, so both web views got onResume. Pause and
        // destroy are then checked the same way.
        assertTrue(shadowOf(activity.mWebViewEnd).wasOnResumeCalled() && shadowOf(activity.mWebViewHead).wasOnResumeCalled());

        controller.pause();
        assertTrue(shadowOf(activity.mWebViewEnd).wasOnPauseCalled() && shadowOf(activity.mWebViewHead).wasOnPauseCalled());
        controller.stop().destroy();
        assertTrue(shadowOf(activity.mWebViewEnd).wasDestroyCalled() && shadowOf(activity.mWebViewHead).wasDestroyCalled());
    }
}
