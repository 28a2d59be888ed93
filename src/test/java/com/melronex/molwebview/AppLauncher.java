package com.melronex.molwebview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The README's start command: launches the app's launcher activity as Android would and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        MainActivity main = (MainActivity) activity;
        ShadowWebView.LoadDataWithBaseURL body = null;
        for (int i = 0; i < 200 && body == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            body = shadowOf(main.mWebViewEnd).getLastLoadDataWithBaseURL();
        }
        System.out.println("== Launched: " + type.getName());
        System.out.println("== Top web view URL: " + shadowOf(main.mWebViewHead).getLastLoadedUrl());
        System.out.println("== Body web view HTML:\n" + (body == null ? "(empty: no day file for today)" : body.data));
        // What the page's onload does in a real web view: it asks the app for the mol ads.
        ((MainActivity.WebAppInterface) shadowOf(main.mWebViewEnd).getJavascriptInterface("Android")).insertMolAds();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== Page script run: " + shadowOf(main.mWebViewEnd).getLastEvaluatedJavascript());
        System.out.println("== Toast: " + ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("== Activity started: " + (started == null ? null : started));
    }
}
