package com.melronex.molwebview.util;

import android.content.Context;

import com.melronex.molwebview.MainActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Config {

    static final String PAGE_TEMPLATE = "index_body.jsp";
    static final String CONTENT = "{{CONTENT}}";

    /** The fills every page gets: its navigation buttons' calls, 0 previous day, 1 next day, 2 previous month, 3 next month. */
    public static HashMap<String, String> getMainDataFill() {
        HashMap<String, String> fill = new HashMap<>();
        fill.put("{{PREVIOUS_DAY}}", "Android.showInterstitialAds(0)");
        fill.put("{{NEXT_DAY}}", "Android.showInterstitialAds(1)");
        fill.put("{{PREVIOUS_MONTH}}", "Android.showInterstitialAds(2)");
        fill.put("{{NEXT_MONTH}}", "Android.showInterstitialAds(3)");
        return fill;
    }

    /** The day file put into the page template with both fills, "" when there is no day file. */
    public String loadFullHtml(Context context, String fileName, boolean isInsertAds, HashMap<String, String> map, HashMap<String, String> mainDataFill) {
        Utils utils = new Utils();
        String content = utils.readFromFile(fileName, context);
        if (content.isEmpty()) return "";
        String html = utils.readFromFile(PAGE_TEMPLATE, context).replace(CONTENT, content);
        HashMap<String, String> fills = new HashMap<>(mainDataFill == null ? getMainDataFill() : mainDataFill);
        fills.putAll(map);
        for (Map.Entry<String, String> entry : fills.entrySet()) {
            html = html.replace(entry.getKey(), entry.getValue());
        }
        return isInsertAds ? insertAds(html, context) : html;
    }

    /** One of the saved mol ads, picked at random, after the first match of the saved regex. */
    public String insertAds(String html, Context context) {
        String[] ads = Utils.loadArray(MainActivity.SPF_MOL_AD_CONTENT, context);
        String regex = context.getSharedPreferences(MainActivity.SPF_MY_PREFS_FILE, Context.MODE_PRIVATE).getString(MainActivity.SPF_MOL_AD_REGEX, "");
        if (ads.length == 0 || regex.isEmpty()) return html;
        Matcher matcher = Pattern.compile(regex).matcher(html);
        if (!matcher.find()) return html;
        return html.substring(0, matcher.end()) + ads[new Random().nextInt(ads.length)] + html.substring(matcher.end());
    }
}
