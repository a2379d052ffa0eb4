/*
 * Shows one category of call themes in a list fragment under a colored title bar. onCreate reads
 * the title, the category key and an optional phone number and theme id from the intent extras,
 * loads the themes into ThemeManager, and then places a CallThemesListFragment tagged
 * "CallScreenThemeListFragment" with those values as its arguments. After the fragment is
 * committed, the views are found and colored by applyThemeColors. A local broadcast receiver is
 * registered in onCreate and unregistered in onDestroy; it finds the fragment by that same tag and
 * asks it to refresh its adapter. onResume sends the user to PinEntryActivity and closes this
 * screen when PinLockUtils reports that a PIN is needed.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.themes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.PinEntryActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.AppSettings;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.ThemeManager;

import logging.Logger;

import app.calls.PinLockUtils;

import app.lorberex.CallThemesListFragment;

public class CallThemesCategoryActivity extends AppCompatActivity {

    public TextView titleView;
    public TextView subtitleView;
    public LinearLayout backButton;
    public ImageView backArrow;
    public TextView backTextView;
    public LinearLayout mainContainer;
    /**
     * Set in onCreate only when the phone_number_key extra is non-empty, and decides whether the
     * number and theme id are handed on to the fragment.
     */
    public boolean hasPhoneNumber = false;
    public String phoneNumber = "";
    /**
     * Read with getInt, so it stays 0 when the extra is absent.
     */
    public int themeId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.call_themes_category_activity);
        } catch (OutOfMemoryError e) {
            Logger.logException(e);
            finish();
            return;
        }

        String title = "";
        // Used when there are no extras or the key is missing.
        String categoryKey = "popular_themes";

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("title_key", "");
            categoryKey = bundle.getString("theme_category_key", "popular_themes");
            phoneNumber = bundle.getString("phone_number_key");
            themeId = bundle.getInt("theme_id_key");
            // TextUtils.isEmpty treats null and "" alike, so a missing number extra leaves
            // hasPhoneNumber false.
            if (!TextUtils.isEmpty(phoneNumber)) {
                hasPhoneNumber = true;
            }
        }

        // A screen recreated in a new process finds no themes loaded yet: the saved or bundled
        // list is read first, with its categories.
        ThemeManager.getInstance().loadThemes(this);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new CallThemesListFragment();
        Bundle fragBundle = new Bundle();
        fragBundle.putBoolean("is_category_list", true);
        fragBundle.putString("theme_category_key", categoryKey);
        if (hasPhoneNumber) {
            fragBundle.putInt("theme_id_key", themeId);
            fragBundle.putString("phone_number_key", phoneNumber);
        }
        fragment.setArguments(fragBundle);
        // replace swaps out any fragment already in fragment_holder. The tag must match the one
        // refreshReceiver looks up, or broadcasts refresh nothing.
        fragmentTransaction.replace(R.id.fragment_holder, fragment, "CallScreenThemeListFragment");
        fragmentTransaction.commit();

        titleView = findViewById(R.id.title);
        titleView.setText(title);
        subtitleView = findViewById(R.id.subtitle);
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this::onBackClick);
        backArrow = findViewById(R.id.back_arrow);
        backTextView = findViewById(R.id.back_text);
        mainContainer = findViewById(R.id.main_container);

        // Runs after every view is found, because applyThemeColors skips null views and would
        // otherwise color only the window.
        applyThemeColors();

        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_default_call_theme_info_broadcast");
        filter.addAction("refresh_theme_assigned_contacts_broadcast");

        // Both actions go to the same receiver, which onDestroy unregisters.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Updates the PinLockUtils state each time this screen pauses; onResume checks that state
        // again when the screen returns.
        PinLockUtils.markUnlocked();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When a PIN is required, the PIN screen starts and this screen finishes. Otherwise the
        // lock timeout is reset.
        if (PinLockUtils.shouldRequirePin(getApplicationContext())) {
            startActivity(new Intent(this, PinEntryActivity.class));
            finish();
        } else {
            PinLockUtils.resetTimeout();
        }
    }

    /**
     * Colors the system bars and header views from AppSettings and picks light or dark system bar
     * icons. Dark mode is chosen when the theme mode is 1, or when it is 0 and the configuration
     * is night. For example, mode 0 with UI_MODE_NIGHT_YES gives dark, while mode 0 with night
     * off, or any other mode value, gives light.
     */
    public final void applyThemeColors() {
        int mainBgColor = AppSettings.getToolbarColor(this);
        int textColor = AppSettings.getSurfaceColor(this);
        int subtitleColor = AppSettings.getOverlayTextColor(this);

        int systemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
        int mode = AppSettings.getThemeMode(this);
        int configMode = (getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK);

        boolean isDarkMode = (mode == 1 || (mode == 0 && configMode == android.content.res.Configuration.UI_MODE_NIGHT_YES));

        int bgDrawableRes;

        if (isDarkMode) {
            // Clearing the light-status-bar flag gives light icons on the dark bar.
            systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
            // The light-navigation-bar flag exists only from API 26, so the navigation bar is
            // recolored only there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getWindow().setNavigationBarColor(mainBgColor);
                // The flags are read again after the status-bar change so that change is kept.
                int navFlags = getWindow().getDecorView().getSystemUiVisibility();
                navFlags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                getWindow().getDecorView().setSystemUiVisibility(navFlags);
            }
            bgDrawableRes = R.drawable.selectable_item_bg_transparent;
        } else {
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getWindow().setNavigationBarColor(mainBgColor);
                int navFlags = getWindow().getDecorView().getSystemUiVisibility();
                navFlags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                getWindow().getDecorView().setSystemUiVisibility(navFlags);
            }
            bgDrawableRes = R.drawable.selectable_item_bg;
        }

        getWindow().setStatusBarColor(mainBgColor);

        // Each view is null-checked, so this method can run before the views are found.
        if (mainContainer != null) mainContainer.setBackgroundColor(mainBgColor);
        if (backButton != null) backButton.setBackground(ContextCompat.getDrawable(this, bgDrawableRes));
        if (backArrow != null) backArrow.setColorFilter(textColor);
        if (backTextView != null) backTextView.setTextColor(textColor);
        if (titleView != null) titleView.setTextColor(textColor);
        if (subtitleView != null) subtitleView.setTextColor(subtitleColor);
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Handles both registered actions the same way. Any exception, such as a failed cast of the
     * tagged fragment, is logged rather than thrown.
     */
    public final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("Fragment refresh message received!");
            try {
                CallThemesListFragment fragment = (CallThemesListFragment) getSupportFragmentManager()
                        .findFragmentByTag("CallScreenThemeListFragment");
                if (fragment != null) {
                    fragment.refreshAdapter();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };
}
