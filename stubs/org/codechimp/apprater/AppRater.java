// Stand-in for the AppRater library: counts launches and days in the app's prefs and, once both are reached,
// asks for a rating (rate opens the app's Play Store page; later asks again after the set number of launches).
package org.codechimp.apprater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppRater {

    static final String PREFS = "apprater";
    static final String DONT_SHOW_AGAIN = "dontshowagain";
    static final String LAUNCH_COUNT = "launch_count";
    static final String FIRST_LAUNCH = "date_firstlaunch";
    static final String REMIND_LATER = "remindlater";

    private static int numLaunchesForRemindLater = 1;

    public static void setNumLaunchesForRemindLater(int launches) {
        numLaunchesForRemindLater = launches;
    }

    public static void app_launched(Context context, int daysUntilPrompt, int launchesUntilPrompt) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) return;
        long launchCount = prefs.getLong(LAUNCH_COUNT, 0) + 1;
        long firstLaunch = prefs.getLong(FIRST_LAUNCH, 0);
        long now = System.currentTimeMillis();
        if (firstLaunch == 0) firstLaunch = now;
        prefs.edit().putLong(LAUNCH_COUNT, launchCount).putLong(FIRST_LAUNCH, firstLaunch).apply();
        boolean due = prefs.getBoolean(REMIND_LATER, false)
                ? launchCount >= numLaunchesForRemindLater
                : launchCount >= launchesUntilPrompt && now >= firstLaunch + daysUntilPrompt * 24L * 60 * 60 * 1000;
        if (due) showRateDialog(context, prefs);
    }

    private static void showRateDialog(final Context context, final SharedPreferences prefs) {
        // Title, message and button labels are fixed English text here, whereas the library takes
        // them from its string resources so apps can translate them.
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
                        // Always opens the Google Play page, while the library can be pointed at
                        // another store through its market setting.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putLong(LAUNCH_COUNT, 0).putBoolean(REMIND_LATER, true).apply();
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
                    }
                })
                .show();
    }
}
