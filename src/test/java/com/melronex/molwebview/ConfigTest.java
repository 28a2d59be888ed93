/*
 * Checks Config.insertAds against saved preferences. With a regex but no saved ads, the HTML comes
 * back unchanged, and the same happens when nothing matches. With both saved, the ad goes after
 * the first "<p>" only.
 */
package com.melronex.molwebview;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.melronex.molwebview.util.Config;
import com.melronex.molwebview.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Test
    public void insertAdsPutsASavedAdAfterTheFirstMatchOnly() {
        Context app = RuntimeEnvironment.getApplication();
        Config config = new Config();
        app.getSharedPreferences(MainActivity.SPF_MY_PREFS_FILE, Context.MODE_PRIVATE).edit().putString(MainActivity.SPF_MOL_AD_REGEX, "<p>").apply();
        assertEquals("no ad saved", "<p></p>", config.insertAds("<p></p>", app));

        Utils.saveArray(new String[]{"AD"}, MainActivity.SPF_MOL_AD_CONTENT, app);
        assertEquals("no match", "<div></div>", config.insertAds("<div></div>", app));
        // The first "<p>" spans 0 to 3, so "AD" goes in at index 3 and the second <p> is left
        // alone.
        assertEquals("<p>AD</p><p></p>", config.insertAds("<p></p><p></p>", app));
    }
}
