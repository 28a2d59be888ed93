package com.melronex.molwebview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The README's start command: launches the app's launcher activity as Android would and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        MainActivity main = (MainActivity) activity;
        String body = awaitBody(main, "");
        System.out.println("== Launched: " + type.getName());
        System.out.println("== Top web view URL: " + shadowOf(main.mWebViewHead).getLastLoadedUrl());
        System.out.println("== Body web view HTML:\n" + (body == null ? "(empty: no day file for today)" : body));
        // What the page's onload does in a real web view: it asks the app for the mol ads.
        ((MainActivity.WebAppInterface) shadowOf(main.mWebViewEnd).getJavascriptInterface("Android")).insertMolAds();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== Page script run: " + shadowOf(main.mWebViewEnd).getLastEvaluatedJavascript());
        System.out.println("== Toast: " + ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("== Activity started: " + started);
    }
}
