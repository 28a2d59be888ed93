/*
 * Keeps a handle on the menu layout for subclasses to hide or show. initBase must run after the
 * content view is set and before hideMenu or showMenu.
 */
package com.melronex.molwebview;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.yeuhoabinh.ngaydeplicham2019lichamhomnay.R;

public class BaseActivity extends Activity {

    RelativeLayout rltLayoutMenu;

    protected void initBase() {
        rltLayoutMenu = findViewById(R.id.rltLayoutMenu);
    }

    protected void hideMenu() {
        rltLayoutMenu.setVisibility(View.GONE);
    }

    protected void showMenu() {
        rltLayoutMenu.setVisibility(View.VISIBLE);
    }
}
