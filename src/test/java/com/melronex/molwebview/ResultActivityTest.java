/*
 * Starts ResultActivity with a "url" extra through Robolectric. It then checks that the activity's
 * web view was asked to load exactly that URL.
 */
package com.melronex.molwebview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.yeuhoabinh.ngaydeplicham2019lichamhomnay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    @Test
    public void theResultPageShowsItsUrl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class).putExtra("url", "https://melronex.com/a");
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();

        // The shadow records the URL handed to loadUrl, and no page is fetched.
        assertEquals("https://melronex.com/a", shadowOf((WebView) activity.findViewById(R.id.resultWebview)).getLastLoadedUrl());
    }
}
