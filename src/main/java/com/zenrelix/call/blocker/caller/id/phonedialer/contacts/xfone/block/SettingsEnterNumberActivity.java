/*
 * Lets the user type a phone number, starting from the dial code of a saved, detected or default
 * country, and saves it to the list chosen by the launching intent. setupNumberInput attaches a
 * formatting watcher that keeps dialPrefix in step with the field. When the plus is missing the
 * watcher adds it; otherwise it calls updateRegionFromNumber, which moves the flag and enables
 * save only for a valid number written in canonical form. Saving hands a ContactSettingsUpdater to
 * ThreadPools and closes the screen. The pasting flag, set by onPaste, holds back that
 * normalization while pasted text is re-set, and onResume sends the user to PinEntryActivity when
 * a PIN is due.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.block;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import app.calls.CrashReporter;
import app.calls.PinLockUtils;
import logging.Logger;
import app.call.CountryPrefs;
import app.call.FlagLoader;
import app.call.PhoneNumberHelper;
import app.call.ThreadPools;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.PinEntryActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.ContactSettingsUpdater;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.ShadowLayout;

import java.util.Locale;

public class SettingsEnterNumberActivity extends AppCompatActivity implements SettingsEnterNumberEditText.PasteListener {
    public LinearLayout containerLayout;
    public LinearLayout titleLayout;
    public ImageButton backButton;
    public TextView titleText;
    public ShadowLayout numberShadow;
	public ImageView flagView;
	public SettingsEnterNumberEditText numberField;
	public Button saveButton;
	public ShadowLayout saveShadow;

	/**
	 * Read from the "list_type_key" extra in onCreate; it decides which list onSaveClick writes
	 * to.
	 */
	public BlockSettings.BlockType listType;
    /**
     * True only while onPaste re-sets the field; the watcher then skips normalization and region
     * updates.
     */
    public boolean pasting = false;
    /**
     * Normalized field text: set to "+" plus the country code at start, then rebuilt on each edit,
     * and the value that gets saved.
     */
    public String dialPrefix = "";
    public String regionCode;
    public String regionCodeLower;
    /**
     * Set once the parser warm-up has run in onCreate, or when updateRegionFromNumber sees a
     * four-character prefix, so the warm-up parse happens at most once.
     */
    public boolean prefixLoaded = false;
    /**
     * Tracks the last detected or guessed code; resetToCountryCode rebuilds the field from it.
     */
    public int countryCode;
	public View.OnClickListener saveClickListener = this::onSaveClick;


    /**
     * The keyboard's Done key saves only when the save button is visible and enabled, so it cannot
     * store a number that updateRegionFromNumber rejected; otherwise false lets default handling
     * go on.
     */
    public TextView.OnEditorActionListener editorActionListener =
            new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        if (saveButton.getVisibility() == View.VISIBLE && saveButton.isEnabled()) {
                            saveButton.callOnClick();
                            return true;
                        }
                    }
                    return false;
                }
            };

    /**
     * BLOCKED and ALWAYS_RING use different updater constructors, both fed the current dialPrefix.
     * The work runs on ThreadPools, so the screen closes without waiting for the write; any other
     * list type saves nothing but still closes.
     */
    private void onSaveClick(View v) {

		switch(listType) {
			case BLOCKED
				-> {
				ContactSettingsUpdater cu = new ContactSettingsUpdater(this, dialPrefix, true, true,
						"SettingsEnterNumberActivity");
				ThreadPools.execute(cu);
			}
			case ALWAYS_RING
				-> {
				ThreadPools.execute(new ContactSettingsUpdater(this, true, dialPrefix));
			}
		}

		SettingsEnterNumberActivity.this.finish();
	}

	/**
	 * Must run after flagView, numberField and saveButton are assigned, because the watcher and
	 * updateRegionFromNumber use them.
	 */
	public final void setupNumberInput() {
        // try to discover user's country
        String country = CountryPrefs.getInstance(this).getSavedCountry();
        // Detection is tried only when no country is saved, and the saved value is read again only
        // if detection reports success.
        if (TextUtils.isEmpty(country)) {
            boolean detected = CountryPrefs.getInstance(this).detectCountry(this);
            if (detected) {
                country = CountryPrefs.getInstance(this).getSavedCountry();
            }
        }
        if (!TextUtils.isEmpty(country)) {
            // Upper case feeds the formatting watcher's region; lower case is what FlagLoader
            // gets.
            regionCode = country.toUpperCase(Locale.ENGLISH);
            countryCode = PhoneNumberHelper.countryCodeOf(this, country);
            regionCodeLower = country.toLowerCase(Locale.ENGLISH);
        } else {
                // With no country at all the field starts as "+1" under the US flag.
                regionCode = "US";
                countryCode = 1;
                regionCodeLower = "us";
        }
        // For example, a country code of 44 gives "+44".
        dialPrefix = "+" + countryCode;
        FlagLoader.showCountryFlag(this, flagView, regionCodeLower);

		numberField.addTextChangedListener(new PhoneNumberFormattingTextWatcher(regionCode) {
            @Override
            public synchronized void afterTextChanged(Editable s) {
                // If the platform formatter throws, the error is logged and this edit is left
                // unnormalized.
                try {
                    super.afterTextChanged(s);
                } catch (Exception e) {
                    Logger.error(e);
					return;
                }
				if(!pasting) {
					String phoneNumberStr = numberField.getText() != null ? numberField.getText().toString() : "";
					dialPrefix = PhoneNumberHelper.stripNonDialChars(phoneNumberStr);
					// Setting the text here fires this watcher again; that second pass sees the
					// leading plus and reaches updateRegionFromNumber. Typing "44" thus becomes
					// "+44" with the caret moved to the end.
					if (!TextUtils.isEmpty(dialPrefix) && !dialPrefix.startsWith("+")) {
						dialPrefix = PhoneNumberHelper.addPlusPrefix(dialPrefix);
						numberField.setText(dialPrefix);
						numberField.setSelection(numberField.getText() != null ? numberField.getText().length() : 0);
					} else {
						// An empty dialPrefix also lands here; since "" lacks a plus,
						// updateRegionFromNumber restores "+countryCode", so clearing the field
						// brings back the dial code.
						updateRegionFromNumber();
					}
				}
            }
		});

        // The watcher is already attached, so this first text also runs through
        // updateRegionFromNumber and leaves save disabled for a bare code such as "+1".
        numberField.setText(dialPrefix);

        numberField.setSelection(numberField.getText() != null ? numberField.getText().length() : 0);
        numberField.requestFocus();

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

    }

    /**
     * Sends a description of a number that passed validation yet lacks a country code or national
     * number to CrashReporter as an unthrown RuntimeException.
     */
    public final void logInvalidNumber(String phoneNumberString, Phonenumber.PhoneNumber phoneNumber) {
        StringBuilder sb = new StringBuilder();
        sb.append("No country code or national number. Phone number: ");
        sb.append(phoneNumberString);
        sb.append("; ");
        sb.append("country code: ");
        sb.append(phoneNumber.getCountryCode());
        sb.append("; ");
        sb.append("national number: ");
        sb.append(phoneNumber.getNationalNumber());
        sb.append(".");
        CrashReporter.recordException(new RuntimeException(sb.toString()));
    }

    /**
     * Uses the current countryCode, which guessRegionFromPrefix may have changed, so the restored
     * code can differ from the one set at start; setText re-enters the watcher.
     */
    public final void resetToCountryCode() {
		dialPrefix = "+" + countryCode;
		numberField.setText(dialPrefix);
		numberField.setSelection(numberField.getText() != null ? numberField.getText().length() : 0);
        FlagLoader.showCountryFlag(this, flagView, regionCodeLower);
        saveButton.setEnabled(false);
    }

    /**
     * Clears the light status-bar flag, and from API 26 also the light navigation-bar flag, so
     * system icons draw light on the dark colours; each view is null-checked before styling.
     */
    public final void applyTheme() {
        int accentColor = ContextCompat.getColor(this, R.color.settings_red);
        int bgColor = ContextCompat.getColor(this, R.color.graph_bg);
        int whiteColor = ContextCompat.getColor(this, R.color.white);
        int transparent = ContextCompat.getColor(this, R.color.transparent);
        int flags = this.getWindow().getDecorView().getSystemUiVisibility();
        flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        this.getWindow().getDecorView().setSystemUiVisibility(flags);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.getWindow().setNavigationBarColor(bgColor);
            flags = this.getWindow().getDecorView().getSystemUiVisibility();
            // We want to change tint color to white again.
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            this.getWindow().getDecorView().setSystemUiVisibility(flags);
        }

        if (containerLayout != null) {
            containerLayout.setBackgroundColor(bgColor);
        }

        if (titleLayout != null) {
            titleLayout.setBackgroundColor(accentColor);
        }

        if (backButton != null) {
            backButton.setColorFilter(whiteColor);
            backButton.setBackgroundResource(R.drawable.selectable_item_round_bg_transparent);
        }

        if (titleText != null) {
            titleText.setTextColor(whiteColor);
        }

        if (numberShadow != null) {
            numberShadow.setShadowColor(transparent);
            numberShadow.invalidateShadow();
        }

        if (saveButton != null) {
            saveButton.setTextColor(whiteColor);
            saveButton.setBackgroundResource(R.drawable.theme_dark_ripple_button_number_save);
        }

        if (saveShadow != null) {
            saveShadow.setShadowColor(transparent);
            saveShadow.invalidateShadow();
        }
    }

    private void onBackClick(View v) {
        this.finish();
    }


    /**
     * Grows a numeric prefix one digit at a time and keeps the first one libphonenumber maps to a
     * real region, skipping "ZZ" (unknown) and "001" (non-geographic). For "+44", "4" maps to no
     * region and "44" gives GB, so countryCode becomes 44 and the GB flag is shown; regionCode is
     * left as it was.
     */
    public final void guessRegionFromPrefix(String number) {
        if (!TextUtils.isEmpty(number)) {
            number = PhoneNumberHelper.removePlusPrefix(number);
            if (TextUtils.isEmpty(number)) {
                return;
            }
            char[] arr = number.toCharArray();
            String nextPart = "";
            for (char c : arr) {
                nextPart += c;
                try {
                    // A prefix that is not an integer throws here and is skipped, and the loop
                    // goes on with a longer prefix.
                    int code = Integer.parseInt(nextPart);
                    String region = PhoneNumberHelper.getPhoneUtil(this).getRegionCodeForCountryCode(code);
                    if (region != null && !region.equals("ZZ") && !region.equals("001")) {
                        regionCodeLower = region.toLowerCase(Locale.ENGLISH);
                        countryCode = code;
                        FlagLoader.showCountryFlag(this, flagView, regionCodeLower);
                        break;
                    }
                } catch (NumberFormatException ignored) {
                }
            }

        }
    }

    public final void updateRegionFromNumber() {
        // Without a leading plus the field is rebuilt from the country code.
        if (!dialPrefix.startsWith("+")) {
            resetToCountryCode();
            return;
        }
        PhoneNumberUtil pu = PhoneNumberHelper.getPhoneUtil(this);
        //try full number
        try {
            // A null default region makes the parser depend on the leading "+" checked above.
            Phonenumber.PhoneNumber pn = pu.parse(dialPrefix, null);
            if (pu.isValidNumber(pn)) {
                // A valid number missing either part is reported, yet its region still drives the
                // flag and save is enabled.
                if (!pn.hasCountryCode() || !pn.hasNationalNumber()) {
                    logInvalidNumber(dialPrefix, pn);
                    String regionCode = pu.getRegionCodeForNumber(pn);
                    regionCodeLower = regionCode.toLowerCase(Locale.ENGLISH);
                    countryCode = PhoneNumberHelper.countryCodeOf(this,regionCodeLower);
                    FlagLoader.showCountryFlag(this, flagView, regionCodeLower);
                    saveButton.setEnabled(true);
                    return;
                }
                // Only input equal to the canonical "+", country code and national significant
                // number form enables save; for example "+14155550123" parsed back gives the same
                // string.
                String prefixPlus = "+" + pn.getCountryCode()  + pu.getNationalSignificantNumber(pn);
                if (dialPrefix.equals(prefixPlus)) {
                    String regionCode = pu.getRegionCodeForNumber(pn);
                    regionCodeLower = regionCode.toLowerCase(Locale.ENGLISH);
                    countryCode = pn.getCountryCode();
                    FlagLoader.showCountryFlag(this, flagView, regionCodeLower);
                    saveButton.setEnabled(true);
                    return;
                }
            }
        } catch (Exception e) {
            // Parse failures are logged and fall through to the prefix guess below.
            Logger.warning(e);
        }

        if(dialPrefix.length() == 4 && !prefixLoaded) {
            prefixLoaded = true;

        }
        // At most four characters, the plus and up to three digits, are enough for any country
        // code; "+38164" is cut to "+381".
        String partialNumber = dialPrefix.length() > 4 ? dialPrefix.substring(0,4) : dialPrefix;
        guessRegionFromPrefix(partialNumber);
        // Save stays disabled for anything that is not a complete, canonically written valid
        // number.
        saveButton.setEnabled(false);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// If inflating the layout runs out of memory the screen closes before any view or
			// field is set.
			setContentView(R.layout.settings_enter_number_activity);
		} catch(OutOfMemoryError ooe) {
			Logger.error(ooe);
			finish();
			return;
		}

		Bundle extras =  getIntent().getExtras();
		if(extras != null) {
			listType = (BlockSettings.BlockType) extras.getSerializable("list_type_key");
		}
		flagView = findViewById(R.id.country_flag);
		// Cleared so no stale image shows before FlagLoader sets one.
		flagView.setImageDrawable(null);
		numberField = (SettingsEnterNumberEditText) findViewById(R.id.number);
		numberField.setPasteListener(this);
		numberField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        numberField.setOnEditorActionListener(editorActionListener);
		numberShadow = findViewById(R.id.number_sl);

		saveButton = findViewById(R.id.button_save);
		saveButton.setOnClickListener(saveClickListener);
		saveShadow = findViewById(R.id.button_save_sl);
		// Starts disabled; only updateRegionFromNumber enables it.
		saveButton.setEnabled(false);

		setupNumberInput();

		// Skipped when setup already set prefixLoaded, which happens when the starting text has
		// four characters, such as "+381".
		if(!prefixLoaded) {
		    PhoneNumberUtil pu = PhoneNumberHelper.getPhoneUtil(this);
            //pre-load PhoneNumberUtil data for +381
            try {
                pu.parse("+381", null);
            } catch(Exception ignored) {}
            prefixLoaded = true;
        }

		// The back button and title views are looked up here, and applyTheme comes last because it
		// styles them.
		backButton = findViewById(R.id.back);
		backButton.setOnClickListener(this::onBackClick);
        containerLayout = findViewById(R.id.container);
        titleLayout = findViewById(R.id.title);
        titleText = findViewById(R.id.title_text);

        applyTheme();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Paired with the shouldRequirePin check in onResume.
		PinLockUtils.markUnlocked();

	}

	@Override
	public void onResume() {
		super.onResume();

		Context ctx = getApplicationContext();
		// When a PIN is due the entry screen is opened and this one closed; otherwise the lock
		// timeout is reset.
		if (PinLockUtils.shouldRequirePin(ctx)) {
			startActivity(new Intent(this, PinEntryActivity.class));
			finish();
		} else {
			PinLockUtils.resetTimeout();
		}

	}

	@Override
	public void onPaste() {
		pasting = true;

		if(numberField.getText() != null) {

			String selectedText = numberField.getText().toString();
			if(!TextUtils.isEmpty(selectedText)) {
				numberField.setText("");
				numberField.setText(selectedText);
				numberField.setSelection(numberField.getText() != null ? numberField.getText().length() : 0);

			}
		}
		pasting = false;
	}

}
