/*
 * Hosts the help screens in a single fragment container, starting with HelpFragmentStart built
 * from the "nav_pos" extra. Later screens, such as opened articles, are pushed onto the fragment
 * back stack. Back, from the key or the toolbar's home button, pops that stack before it closes
 * the activity with a fade.
 */
package com.welmerel.bizcal.ui.help;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;

public class HelpActivity extends BaseActivity {
    /**
     * The caller's position goes in the "nav_pos" extra, which onCreate reads.
     */
    public static Intent getLaunchIntent(Context context, int pos) {
        return new Intent(context, HelpActivity.class).putExtra("nav_pos", pos);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        getWindow().setBackgroundDrawable(null);
        ThemeUtil.updateNavigationBarColor(this);

        // -2 is used when the extra is missing; the value is passed unchanged to
        // HelpFragmentStart.
        int pos = getIntent().getIntExtra("nav_pos", -2);

        mToolbar.setTitle(R.string.help);

        int color = ThemeUtil.getActionbarContentColor(this, Settings.Themecolor.getTheme(this));

        // Colorize the overflow menu icon
        mToolbar.setOverflowIcon(Util.colorizeDrawable(mToolbar.getOverflowIcon(), color));

        FragmentManager fm = getSupportFragmentManager();

        final String TAG_FRAGMENT_BASE_HELP = "help_fragment_start";
        // On recreation the fragment manager restores the tagged start fragment, and this lookup
        // keeps a second copy from being added.
        Fragment startFragment = fm.findFragmentByTag(TAG_FRAGMENT_BASE_HELP);
        if (startFragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.help_fragment_container, HelpFragmentStart.newInstance(pos), TAG_FRAGMENT_BASE_HELP);
            ft.commit();
        }

        ThemeUtil.updateToolbarElevation(this, mToolbar);

        ThemeUtil.updateStatusBarIconColor(this, Color.TRANSPARENT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up button behaves exactly like the Back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // Each press pops one fragment; the fade transition is applied only when the activity
        // itself finishes.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }
}
