/*
 * Shows the device's contacts as a searchable, sortable list and lets the user pick the ones to
 * apply a block setting to. Rows come from a ContactSearchLoader under loader id 1, which is
 * rebuilt from the current search text and sort flag each time the loader restarts. Picked
 * contacts live in the shared BlockListStore singleton list, and the title and done button follow
 * its size. On done, each entry's number is converted to E.164 and passed with the list type from
 * the intent to a ContactSettingsUpdater run on ThreadPools, and the activity finishes. A PIN
 * check on resume can replace the screen with PinEntryActivity.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.block;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.Loader;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.PinEntryActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.ContactSettingsUpdater;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.ShadowLayout;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.indexablelistview.IndexableListView;

import app.call.LocaleUtil;
import app.call.PhoneNumberHelper;
import app.call.ProgressDialogFragment;
import app.call.ThreadPools;
import app.callblock.BlockListStore;
import app.calls.PinLockUtils;
import app.contacts.ContactSearchLoader;
import indexscroller.SectionIndexStyle;
import logging.Logger;

import java.util.ArrayList;

/**
 * Serves as the loader callbacks for id 1 and is passed twice to the adapter constructor; onClick
 * treats every view it receives as a list row whose tag is a ViewHolder.
 */
public class SettingsContactsSelectActivity extends AppCompatActivity
		implements LoaderCallbacks<MatrixCursor>,
		View.OnClickListener {

	/**
	 * The click handlers are method references held in fields and attached to their buttons in
	 * onCreate.
	 */
	public final View.OnClickListener doneClickListener = this::onDoneClick;

	public final View.OnClickListener sortClickListener = this::onSortClick;

	public final View.OnClickListener searchClickListener = this::onSearchClick;

	public final View.OnClickListener searchBackClickListener = this::onSearchBackClick;

	public final View.OnClickListener searchClearClickListener = this::onSearchClearClick;

	public final View.OnClickListener selectAllClickListener = this::onSelectAllClick;

	/**
	 * Read from the "list_type_key" extra in onCreate and stays null when the intent carries no
	 * extras; onDoneClick passes it to ContactSettingsUpdater.
	 */
	public BlockSettings.BlockType listType;

	public IndexableListView listView;

    public TextView titleText;

	public LinearLayout titleBar;

	public View actionButtonsGap;

	public TextView emptyView;

	public EditText searchInput;

	public ProgressBar progressBar;

	public AppCompatButton doneButton;

	public LinearLayout sortButton;

	public ShadowLayout sortShadow;

	public ImageView sortIcon;

	public FrameLayout searchButton;

	public ShadowLayout searchShadow;

	public ImageView searchIcon;

	public FrameLayout selectAllButton;

	public ShadowLayout selectAllShadow;

	public ImageView selectAllIcon;

	public LinearLayout searchLayout;

	public ShadowLayout searchLayoutShadow;

	public FrameLayout searchBackButton;

	public ImageView searchBackIcon;

	public FrameLayout searchClearButton;

	public ImageView searchClearIcon;

	public TextView sortText;

	/**
	 * The cursor most recently delivered by onLoadFinished, closed in onDestroy unless the
	 * activity is only changing configuration.
	 */
	public MatrixCursor cursor;

	public SettingsContactsSelectAdapter adapter;

	public ImageButton backButton;

	/**
	 * Trimmed text of the search box, refreshed on every edit and read by onCreateLoader when the
	 * loader restarts.
	 */
	public String searchText = "";

	/**
	 * Last search text applied to the adapter; the watcher reloads only when the trimmed text
	 * differs from it, so typing "ann" then "ann " restarts nothing.
	 */
	public String filterText = "";

	public LinearLayout container;

	/**
	 * Flipped by the sort button and read by onCreateLoader; the section scroller is shown only
	 * while this is true.
	 */
	public boolean sortAscending = true;

	public SettingsContactsSelectActivity() {
	}

	/**
	 * Shows a progress dialog, converts each selected entry's first value to E.164 in list order,
	 * queues the update with listType, dismisses the dialog by tag and finishes the activity.
	 */
	private void onDoneClick(View view) {
		FragmentManager fragmentManager = this.getSupportFragmentManager();
		if (fragmentManager != null) {
			try {
				// An IllegalStateException from show, such as after the state has been saved, is
				// dropped without logging; any other failure is logged and the update still goes
				// ahead.
				ProgressDialogFragment.newInstance(0, R.string.please_wait, true, false).show(fragmentManager, "update_progress_dialog");
			} catch (IllegalStateException e) {
			} catch (Exception e) {
				Logger.logError(e);
			}
		}

		// The entries are the shared selection; selectContact and selectAll both store cursor
		// column 4 as the first value, so that is the number sent for conversion.
		ArrayList<SelectableContact> entries = BlockListStore.getInstance().getEntries();
		if (entries != null) {
			int size = entries.size();
			ArrayList<String> numbers = new ArrayList<>();

			for(int i = 0; i < size; ++i) {
				numbers.add(PhoneNumberHelper.formatNumberE164(this, entries.get(i).getFirst()));
			}

			ThreadPools.execute(new ContactSettingsUpdater(this, numbers, this.listType));
		} else {
			Logger.logError(new NullPointerException("SettingsContactsMultiSelectList.getInstance().getList() returned null"));
		}

		// The dialog is found by tag rather than by the instance built above because show may have
		// thrown; instanceof also covers a missing fragment.
		if (fragmentManager != null) {
			Fragment fragment = fragmentManager.findFragmentByTag("update_progress_dialog");
			if (fragment instanceof ProgressDialogFragment) {
				((ProgressDialogFragment)fragment).dismiss();
			}
		}

		this.finish();
	}

	/**
	 * Restarting loader 1 makes onCreateLoader build a new loader with the flipped flag; the
	 * scroller is then shown for ascending order and hidden for descending.
	 */
	private void onSortClick(View view) {
		this.sortAscending = !this.sortAscending;
		this.getSupportLoaderManager().restartLoader(1, (Bundle)null, this);
		this.sortIcon.setImageResource(this.sortAscending ? R.drawable.sort_asc : R.drawable.sort_desc);
		if (this.listView != null && this.listView.getScroller() != null) {
			if (this.sortAscending) {
				this.listView.getScroller().show();
			} else {
				this.listView.getScroller().hide();
			}
		}

	}

	/**
	 * Hides the sort, search and select-all buttons and shows the search bar; the search bar's
	 * visibility is what closeSearchIfOpen later reads as the open state. Flag 1 is SHOW_IMPLICIT.
	 */
	private void onSearchClick(View view) {
		this.sortShadow.setVisibility(View.GONE);
		this.searchShadow.setVisibility(View.GONE);
		this.actionButtonsGap.setVisibility(View.GONE);
		this.selectAllShadow.setVisibility(View.GONE);
		this.searchLayoutShadow.setVisibility(View.VISIBLE);
		this.searchInput.requestFocus();
		((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.searchInput, 1);
	}

	/**
	 * Detaches the cursor from the adapter and closes the one it held, so the list stops reading
	 * rows the loader is releasing.
	 */
	@Override
	public void onLoaderReset(Loader<MatrixCursor> loader) {
		if (loader.getId() == 1) {
			Cursor oldCursor = this.adapter.swapCursor((Cursor)null);
			if (oldCursor != null) {
				oldCursor.close();
			}
		}

	}

	/**
	 * Acts only when the button is visible, mirroring showDoneButton, which acts only when it is
	 * gone so its fade-in plays once per change.
	 */
	public final void hideDoneButton() {
		if (this.doneButton != null && this.doneButton.getVisibility() == View.VISIBLE) {
			this.doneButton.setVisibility(View.GONE);
		}

	}

	/**
	 * Returns true when it closed the search bar, letting onBackPressed treat the press as
	 * handled.
	 */
	public final boolean closeSearchIfOpen() {
		if (this.searchLayoutShadow != null && this.searchLayoutShadow.getVisibility() == View.VISIBLE) {
			this.closeSearch();
			return true;
		} else {
			return false;
		}
	}

	public final void hideKeyboard() {
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 2);
		}

	}

	/**
	 * Builds the contact from the row: column 4 becomes the first value, column 2 the second, and
	 * column 7 equal to 1 sets the selected flag. After the adapter toggles it, the title shows
	 * the full entry count.
	 */
	public final void selectContact(MatrixCursor cursor, SettingsContactsSelectAdapter.ViewHolder holder) {
		SelectableContact contact = new SelectableContact();
		contact.setViewHolder(holder);
		contact.setFirst(cursor.getString(4));
		contact.setSecond(cursor.getString(2));
		contact.setSelected(cursor.getInt(7) == 1);
		this.adapter.toggleSelection(this, contact);
		this.updateSelectionState(false);
	}

	/**
	 * A press is used up in this order: close an open search; else clear a non-empty selection and
	 * stay; only with nothing selected does the activity close. Failures from the default handling
	 * are logged.
	 */
	@Override
    public void onBackPressed() {
        if (this.closeSearchIfOpen()) {
            return;
        }
        if (BlockListStore.getInstance().getEntries().size() > 0) {
            BlockListStore.getInstance().getEntries().clear();
            this.updateSelectionState(false);
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
            return;
        }
        try {
            super.onBackPressed();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

	/**
	 * The adapter is created here but set on the list only at the first onLoadFinished; the
	 * progress bar stays visible until that first load.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.settings_contacts_select_activity);
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			this.listType = (BlockSettings.BlockType)extras.getSerializable("list_type_key");
		}

		this.adapter = new SettingsContactsSelectAdapter(this, this);
		this.listView = this.findViewById(android.R.id.list);
		this.emptyView = this.findViewById(android.R.id.empty);
		if (this.emptyView != null) {
			this.emptyView.setVisibility(View.GONE);
		}

		this.searchInput = this.findViewById(R.id.search);
		this.progressBar = this.findViewById(R.id.progressBar);
		if (this.progressBar != null) {
			this.progressBar.setVisibility(View.VISIBLE);
		}

		// On each edit whose trimmed text differs from filterText, updates the scroller, sets the
		// adapter filter, drops the selection and restarts loader 1 with the new text.
		this.searchInput.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				SettingsContactsSelectActivity.this.searchText = SettingsContactsSelectActivity.this.searchInput.getText().toString().trim();
				if (!SettingsContactsSelectActivity.this.filterText.equals(SettingsContactsSelectActivity.this.searchText) && SettingsContactsSelectActivity.this.adapter != null) {
					SettingsContactsSelectActivity.this.filterText = SettingsContactsSelectActivity.this.searchText;
					if (SettingsContactsSelectActivity.this.listView != null && SettingsContactsSelectActivity.this.listView.getScroller() != null) {
						// The scroller is kept only for an unfiltered list in ascending order; any
						// search text or descending order hides it.
						if (SettingsContactsSelectActivity.this.searchText.isEmpty() && SettingsContactsSelectActivity.this.sortAscending) {
							SettingsContactsSelectActivity.this.listView.getScroller().show();
						} else {
							SettingsContactsSelectActivity.this.listView.getScroller().hide();
						}
					}

					SettingsContactsSelectActivity.this.adapter.setFilterText(SettingsContactsSelectActivity.this.searchText);
					// The selection is emptied on every filter change, so entries picked from the
					// old rows do not carry over to the reloaded list.
					BlockListStore.getInstance().getEntries().clear();
					SettingsContactsSelectActivity.this.updateSelectionState(false);
					SettingsContactsSelectActivity.this.getSupportLoaderManager().restartLoader(1, (Bundle)null, SettingsContactsSelectActivity.this);
				}

			}

			public void afterTextChanged(Editable editable) {
			}
		});
		// The listed language codes (Arabic, Hebrew under both "iw" and "he", Hindi, Japanese,
		// Korean, Chinese, Thai) get no section scroller; every other language gets one in white
		// text on the primary color.
		String lang = LocaleUtil.currentLanguage();
		if (!lang.equalsIgnoreCase("ar") && !lang.equalsIgnoreCase("iw") && !lang.equalsIgnoreCase("he") && !lang.equalsIgnoreCase("hi") && !lang.equalsIgnoreCase("ja") && !lang.equalsIgnoreCase("ko") && !lang.equalsIgnoreCase("zh") && !lang.equalsIgnoreCase("th")) {
			int fontColor = ContextCompat.getColor(this, R.color.white);
			int primaryColor = ContextCompat.getColor(this, R.color.colorPrimary);
			SectionIndexStyle sectionStyle = new SectionIndexStyle(fontColor, 255, primaryColor);
			this.listView.toggleScroller(true, 0, sectionStyle);
			if (this.sortAscending) {
				this.listView.getScroller().show();
			} else {
				this.listView.getScroller().hide();
			}
		} else {
			this.listView.toggleScroller(false, 0, null);
		}

		// Any scroll state other than 0, which is SCROLL_STATE_IDLE, hides the keyboard once the
		// user starts moving the list.
		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState != 0) {
					SettingsContactsSelectActivity.this.hideKeyboard();
				}

			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		this.backButton = this.findViewById(R.id.back);
		this.backButton.setOnClickListener(this::onBackClick);
		this.titleText = this.findViewById(R.id.title_text);
		this.titleBar = this.findViewById(R.id.title);
		this.doneButton = this.findViewById(R.id.btn_done);
		this.doneButton.setOnClickListener(doneClickListener);
		this.sortButton = this.findViewById(R.id.btn_sort);
		this.sortButton.setOnClickListener(sortClickListener);
		this.sortIcon = this.findViewById(R.id.btn_sort_icon);
		this.sortIcon.setImageResource(R.drawable.sort_asc);
		this.sortText = this.findViewById(R.id.btn_sort_text);
		this.sortShadow = this.findViewById(R.id.btn_sort_sl);
		this.searchButton = this.findViewById(R.id.btn_search);
		this.searchButton.setOnClickListener(searchClickListener);
		this.searchIcon = this.findViewById(R.id.btn_search_icon);
		this.searchShadow = this.findViewById(R.id.btn_search_sl);
		this.actionButtonsGap = this.findViewById(R.id.action_buttons_gap);
		this.searchLayout = this.findViewById(R.id.search_layout);
		this.searchLayoutShadow = this.findViewById(R.id.search_layout_sl);
		this.searchBackButton = this.findViewById(R.id.search_back);
		this.searchBackButton.setOnClickListener(searchBackClickListener);
		this.searchBackIcon = this.findViewById(R.id.search_back_icon);
		this.searchClearButton = this.findViewById(R.id.search_clear);
		this.searchClearButton.setOnClickListener(searchClearClickListener);
		this.searchClearIcon = this.findViewById(R.id.search_clear_icon);
		this.selectAllButton = this.findViewById(R.id.btn_select_all);
		this.selectAllButton.setOnClickListener(selectAllClickListener);
		this.selectAllIcon = this.findViewById(R.id.btn_select_all_icon);
		this.selectAllShadow = this.findViewById(R.id.btn_select_all_sl);
		this.container = this.findViewById(R.id.container);
		// Runs after every view field is assigned, since applyTheme styles those fields and skips
		// any that are still null.
		this.applyTheme();
		// Called after the views are bound, because onLoadFinished uses listView, emptyView and
		// progressBar.
		this.getSupportLoaderManager().initLoader(1, (Bundle)null, this);
	}

	/**
	 * Closes the last delivered cursor, unless a configuration change keeps the loader, which
	 * delivers that cursor again to the new activity. Failures are only printed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			if (!this.isChangingConfigurations() && this.cursor != null && !this.cursor.isClosed()) {
				this.cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Paired with onResume: pausing calls markUnlocked, and resuming either sends the user to PIN
	 * entry or resets the timeout.
	 */
	@Override
	public void onPause() {
		super.onPause();
		PinLockUtils.markUnlocked();
	}

	@Override
	public void onResume() {
		super.onResume();
		// When a PIN is required, the activity starts PinEntryActivity and finishes itself instead
		// of showing the list.
		if (PinLockUtils.shouldRequirePin(getApplicationContext())) {
			startActivity(new Intent(this, PinEntryActivity.class));
			finish();
		} else {
			PinLockUtils.resetTimeout();
		}
	}

	/**
	 * Only id 1 is served; the loader takes searchText and sortAscending as they are at this
	 * moment, so changes apply only through restartLoader. Any other id is logged and gets null.
	 */
	@Override
	public Loader<MatrixCursor> onCreateLoader(int id, Bundle args) {
		if (id == 1) {
			return new ContactSearchLoader(this, this.searchText, this.sortAscending, ContactSearchLoader.ListMode.CALL_BLOCKING);
		}
		Logger.logWarning("onCreateLoader - incorrect ID provided (" + id + ")");
		return null;
	}

	@Override
	public void onLoadFinished(Loader<MatrixCursor> loader, MatrixCursor data) {
		// Stored before the id check, so onDestroy can close whatever cursor arrived last.
		this.cursor = data;
		if (loader.getId() == 1) {
			// The cursor returned by swapCursor is closed here because the adapter no longer uses
			// it.
			Cursor oldCursor = this.adapter.swapCursor(this.cursor);
			if (oldCursor != null) {
				oldCursor.close();
			}

			if (this.listView != null) {
				// The adapter is attached on the first delivery only; later loads just swap
				// cursors.
				if (this.listView.getAdapter() == null) {
					this.listView.setAdapter(this.adapter);
				}

				// Both outcomes hide the progress bar: with rows the list shows, scrolled to the
				// top; with none the empty view replaces it.
				if (this.adapter.getCount() > 0) {
					if (this.emptyView != null) {
						this.emptyView.setVisibility(View.GONE);
					}

					if (this.progressBar != null) {
						this.progressBar.setVisibility(View.GONE);
					}

					if (this.listView != null) {
						this.listView.setSelection(0);
						this.listView.setVisibility(View.VISIBLE);
					}
				} else {
					if (this.listView != null) {
						this.listView.setVisibility(View.GONE);
					}

					if (this.progressBar != null) {
						this.progressBar.setVisibility(View.GONE);
					}

					if (this.emptyView != null) {
						this.emptyView.setVisibility(View.VISIBLE);
					}
				}
			}
		}

	}

	/**
	 * Clearing the text goes through the text watcher, so a non-empty filter reloads the full list
	 * and drops the selection before the action buttons return. Failures are logged.
	 */
	public final void closeSearch() {
		try {
			this.searchInput.setText("");
			this.hideKeyboard();
			this.searchLayoutShadow.setVisibility(View.GONE);
			this.sortShadow.setVisibility(View.VISIBLE);
			this.searchShadow.setVisibility(View.VISIBLE);
			this.actionButtonsGap.setVisibility(View.VISIBLE);
			this.selectAllShadow.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			Logger.logError(e);
		}

	}

	private void onSearchBackClick(View view) {
		this.closeSearch();
	}

	/**
	 * Empties the search box through the text watcher, reloading unfiltered rows while the search
	 * bar stays open.
	 */
	private void onSearchClearClick(View view) {
		this.searchInput.setText("");
	}

	/**
	 * Rebuilds the shared selection from every row the adapter counts, reading each row from the
	 * list view, then refreshes the state with the starred adjustment and redraws the rows.
	 * Failures are logged.
	 */
	public final void selectAll() {
		try {
			if (this.adapter == null) {
				return;
			}

			int count = this.adapter.getCount();
			BlockListStore.getInstance().getEntries().clear();

			for(int i = 0; i < count; ++i) {
				MatrixCursor cursor = (MatrixCursor) this.listView.getItemAtPosition(i);
				if (cursor != null) {
					String second = cursor.getString(2);
					String extra = cursor.getString(3);
					String display = cursor.getString(4);
					// rows with only column 2 set are not selected
					boolean skipped = second != null && extra == null && display == null;
					if (!skipped) {
						SelectableContact contact = new SelectableContact();
						contact.setFirst(display);
						contact.setSecond(second);
						BlockListStore.getInstance().getEntries().add(contact);
					}
				}
			}

			// Passing true subtracts ContactSearchLoader.starredCount from the title count; with
			// 12 entries and a starred count of 2 the title shows 10.
			this.updateSelectionState(true);
			if (this.adapter != null) {
				this.adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			Logger.logError(e);
		}

	}

	private void onSelectAllClick(View view) {
		this.selectAll();
	}

	private void onBackClick(View view) {
		this.finish();
	}

    /**
     * Uses the row's ViewHolder tag to fetch the row at its stored position; a view without that
     * tag throws, and the exception is logged.
     */
    public final void onItemClick(View v) {
        try {
            SettingsContactsSelectAdapter.ViewHolder holder = (SettingsContactsSelectAdapter.ViewHolder) v.getTag();
            MatrixCursor cursor = (MatrixCursor) adapter.getItem(holder.position);
            if (cursor != null) {
                selectContact(cursor, holder);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

	@Override
	public void onClick(View v) {
		onItemClick(v);
	}

    /**
     * A count of 0 shows the select_contacts text; any other count fills items_selected, so 3
     * gives that string formatted with 3.
     */
    public final void updateTitle(int count) {
        if (titleText != null) {
            if (count == 0) {
                titleText.setText(getString(R.string.select_contacts));
            } else {
                titleText.setText(getString(R.string.items_selected, count));
            }
        }
    }

	/**
	 * Colors the bars, buttons, icons and search field from fixed resources, skipping any view
	 * that is null.
	 */
	public final void applyTheme() {
		int topBarBg = ContextCompat.getColor(this, R.color.contactsGreen);
		int bottomBarBg = ContextCompat.getColor(this, R.color.colorPrimary);
		int buttonTextAndBg = ContextCompat.getColor(this, R.color.white);
		int buttonShadow = ContextCompat.getColor(this, R.color.transparent);
		int iconTint = ContextCompat.getColor(this, R.color.white);
		int searchHintText = ContextCompat.getColor(this, R.color.white_transparent_80);
		int uiVisibility = this.getWindow().getDecorView().getSystemUiVisibility();
		// Masking with -8193 clears bit 0x2000, SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, so status bar
		// icons are drawn light.
		this.getWindow().getDecorView().setSystemUiVisibility(uiVisibility & -8193);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			this.getWindow().setNavigationBarColor(bottomBarBg);
			uiVisibility = this.getWindow().getDecorView().getSystemUiVisibility();
			// On Android O and above, masking with -17 clears bit 0x10,
			// SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, to go with the navigation bar color set just
			// before.
			this.getWindow().getDecorView().setSystemUiVisibility(uiVisibility & -17);
		}

		if (this.container != null) {
			this.container.setBackgroundColor(bottomBarBg);
		}

		if (this.titleBar != null) {
			this.titleBar.setBackgroundColor(topBarBg);
		}

		if (this.backButton != null) {
			this.backButton.setColorFilter(buttonTextAndBg);
			this.backButton.setBackgroundResource(R.drawable.selectable_item_round_bg_transparent);
		}

		if (this.titleText != null) {
			this.titleText.setTextColor(buttonTextAndBg);
		}

		if (this.doneButton != null) {
			this.doneButton.setTextColor(buttonTextAndBg);
			this.doneButton.setBackgroundResource(R.drawable.theme_dark_selection_done_btn_contacts_bg);
		}

		if (this.sortShadow != null) {
			this.sortShadow.setShadowColor(buttonShadow);
			this.sortShadow.refreshShadow();
		}

		if (this.sortIcon != null) {
			this.sortIcon.setColorFilter(iconTint);
		}

		if (this.sortText != null) {
			this.sortText.setTextColor(iconTint);
		}

		if (this.searchShadow != null) {
			this.searchShadow.setShadowColor(buttonShadow);
			this.searchShadow.refreshShadow();
		}

		if (this.searchIcon != null) {
			this.searchIcon.setColorFilter(iconTint);
		}

		if (this.selectAllShadow != null) {
			this.selectAllShadow.setShadowColor(buttonShadow);
			this.selectAllShadow.refreshShadow();
		}

		if (this.selectAllIcon != null) {
			this.selectAllIcon.setColorFilter(iconTint);
		}

		if (this.searchLayoutShadow != null) {
			this.searchLayoutShadow.setShadowColor(buttonShadow);
			this.searchLayoutShadow.refreshShadow();
		}

		if (this.searchBackIcon != null) {
			this.searchBackIcon.setColorFilter(iconTint);
		}

		if (this.searchInput != null) {
			this.searchInput.setTextColor(iconTint);
			this.searchInput.setHintTextColor(searchHintText);
		}

		if (this.searchClearIcon != null) {
			this.searchClearIcon.setColorFilter(iconTint);
		}

		if (this.emptyView != null) {
			this.emptyView.setTextColor(buttonTextAndBg);
		}

		if (this.sortButton != null) {
			this.sortButton.setBackgroundResource(R.drawable.theme_dark_contacts_sort_button_selector);
		}

		if (this.searchButton != null) {
			this.searchButton.setBackgroundResource(R.drawable.contacts_btn_green_bg);
		}

		if (this.selectAllButton != null) {
			this.selectAllButton.setBackgroundResource(R.drawable.contacts_btn_green_bg);
		}

		if (this.searchLayout != null) {
			this.searchLayout.setBackgroundResource(R.drawable.contacts_search_bg_2);
		}

		if (this.searchBackButton != null) {
			this.searchBackButton.setBackgroundResource(R.drawable.selectable_item_round_bg_transparent);
		}

		if (this.searchClearButton != null) {
			this.searchClearButton.setBackgroundResource(R.drawable.selectable_item_round_bg_transparent);
		}

	}

	/**
	 * The fade-in runs only when the button was gone, so repeated calls while it is visible do not
	 * replay it.
	 */
	public final void showDoneButton() {
		if (this.doneButton != null && this.doneButton.getVisibility() == View.GONE) {
			this.doneButton.setVisibility(View.VISIBLE);
			YoYo.with(Techniques.FadeIn).duration(300L).playOn(this.doneButton);
		}

	}

	/**
	 * The title count is the entry count, minus the static ContactSearchLoader.starredCount only
	 * when updateTitle is true and that count is positive; 8 entries with 3 starred show 5. The
	 * done button depends on the raw size alone.
	 */
	public final void updateSelectionState(boolean updateTitle) {
		try {
			if (updateTitle && ContactSearchLoader.starredCount > 0) {
				int count = BlockListStore.getInstance().getEntries().size() - ContactSearchLoader.starredCount;
				this.updateTitle(count);
			} else {
				this.updateTitle(BlockListStore.getInstance().getEntries().size());
			}

			if (BlockListStore.getInstance().getEntries().size() > 0) {
				this.showDoneButton();
			} else {
				this.hideDoneButton();
			}
		} catch (Exception e) {
			Logger.logError(e);
		}

	}

    /* Static accessors for the activity's state */
    public static SettingsContactsSelectAdapter getAdapter(SettingsContactsSelectActivity self) { return self.adapter; }
    /**
     * The static accessors read or write the given instance's fields directly, without touching
     * views or loaders.
     */
    public static IndexableListView getListView(SettingsContactsSelectActivity self) { return self.listView; }
    public static String getFilterText(SettingsContactsSelectActivity self) { return self.filterText; }
    public static EditText getSearchInput(SettingsContactsSelectActivity self) { return self.searchInput; }
    public static String getSearchText(SettingsContactsSelectActivity self) { return self.searchText; }
    public static boolean isSortAscending(SettingsContactsSelectActivity self) { return self.sortAscending; }
    /**
     * These setters bypass the text watcher, so they change what the next edit is compared with
     * and what a later restart reads, but trigger no reload themselves.
     */
    public static void setFilterText(SettingsContactsSelectActivity self, String value) { self.filterText = value; }
    public static void setSearchText(SettingsContactsSelectActivity self, String value) { self.searchText = value; }
    public static void hideKeyboardFrom(SettingsContactsSelectActivity self) { self.hideKeyboard(); }
    /**
     * Forwards updateTitle unchanged, so true applies the starred-count subtraction to the title.
     */
    public static void refreshSelectionState(SettingsContactsSelectActivity self, boolean updateTitle) { self.updateSelectionState(updateTitle); }

}
