/*
 * Settings screen for caller ID, spam lookup and call blocking options, plus a prompt to make this
 * app the default phone app and a way into the premium screen. In onCreate each checkbox is loaded
 * from AppPreferences or BlockSettings and its row is colored by setRowTextColors. Only after that
 * is a listener attached. Each listener passes through an on...Changed handler to a set...Enabled
 * method, which stores the value and recolors the row. onResume checks the PIN lock, and onPause
 * updates it. The awaitingDialerResult flag is set by requestDefaultDialer and cleared in
 * onActivityResult, so onResume does not reset the PIN timeout while the dialer request is open.
 * The activity result stays RESULT_CANCELED unless the premium screen returns RESULT_OK or the app
 * becomes the default dialer.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.settings;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.CallerIdService;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.PinEntryActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.block.BlockSettings;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.premium.PremiumActivity;

import app.recording2.AppPreferences;

import app.call.DialerRoleUtils;

import app.calls.PinLockUtils;
import androidx.core.content.ContextCompat;

public class CallerIdSettingsActivity extends AppCompatActivity {

    // Call blocking section views
    public TextView blockSpamCallsText;
    /**
     * Row labels are kept as fields so the set...Enabled methods can recolor them after a toggle.
     * Rows with a single label have no subtitle field and pass null instead.
     */
    public TextView blockUnknownNumberText;
    public TextView blockInternationalText;
    public TextView hotkeyTitle;
    public TextView hotkeySubtitle;
    public TextView notifyBlockedCallTitle;
    public TextView notifyBlockedCallSubtitle;

    /**
     * Visible only while this app is not the default dialer; updateDefaultDialerSection switches
     * it.
     */
    public LinearLayout defaultDialerLayout;
    public Button defaultPhoneAppButton;

    /**
     * Caller ID & spam identification section
     **/
    public TextView spamCheckTitle;
    public TextView spamCheckSubtitle;

    public TextView communityCheckTitle;
    public TextView communityCheckSubtitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the default result for the caller. Only the premium result handler and a granted
        // default dialer role replace it with RESULT_OK.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.callerid_settings_activity);

        // SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR exists from API 26, so older versions keep the
        // default navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
            // Clear the light navigation bar flag so the navigation bar icons stay light
            int flags = this.getWindow().getDecorView().getSystemUiVisibility();
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }


        FrameLayout backArrowLayout = findViewById(R.id.back);
        backArrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackClicked(view);
            }
        });

        // Caller ID & spam identification section
        CheckBox callerIdCheck = findViewById(R.id.callerid_check);
        callerIdCheck.setButtonDrawable(R.drawable.checkbox_selector_general_settings2);
        // The state is set before the listener is attached, so this initial setChecked does not
        // reach onSpamCheckChanged and write the preference back.
        callerIdCheck.setChecked(AppPreferences.getInstance().isCallerId());

        spamCheckTitle = findViewById(R.id.spam_check_title);
        spamCheckSubtitle = findViewById(R.id.spam_check_subtitle);
        // Colors follow the stored value: a blue title and white subtitle when on, faded white
        // when off.
        setRowTextColors(spamCheckTitle, spamCheckSubtitle, AppPreferences.getInstance().isCallerId());

        callerIdCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                onSpamCheckChanged(compoundButton, b);
            }
        });

        final CheckBox databaseCheck = findViewById(R.id.spam_check);
        databaseCheck.setButtonDrawable(R.drawable.checkbox_selector_general_settings2);
        databaseCheck.setChecked(AppPreferences.getInstance().isUseSpam());

        communityCheckTitle = findViewById(R.id.community_check_title);
        communityCheckSubtitle = findViewById(R.id.community_check_subtitle);
        setRowTextColors(communityCheckTitle, communityCheckSubtitle, AppPreferences.getInstance().isUseSpam());

        databaseCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                onCommunityCheckChanged(compoundButton, b);
            }
        });

        CheckBox blockSpamCallsCheck = findViewById(R.id.block_spam_calls_check);
        blockSpamCallsCheck.setButtonDrawable(R.drawable.checkbox_selector_general_settings2);
        blockSpamCallsCheck.setChecked(BlockSettings.isBlockSpamCalls(this));
        blockSpamCallsText = findViewById(R.id.block_spam_calls_text);
        // This row has a single label, so null is passed as the subtitle; setRowTextColors skips
        // null views.
        setRowTextColors(blockSpamCallsText, null, BlockSettings.isBlockSpamCalls(this));
        blockSpamCallsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                onBlockSpamCallsChanged(compoundButton, b);
            }
        });

        CheckBox blockUnknownNumberCheck = findViewById(R.id.block_unknown_nr_check);
        blockUnknownNumberCheck.setButtonDrawable(R.drawable.checkbox_selector_general_settings2);
        blockUnknownNumberCheck.setChecked(BlockSettings.isBlockUnknownNumbers(this));
        blockUnknownNumberText = findViewById(R.id.block_unknown_nr_text);
        setRowTextColors(blockUnknownNumberText, null, BlockSettings.isBlockUnknownNumbers(this));
        blockUnknownNumberCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                onBlockUnknownNumberChanged(compoundButton, b);
            }
        });

        CheckBox blockInternationalCheck = findViewById(R.id.block_international_check);
        blockInternationalCheck.setButtonDrawable(R.drawable.checkbox_selector_general_settings2);
        blockInternationalCheck.setChecked(BlockSettings.isBlockInternational(this));
        blockInternationalText = findViewById(R.id.block_international_text);
        setRowTextColors(blockInternationalText, null, BlockSettings.isBlockInternational(this));
        blockInternationalCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                onBlockInternationalChanged(compoundButton, b);
            }
        });

        CheckBox hotkeyCheck = findViewById(R.id.cb_block_hotkey);
        hotkeyCheck.setButtonDrawable(R.drawable.checkbox_selector_general_settings2);
        hotkeyCheck.setChecked(BlockSettings.isBlockHotkeyEnabled(this));
        hotkeyTitle = findViewById(R.id.cb_block_hotkey_title);
        hotkeySubtitle = findViewById(R.id.cb_block_hotkey_subtitle);
        setRowTextColors(hotkeyTitle, hotkeySubtitle, BlockSettings.isBlockHotkeyEnabled(this));
        hotkeyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                onBlockHotkeyChanged(compoundButton, b);
            }
        });

        CheckBox notifyBlockedCallCheck = findViewById(R.id.cb_notify_blocked_call);
        notifyBlockedCallCheck.setButtonDrawable(R.drawable.checkbox_selector_general_settings2);
        notifyBlockedCallCheck.setChecked(BlockSettings.isNotifyBlockedCall(this));
        notifyBlockedCallTitle = findViewById(R.id.cb_notify_blocked_call_title);
        notifyBlockedCallSubtitle = findViewById(R.id.cb_notify_blocked_call_subtitle);
        setRowTextColors(notifyBlockedCallTitle, notifyBlockedCallSubtitle, BlockSettings.isNotifyBlockedCall(this));
        notifyBlockedCallCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                onNotifyBlockedCallChanged(compoundButton, b);
            }
        });

        // Non-premium users see the cover, and clicking it opens PremiumActivity. Premium users
        // get it set to GONE and never get the click listener.
        FrameLayout spamCheckCover = findViewById(R.id.spam_check_disabled_cover);
        if (AppPreferences.getInstance(this).isPremiumSubscription()) {
            spamCheckCover.setVisibility(View.GONE);
        } else {
            spamCheckCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPremium(view);
                }
            });
            spamCheckCover.setVisibility(View.VISIBLE);
        }

        defaultDialerLayout = findViewById(R.id.default_dialer_layout);
        defaultPhoneAppButton = findViewById(R.id.default_phone_app_button);

        LinearLayout hotkeyLayout = findViewById(R.id.cb_block_hotkey_layout);
        // The hotkey row is shown only on Android 10 (API 29) and higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            hotkeyLayout.setVisibility(View.VISIBLE);
        } else {
            hotkeyLayout.setVisibility(View.GONE);
        }

        // Must run after both dialer views are looked up above, because it dereferences both
        // fields.
        updateDefaultDialerSection();
    }

    /**
     * Hides the prompt when this app already holds the default dialer role. Otherwise it shows the
     * prompt and binds the shared click listener again. onActivityResult calls it again, so the
     * prompt disappears once the role is granted.
     */
    public void updateDefaultDialerSection() {
        if (DialerRoleUtils.isDefaultDialer(this)) {
            defaultDialerLayout.setVisibility(View.GONE);
        } else {
            defaultPhoneAppButton.setOnClickListener(defaultDialerClickListener);
            defaultDialerLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // When a PIN is required, this screen is replaced by PinEntryActivity and finished, so
        // settings cannot be seen or changed before unlocking.
        if (PinLockUtils.shouldRequirePin(getApplicationContext())) {
            Intent pinIntent = new Intent(this, PinEntryActivity.class);
            startActivity(pinIntent);
            finish();
            return;
        }
        // While the default dialer request is open, the timeout extended in requestDefaultDialer
        // is kept instead of being reset on return.
        if (!awaitingDialerResult) {
            PinLockUtils.resetTimeout();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, so the PIN lock state is updated whenever this screen leaves the
        // foreground.
        PinLockUtils.markUnlocked();
    }

    private void onBackClicked(View v) {
        finish();
    }

    ////
    //// --- Caller ID & spam identification section
    ////

    private void onSpamCheckChanged(CompoundButton button, boolean checked) {
        setSpamCheckEnabled(checked);
    }

    /**
     * Stores the caller ID switch and recolors its row. The checkbox itself is never touched, so a
     * call from outside the listener leaves the box as it was.
     */
    public final void setSpamCheckEnabled(boolean enabled) {
        AppPreferences.getInstance().setCallerId(enabled);
        setRowTextColors(spamCheckTitle, spamCheckSubtitle, enabled);
    }

    private void onCommunityCheckChanged(CompoundButton button, boolean checked) {
        setCommunityCheckEnabled(checked);
    }

    public final void setCommunityCheckEnabled(boolean enabled) {
        AppPreferences.getInstance().setUseSpam(enabled);
        setRowTextColors(communityCheckTitle, communityCheckSubtitle, enabled);
    }

    private void onBlockSpamCallsChanged(CompoundButton button, boolean checked) {
        setBlockSpamCallsEnabled(checked);
    }

    /**
     * Same pattern as the other setters: persist through BlockSettings, then recolor the
     * single-label row.
     */
    public final void setBlockSpamCallsEnabled(boolean enabled) {
        BlockSettings.setBlockSpamCalls(this, enabled);
        setRowTextColors(blockSpamCallsText, null, enabled);
    }

    private void onBlockUnknownNumberChanged(CompoundButton button, boolean checked) {
        setBlockUnknownNumberEnabled(checked);
    }

    public final void setBlockUnknownNumberEnabled(boolean enabled) {
        BlockSettings.setBlockUnknownNumbers(this, enabled);
        setRowTextColors(blockUnknownNumberText, null, enabled);
    }

    private void onBlockInternationalChanged(CompoundButton button, boolean checked) {
        setBlockInternationalEnabled(checked);
    }

    public final void setBlockInternationalEnabled(boolean enabled) {
        BlockSettings.setBlockInternational(this, enabled);
        setRowTextColors(blockInternationalText, null, enabled);
    }

    private void onBlockHotkeyChanged(CompoundButton button, boolean checked) {
        setBlockHotkeyEnabled(checked);
    }

    public final void setBlockHotkeyEnabled(boolean enabled) {
        BlockSettings.setBlockHotkeyEnabled(this, enabled);
        setRowTextColors(hotkeyTitle, hotkeySubtitle, enabled);
    }

    private void onNotifyBlockedCallChanged(CompoundButton button, boolean checked) {
        setNotifyBlockedCallEnabled(checked);
    }

    public final void setNotifyBlockedCallEnabled(boolean enabled) {
        BlockSettings.setNotifyBlockedCall(this, enabled);
        setRowTextColors(notifyBlockedCallTitle, notifyBlockedCallSubtitle, enabled);
    }

    private void openPremium(View view) {
        Intent intent = new Intent(this, PremiumActivity.class);
        // Request code 10171 is matched in onActivityResult, where only RESULT_OK from the premium
        // screen closes this activity.
        startActivityForResult(intent, 10171);
    }

    /**
     * Either view may be null, and a null view is skipped. Example:
     * setRowTextColors(blockSpamCallsText, null, true) turns only that title blue.
     */
    public final void setRowTextColors(TextView title, TextView subtitle, boolean checked) {
        if (checked) {
            if (title != null) {
                title.setTextColor(ContextCompat.getColor(this, R.color.call_history_blue));
            }
            if (subtitle != null) {
                subtitle.setTextColor(ContextCompat.getColor(this, R.color.white));
            }
        } else {
            if (title != null) {
                title.setTextColor(ContextCompat.getColor(this, R.color.white_transparent_80));
            }
            if (subtitle != null) {
                subtitle.setTextColor(ContextCompat.getColor(this, R.color.white_transparent_40));
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from the premium screen is passed on without data and this screen closes; any
        // other premium result is ignored.
        if (requestCode == 10171 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, null);
            finish();
        } else if (requestCode == 112) {
            awaitingDialerResult = false;
            updateDefaultDialerSection();
            if (DialerRoleUtils.isDefaultDialer(this)) {
                Intent result = new Intent();
                // The extra tells the caller the role was granted. startCallerIdService is called
                // only once the app holds that role.
                result.putExtra("APP_SET_AS_DEFAULT_DIALER", true);
                setResult(RESULT_OK, result);
                CallerIdService.startCallerIdService(this);
            }
        }
    }


    /**
     * True from a successful requestDefaultDialer until the request code 112 result arrives;
     * onResume reads it.
     */
    public boolean awaitingDialerResult = false;

    /**
     * A single listener instance, bound by updateDefaultDialerSection each time the prompt is
     * shown.
     */
    public final View.OnClickListener defaultDialerClickListener = this::onDefaultDialerButtonClick;

    private void onDefaultDialerButtonClick(View view) {
        // The role is checked again in case it was granted after the button was shown.
        if (!DialerRoleUtils.isDefaultDialer(this)) {
            requestDefaultDialer();
        }
    }

    public final void requestDefaultDialer() {
        // The PIN timeout is extended and the flag set only when the request actually launched; a
        // false return leaves both unchanged.
        if (DialerRoleUtils.requestDefaultDialer(this)) {
            PinLockUtils.extendTimeout();
            awaitingDialerResult = true;
        }
    }
}
