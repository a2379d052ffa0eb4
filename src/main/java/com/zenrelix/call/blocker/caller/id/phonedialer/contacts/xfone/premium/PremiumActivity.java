/*
 * Upgrade prompt whose result tells the caller whether the user chose to get premium. It picks one
 * of two layouts from the stored premium variant code, shows the current price when PremiumPricing
 * has one, and wires the buttons so that only the get-premium button returns RESULT_OK. On resume
 * it hands over to the PIN screen when PinLockUtils says a PIN is required.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.premium;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.PinEntryActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;

import app.billing.PremiumPricing;
import app.calls.PinLockUtils;

import app.recording2.AppPreferences;

public class PremiumActivity extends AppCompatActivity {
    public enum PremiumVariant {
        OLD(0),
        NEW(1);

        public final int code;

        PremiumVariant(int code) {
            this.code = code;
        }

        /**
         * Only 0 maps to OLD; any other code, such as 1 or 5, yields NEW.
         */
        public static PremiumVariant fromCode(int code) {
            if (code == 0) {
                return OLD;
            }

            return NEW;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // This is set up front so that leaving by back or by either dismiss control reports
        // cancellation.
        setResult(Activity.RESULT_CANCELED);

        PremiumVariant premiumVariant = PremiumVariant.fromCode(AppPreferences.getInstance(this).getPremiumVariantCode());
        if (premiumVariant == PremiumVariant.NEW) {
            setContentView(R.layout.activity_premium_new);
        } else {
            setContentView(R.layout.activity_premium);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
            int systemUiFlagLightNavigationBar = 0x00000010;
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            // Clearing the light-navigation-bar flag keeps the navigation icons light against the
            // colorPrimary bar.
            flags &= ~systemUiFlagLightNavigationBar;
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }

        TextView descTv = findViewById(R.id.pay_hook_desc);
        // Without a current pricing the fallback string is used, so no price is formatted into the
        // text.
        if (PremiumPricing.getCurrent() != null) {
            String txt = getString(R.string.upgrade_desc, PremiumPricing.getCurrent().getPriceText());
            descTv.setText(txt);

        } else {
            String txt = getString(R.string.upgrade_desc_fallback);
            descTv.setText(txt);
        }


        FrameLayout premiumBtn = findViewById(R.id.btn_get_premium);
        premiumBtn.setOnClickListener(this::onGetPremiumClicked);

        // Each layout has its own dismiss control, a text view in the new layout and a frame
        // button in the old one. The lookup here must therefore match the layout chosen above.
        if (premiumVariant == PremiumVariant.NEW) {
            TextView textDismiss = findViewById(R.id.txt_dismiss);
            textDismiss.setOnClickListener(this::onDismissTextClicked);
        } else {
            FrameLayout btnDismiss = findViewById(R.id.btn_dismiss);
            btnDismiss.setOnClickListener(this::onDismissButtonClicked);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PinLockUtils.markUnlocked();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When a PIN is required this screen closes after launching PinEntryActivity, so its
        // result stays RESULT_CANCELED.
        if (PinLockUtils.shouldRequirePin(getApplicationContext())) {
            Intent intent = new Intent(this, PinEntryActivity.class);
            startActivity(intent);
            finish();
        } else {
            PinLockUtils.resetTimeout();
        }
    }


    private void onGetPremiumClicked(View view) {
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void onDismissTextClicked(View view) {
        finish();
    }

    private void onDismissButtonClicked(View view) {
        finish();
    }
}
