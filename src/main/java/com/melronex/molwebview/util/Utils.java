/*
 * Reads text assets and stores string arrays in the app's shared preferences as JSON. Config reads
 * the day files and page template with readFromFile. The saved mol ads come back through
 * loadArray.
 */
package com.melronex.molwebview.util;

import android.content.Context;
import android.util.Log;

import com.melronex.molwebview.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class Utils {

    private static final String TAG = "Utils";

    /** The text of an asset, or "" when there is no such asset. */
    public String readFromFile(String fileName, Context context) {
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so every line gets a '\n' added, the last one too.
                // A file without a final newline therefore gains one, and "\r\n" endings become
                // '\n'.
                text.append(line).append('\n');
            }
        } catch (IOException e) {
            Log.d(TAG, "no asset " + fileName);
            // A missing asset and one that fails partway both give "". Config.loadFullHtml takes
            // "" to mean there is no day file.
            return "";
        }
        return text.toString();
    }

    public static void saveArray(String[] array, String arrayName, Context context) {
        context.getSharedPreferences(MainActivity.SPF_MY_PREFS_FILE, Context.MODE_PRIVATE).edit()
                .putString(arrayName, new JSONArray(Arrays.asList(array)).toString()).apply();
    }

    public static String[] loadArray(String arrayName, Context context) {
        try {
            // A name never saved reads as "[]" and so gives an empty array. A stored value that is
            // not a JSON array also gives one, through the catch.
            JSONArray json = new JSONArray(context.getSharedPreferences(MainActivity.SPF_MY_PREFS_FILE, Context.MODE_PRIVATE).getString(arrayName, "[]"));
            String[] array = new String[json.length()];
            for (int i = 0; i < array.length; i++) {
                array[i] = json.getString(i);
            }
            return array;
        } catch (JSONException e) {
            return new String[0];
        }
    }
}
