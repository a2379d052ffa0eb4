/*
 * Shows a dial pad above a call-history list and dials what is typed. Each key press edits the raw
 * string in digits and re-renders the field through a libphonenumber AsYouTypeFormatter. Each
 * edit, and each change to the search box, restarts loader 0, whose CallLogCursorLoader filters
 * history by those digits and the log-type spinner; each result is swapped into
 * CallHistoryAdapter. Dialing from the action button or from a row goes through
 * AssistedDialingHelper and then to the host when it is an InCallScreenActivity. The dial pad
 * container, show-dialpad button and search bar are animated with YoYo and coordinated by the
 * dialpadDismissed and searchActive flags, while editingDigits keeps the field's TextWatcher out
 * of the class's own text changes.
 */
package app.dialer;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.call.InCallScreenActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.LookupPositionResult;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.LookupRequest;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.AppSettings;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.CmDialpadView;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.CmDigitsEditText;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.CallLogCursorLoader;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.ShadowLayout;

import tasks.TaskRunner;


import app.call.PhoneNumberHelper;
import app.call.SwipeDetector;

import app.calls.AssistedDialingHelper;
import app.calls.CrashReporter;

import base.BaseFragment;

import sim.SimManager;

import logging.Logger;

/**
 * Touches on the dial pad view are handed to the swipe gesture detector, and clicks on call
 * buttons in history rows arrive through onClick.
 */
public class DialpadFragment extends BaseFragment implements View.OnTouchListener, View.OnClickListener
{
	/**
	 * The six EXTRA_ keys are read from the arguments on first creation and from the saved state
	 * after that, and onSaveInstanceState writes all six back.
	 */
	public static final String EXTRA_REGION_CODE = "EXTRA_REGION_CODE";
	public static final String EXTRA_FORMAT_AS_YOU_TYPE = "EXTRA_FORMAT_AS_YOU_TYPE";
	public static final String EXTRA_ENABLE_STAR = "EXTRA_ENABLE_STAR";
	public static final String EXTRA_ENABLE_POUND = "EXTRA_ENABLE_POUND";
	public static final String EXTRA_ENABLE_PLUS = "EXTRA_ENABLE_PLUS";
	public static final String EXTRA_CURSOR_VISIBLE = "EXTRA_CURSOR_VISIBLE";

	public CmDialpadView dialpadView;
	/**
	 * Shows the formatted number; the raw dialable string lives in digits.
	 */
	public CmDigitsEditText digitsField;

	/**
	 * Stateful: it holds every digit fed to it since it was created or cleared. Appending at the
	 * end feeds it one digit, while any other edit replaces it with a fresh formatter and replays
	 * the whole number.
	 */
	public AsYouTypeFormatter formatter;
	public String regionCode = "US";
	/**
	 * When false, the field shows the raw digits and formatter output is never displayed.
	 */
	public boolean formatAsYouType = true;
	public boolean enableStar = true;
	public boolean enablePound = true;
	public boolean enablePlus = true;
	public boolean cursorVisible = false;

	public ShadowLayout dialpadContainer;

	/**
	 * Set to true just before an animated hide of the dial pad container and back to false when
	 * that animation ends, so it marks a hide in progress. openSearch and the scroll listener
	 * check it so they don't start a second animation.
	 */
	public boolean dialpadDismissed = false;
	public TextView emptyView;
	public LinearLayout searchLayout;
	public RecyclerView callHistoryList;
	public FrameLayout searchBack;
	public ImageView searchBackIcon;
	public EditText searchEdit;
	/**
	 * Set to true by openSearch and cleared when hideShowButton's zoom-out ends. While it is true,
	 * openSearch, onHideDialpadClick and a downward swipe do nothing.
	 */
	public boolean searchActive = false;
	public FrameLayout dialpadBg;
	public FrameLayout btnSearch;
	public ImageView btnSearchIcon;
	public ShadowLayout btnSearchShadow;
	public ShadowLayout searchLayoutShadow;
	public FrameLayout searchClear;
	public ImageView searchClearIcon;
	public FrameLayout actionButtonsGap;
	public ProgressBar progressBar;
	public CallHistoryAdapter historyAdapter;
	public ShadowLayout logTypeSpinnerShadow;
	public ShadowLayout showDialpadButtonLayout;

	//keep cursor for exiting
	public MatrixCursor historyCursor;
	/**
	 * Hidden whenever digits is empty and faded in on the first digit.
	 */
	public ImageButton deleteButton;
	public final Handler handler = new Handler();
	public RelativeLayout logTypeSpinnerLayout;
	public Spinner logTypeSpinner;
	/**
	 * Built in onCreateView from swipeListener; onTouch feeds it every touch on the dial pad view.
	 */
	public GestureDetector touchHandler;

	/**
	 * True while this class changes the digits field text itself. The field's TextWatcher
	 * reformats only when it is false, so programmatic setText calls don't re-enter
	 * reformatDigitsFromText. Each method that sets it resets it on every return path.
	 */
	public boolean editingDigits = false;
	/**
	 * Reset to false in onCreateView before the spinner listener is attached, so the first
	 * selection event only arms the listener and doesn't reload history.
	 */
	public boolean spinnerReady = false;
	public ImageView logTypeIcon;
	public ImageView logTypeArrow;
	/**
	 * Spinner position, passed to the call-log loader as its type filter; positions 0 to 6 each
	 * map to an icon.
	 */
	public int logTypeIndex = 0;
	/**
	 * Raw dialable text with no formatting characters, and the query for the history loader. The
	 * search box also writes its trimmed text here.
	 */
	public String digits = "";
	/**
	 * False until the first load result arrives; each later result first prefills the adapter's
	 * view pool.
	 */
	public boolean loading = false;

	public final View.OnClickListener showDialpadClickListener = this::onShowDialpadClick;
	/**
	 * An upward swipe only resets pressed key states. A downward swipe outside search slides the
	 * dial pad away, marking the hide as in progress, and brings back the show-dialpad button if
	 * it is hidden. Both directions return true, so the detector treats the gesture as handled.
	 */
	public final SwipeDetector swipeListener = new SwipeDetector()
	{
		@Override
		public boolean onSwipe(SwipeDirection direction)
		{

			if (direction == SwipeDetector.SwipeDirection.up)
			{
				Logger.debug("onSwipe: up");

				getDialpadView(DialpadFragment.this).resetKeyStates();

			}
			if (direction == SwipeDetector.SwipeDirection.down)
			{
				Logger.debug("onSwipe: down");

				if (!isSearchActive(DialpadFragment.this))
				{
					if (getDialpadContainerLayout(DialpadFragment.this) != null && getDialpadContainerLayout(DialpadFragment.this).getVisibility() == View.VISIBLE)
					{
						setDialpadDismissed(DialpadFragment.this, true);
						hideDialpadContainer(true);
						getDialpadView(DialpadFragment.this).resetKeyStates();
					}
					// The show button is hidden with INVISIBLE rather than GONE, so this check
					// matches only the state hideShowButton leaves.
					if (getShowDialpadButtonLayout(DialpadFragment.this) != null && getShowDialpadButtonLayout(DialpadFragment.this).getVisibility() == View.INVISIBLE)
					{
						showShowDialpadButton();
					}
				}


			}

			return true;
		}
	};

	/**
	 * Continues callDigits with the lookup result for the typed number. If the assisted-dialing
	 * helper reports that it handled the number, nothing else happens. Otherwise the digits and
	 * the result's SIM slot go to the host, but only when it is an InCallScreenActivity.
	 */
	private void placeCallForContact(Activity context, LookupPositionResult contact)
	{
		if (AssistedDialingHelper.showAssistedDialingIfNeeded(context, getFragmentManager(), digits, contact.getSimSlot()))
		{
			return;
		}

		if (context instanceof InCallScreenActivity)
		{
			((InCallScreenActivity)context).showToastMessage(digits, contact.getSimSlot());
		}
	}

	/**
	 * Only loader id 0 is used. Each restartLoader(0, ...) makes onCreateLoader build a new
	 * CallLogCursorLoader from the current digits and log type at that moment.
	 */
	public final LoaderManager.LoaderCallbacks<MatrixCursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<MatrixCursor>()
	{
		@Override
		public void onLoadFinished(Loader<MatrixCursor> loader, MatrixCursor data)
		{
			// Stored for any loader id, so onDestroy can close the last delivered cursor.
			historyCursor = data;
			if (loader.getId() == 0)
			{
				// The first delivery only sets loading to true; every later delivery prefills the
				// adapter's view pool before swapping.
				if (loading)
				{
					historyAdapter.prefillViewPool();
				}
				else
				{
					loading = true;
				}

				// swapCursor returns the cursor the adapter used before; it is closed here because
				// nothing reads it any more.
				Cursor old = historyAdapter.swapCursor(getHistoryCursor(DialpadFragment.this));
				if (old != null)
				{
					old.close();
				}

				if (getCallHistoryList(DialpadFragment.this) != null)
				{
					// The adapter is attached on the first result, not in onCreateView, so the
					// list has no adapter until data arrives.
					if (getCallHistoryList(DialpadFragment.this).getAdapter() == null)
					{
						getCallHistoryList(DialpadFragment.this).setAdapter(getHistoryAdapter(DialpadFragment.this));
					}
				}

				// Exactly one of the list and the empty view ends up visible, and the progress bar
				// that reloadCallHistory showed is hidden in both cases.
				if (getHistoryAdapter(DialpadFragment.this).getItemCount() > 0)
				{
					if (getEmptyView(DialpadFragment.this) != null)
					{
						getEmptyView(DialpadFragment.this).setVisibility(View.GONE);
					}
					if (getProgressBar(DialpadFragment.this) != null)
					{
						getProgressBar(DialpadFragment.this).setVisibility(View.GONE);
					}
					if (getCallHistoryList(DialpadFragment.this) != null)
					{
						getCallHistoryList(DialpadFragment.this).setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (getCallHistoryList(DialpadFragment.this) != null)
					{
						getCallHistoryList(DialpadFragment.this).setVisibility(View.GONE);
					}
					if (getProgressBar(DialpadFragment.this) != null)
					{
						getProgressBar(DialpadFragment.this).setVisibility(View.GONE);
					}
					if (getEmptyView(DialpadFragment.this) != null)
					{
						getEmptyView(DialpadFragment.this).setVisibility(View.VISIBLE);
					}
				}

				// Each new result scrolls back to the first row, so a changed query always starts
				// at the top. The cast holds because onCreateView installs a LinearLayoutManager.
				if (getCallHistoryList(DialpadFragment.this) != null)
				{
					((LinearLayoutManager)getCallHistoryList(DialpadFragment.this).getLayoutManager()).scrollToPositionWithOffset(0, 0);
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<MatrixCursor> loader)
		{
			if (loader.getId() == 0)
			{
				// On reset the adapter lets go of its cursor, and the old cursor is closed.
				Cursor old = historyAdapter.swapCursor(null);
				if (old != null)
				{
					old.close();
				}
			}
		}

		@Override
		public Loader<MatrixCursor> onCreateLoader(int id, Bundle args)
		{
			// Any other id is logged and gets a null loader.
			if (id == 0)
			{
				return new CallLogCursorLoader(getActivity(), null, getDigitsText(DialpadFragment.this), getLogTypeIndex(DialpadFragment.this), CallLogCursorLoader.Mode.MAIN);
			}
			else
			{
				Logger.error("onCreateLoader - incorrect ID provided (" +
						id + ")");
				return null;
			}
		}
	};

	public final AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
		{
			// The first event after onCreateView only sets spinnerReady; later events apply the
			// selection.
			if (isSpinnerReady(DialpadFragment.this))
			{
				// The selected position becomes the log-type filter and picks the icon; a position
				// outside 0 to 6 keeps the current icon.
				setLogTypeIndex(DialpadFragment.this, getLogTypeSpinner(DialpadFragment.this).getSelectedItemPosition());
				switch (getLogTypeIndex(DialpadFragment.this))
				{
					case 0:
						getLogTypeIcon(DialpadFragment.this).setImageResource(R.drawable.agenda);
						break;
					case 1:
						getLogTypeIcon(DialpadFragment.this).setImageResource(R.drawable.call_received);
						break;
					case 2:
						getLogTypeIcon(DialpadFragment.this).setImageResource(R.drawable.call_made);
						break;
					case 3:
						getLogTypeIcon(DialpadFragment.this).setImageResource(R.drawable.call_missed);
						break;
					case 4:
						getLogTypeIcon(DialpadFragment.this).setImageResource(R.drawable.round_voicemail_black_18);
						break;
					case 5:
						getLogTypeIcon(DialpadFragment.this).setImageResource(R.drawable.call_rejected);
						break;
					case 6:
						getLogTypeIcon(DialpadFragment.this).setImageResource(R.drawable.call_blocked);
						break;
					default:
						break;
				}
				// Restarts the history load so the new filter takes effect.
				reloadCallHistory();
			}
			else
			{
				setSpinnerReady(DialpadFragment.this, true);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView)
		{

		}
	};

	public final View.OnClickListener fabOkListener = (view) -> callDigits(view);

	public final View.OnClickListener searchClickListener = (view) -> showSearch(view);

	public final View.OnClickListener searchBackListener = (view) -> onSearchBackClick(view);

	public final View.OnClickListener searchClearListener = (view) -> onSearchClearClick(view);

	/**
	 * True only when the search bar is visible and its text is blank after trimming; a hidden bar
	 * or a missing edit field gives false.
	 */
	public boolean isSearchBoxEmpty()
	{

		if (searchLayoutShadow != null && searchLayoutShadow.getVisibility() == View.VISIBLE && searchEdit != null)
		{
			if (searchEdit.getText().toString().trim().isEmpty())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true when it closed a visible search bar, so the caller knows the back press was
	 * used; false leaves the back press to the caller.
	 */
	public boolean handleBack()
	{
		if (searchLayoutShadow != null && searchLayoutShadow.getVisibility() == View.VISIBLE)
		{
			closeSearch();
			return true;
		}
		return false;
	}

	/**
	 * With animation, the container slides down for 400 ms and only then becomes GONE; without
	 * animation it goes at once. Both paths end with dialpadDismissed false. A null container
	 * makes this a no-op.
	 */
	public void hideDialpadContainer(boolean animatedHide)
	{
		if (dialpadContainer != null)
		{
			if (animatedHide)
			{
				YoYo.with(Techniques.SlideOutDown).duration(400).withListener(new Animator.AnimatorListener()
				{
					@Override
					public void onAnimationStart(Animator animator)
					{

					}

					@Override
					public void onAnimationEnd(Animator animator)
					{
						getDialpadContainerLayout(DialpadFragment.this).setVisibility(View.GONE);
						setDialpadDismissed(DialpadFragment.this, false);
						// After the hide, an empty number gets its cursor moved to the end of the
						// field text.
						if (getDigitsText(DialpadFragment.this).length() == 0)
						{
							if (getDigitsView(DialpadFragment.this) != null && getDigitsView(DialpadFragment.this).getText() != null)
							{
								getDigitsView(DialpadFragment.this).setSelection(getDigitsView(DialpadFragment.this).getText().length());
							}
						}
					}

					@Override
					public void onAnimationCancel(Animator animator)
					{

					}

					@Override
					public void onAnimationRepeat(Animator animator)
					{

					}
				}).playOn(dialpadContainer);
			}
			else
			{
				dialpadContainer.setVisibility(View.GONE);
				dialpadDismissed = false;
			}
		}

	}

	/**
	 * Does nothing while digits is empty.
	 */
	private void callDigits(View view)
	{
		if (!TextUtils.isEmpty(digits))
		{
			final Activity context = getActivity();
			// On multi-SIM devices the number is reduced to dial characters, formatted as E.164
			// and looked up with slot -1 through TaskRunner. The callback continues in
			// placeCallForContact with the result's SIM slot.
			if (SimManager.getInstance(context).isMultiSim())
			{
				String number = PhoneNumberHelper.formatNumberE164(context, PhoneNumberHelper.stripNonDialChars(digits));
				LookupRequest request = new LookupRequest(number, -1);
				TaskRunner asyncTaskExecutor = new TaskRunner();

				asyncTaskExecutor.execute(request, (contact) -> placeCallForContact(context, contact));
			}
			else
			{
				// A single-SIM device uses slot 0, with the same assisted-dialing check before
				// handing the number to the host.
				if (AssistedDialingHelper.showAssistedDialingIfNeeded(context, getFragmentManager(), digits, 0))
				{
					return;
				}
				if (context instanceof InCallScreenActivity)
				{
					((InCallScreenActivity)context).showToastMessage(digits, 0);
				}
			}
		}
	}

	/**
	 * hideDialpad(true) also clears the typed number and the search text. The toolbar row is then
	 * replaced by the search bar, which gets focus and the soft keyboard.
	 */
	private void showSearch(View view)
	{
		hideDialpad(true);
		logTypeSpinnerShadow.setVisibility(View.GONE);
		actionButtonsGap.setVisibility(View.GONE);
		btnSearchShadow.setVisibility(View.GONE);
		searchLayoutShadow.setVisibility(View.VISIBLE);
		searchEdit.requestFocus();
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
	}

	private void onSearchClearClick(View view)
	{
		searchEdit.setText("");
	}

	private void onSearchBackClick(View view)
	{
		closeSearch();
	}

	private void onShowDialpadClick(View view)
	{
		openSearch();
	}

	private void onZeroClick(View view)
	{
		appendDigit('0');
	}

	/**
	 * Registered only when enablePlus is set. Returning true consumes the long press, so the zero
	 * click doesn't also fire.
	 */
	private boolean onZeroLongClick(final View view)
	{
		appendDigit('+');
		return true;
	}

	private void onOneClick(View view)
	{
		appendDigit('1');
	}

	private void onTwoClick(View view)
	{
		appendDigit('2');
	}

	private void onThreeClick(View view)
	{
		appendDigit('3');
	}

	private void onFourClick(View view)
	{
		appendDigit('4');
	}

	private void onFiveClick(View view)
	{
		appendDigit('5');
	}

	private void onSixClick(View view)
	{
		appendDigit('6');

	}

	private void onSevenClick(View view)
	{
		appendDigit('7');
	}

	private void onEightClick(View view)
	{
		appendDigit('8');
	}

	private void onNineClick(View view)
	{
		appendDigit('9');
	}

	private void onStarClick(View view)
	{
		appendDigit('*');
	}

	private void onPoundClick(View view)
	{
		appendDigit('#');
	}

	/**
	 * Clears the number and the search text in one step.
	 */
	private boolean onDeleteLongClick(View view)
	{
		clearDigits();
		searchEdit.setText("");
		return true;
	}

	private void onDeleteClick(View view)
	{
		deleteDigit();
	}

	/**
	 * Ignored while openSearch's animation runs; hideDialpad(false) keeps the typed digits.
	 */
	private void onHideDialpadClick(View view)
	{
		if (!searchActive)
		{
			hideDialpad(false);
		}
	}

	/**
	 * With the cursor at the end of the field, the digit is appended to digits and fed once to the
	 * existing formatter. Otherwise the text on each side of the selection is stripped to dial
	 * characters, and the digit goes between them, replacing any selected text. The whole number
	 * is then reformatted from a fresh formatter, and the cursor is placed after the new digit.
	 */
	private void appendDigit(char digit)
	{
		editingDigits = true;

		String strDigits = "";
		if (digitsField.getText() != null)
		{
			strDigits = digitsField.getText().toString();
		}
		int start = digitsField.getSelectionStart();
		// -1 means the field has no cursor; the failure is reported and the key press is dropped.
		if (start == -1)
		{
			CrashReporter.recordException(new RuntimeException("selectionStart: -1"));
			editingDigits = false;
			return;
		}
		if (start == strDigits.length())
		{
			digits += digit;
			if (formatAsYouType)
			{
				// Relies on the formatter already holding exactly the earlier digits, since
				// inputDigit returns the whole formatted number so far.
				digitsField.setText(formatter.inputDigit(digit));
			}
			else
			{
				digitsField.setText(digits);
			}
			digitsField.setSelection(digitsField.getText().length());
		}
		else
		{
			int end = digitsField.getSelectionEnd();
			// Example: field text "55 13" with the cursor at 3, before the 1. left is "55 ",
			// stripped to "55"; right is "13"; pressing 2 gives digits "55213".
			String left = strDigits.substring(0, start);
			String right = strDigits.substring(end);
			left = PhoneNumberHelper.stripNonDialChars(left);
			right = PhoneNumberHelper.stripNonDialChars(right);
			digits = left + digit + right;

			formatter = PhoneNumberHelper.getPhoneUtil(getActivity()).getAsYouTypeFormatter(regionCode);
			if (formatAsYouType)
			{
				formatDigitsDisplay(digits);
			}
			else
			{
				digitsField.setText(digits);
			}

			int newEnd = 0;
			String newString = digitsField.getText().toString();
			newEnd = digitsField.getText().length();

			// place the cursor right after the inserted digit in the formatted text
			char[] chars = newString.toCharArray();
			// Worked trace: if the new text were "55 213" and left were "55", the fives count as
			// dial characters 1 and 2 and the space is skipped. The inserted 2 is character 3,
			// which equals left.length()+1; size is then 6-4=2, so newEnd is 4, just after that 2.
			int n = 1;
			int size = chars.length;
			for (char chr : chars)
			{
				--size;
				String string = String.valueOf(chr);
				// The pattern matches one character that is not a digit, plus, star or pound, so
				// its negation picks out dial characters.
				if (!string.matches("[^\\d\\+\\*\\#]"))
				{
					if (n == left.length() + 1)
					{
						newEnd = newString.length() - size;
						break;
					}
					n++;
				}
			}

			digitsField.setSelection(newEnd);
		}
		// Every edit passes the new number to the adapter as its search query and restarts the
		// history loader.
		if (historyAdapter != null)
		{
			historyAdapter.setSearchQuery(digits);
		}
		getLoaderManager().restartLoader(0, null, loaderCallbacks);

		// The delete button fades in on the first digit.
		if (deleteButton != null && deleteButton.getVisibility() == View.GONE)
		{
			showWithAnimation(deleteButton, true, Techniques.FadeIn);
		}

		handler.postDelayed(this::handleBack, 1000);
		editingDigits = false;
	}

	/**
	 * Does nothing when there are no digits or the field has no text. With the cursor at the end
	 * it drops the last raw digit and replays the rest into a fresh formatter; otherwise it
	 * removes the selection, or the dial character before the cursor, and rebuilds the number from
	 * both sides.
	 */
	private void deleteDigit()
	{
		editingDigits = true;

		if (digits.isEmpty() || digitsField.getText() == null)
		{
			editingDigits = false;
			return;
		}
		String strDigits = digitsField.getText().toString();

		int start = digitsField.getSelectionStart();

		if (start == -1)
		{
			CrashReporter.recordException(new RuntimeException("selectionStart: -1"));
			editingDigits = false;
			return;
		}

		if (start == strDigits.length())
		{
			digits = digits.substring(0, digits.length() - 1);

			formatter = PhoneNumberHelper.getPhoneUtil(getActivity()).getAsYouTypeFormatter(regionCode);
			if (formatAsYouType)
			{
				formatDigitsDisplay(digits);
			}
			else
			{
				digitsField.setText(digits);
			}
			digitsField.setSelection(digitsField.getText().length());
		}
		else
		{
			int end = digitsField.getSelectionEnd();
			// A cursor at the very start has nothing before it to delete.
			if (start == 0 && end == 0)
			{
				editingDigits = false;
				return;
			}
			String left = strDigits.substring(0, start);
			String right = strDigits.substring(end);
			// With a plain cursor, the character before it is the one to remove. With a selection,
			// only the selected text goes, because left and right already exclude it.
			if (start == end)
			{
				// a formatting character before the cursor is only skipped, not deleted
				String string = String.valueOf(left.charAt(left.length() - 1));
				if (string.matches("[^\\d\\+\\*\\#]"))
				{
					digitsField.setSelection(start - 1);
					editingDigits = false;
					return;
				}
				else
				{
					// Drops the dial character just before the cursor.
					left = left.substring(0, left.length() - 1);
				}
			}
			left = PhoneNumberHelper.stripNonDialChars(left);
			right = PhoneNumberHelper.stripNonDialChars(right);
			digits = left + right;

			formatter = PhoneNumberHelper.getPhoneUtil(getActivity()).getAsYouTypeFormatter(regionCode);
			if (formatAsYouType)
			{
				formatDigitsDisplay(digits);
			}
			else
			{
				digitsField.setText(digits);
			}

			int newEnd = 0;
			String newString = digitsField.getText().toString();

			// When the deleted range reached the end of the text, the cursor goes to the end of
			// the new text.
			if (end == strDigits.length())
			{
				newEnd = newString.length();
			}
			else
			{
				// keep the same digits to the right of the cursor
				char[] chars = newString.toCharArray();
				// Worked trace: new text "55 23" with right "23". Scanning from the end, 3 is dial
				// character 1 and 2 is dial character 2, equal to right.length(), at index 3. The
				// cursor goes to 3, just before the 2.
				int n = 1;
				int size = chars.length;
				for (int i = chars.length - 1; i >= 0; i--)
				{
					--size;
					String string = String.valueOf(chars[i]);
					if (!string.matches("[^\\d\\+\\*\\#]"))
					{
						if (n == right.length())
						{
							newEnd = size;
							break;
						}
						n++;
					}
				}
			}
			digitsField.setSelection(newEnd);
		}

		if (historyAdapter != null)
		{
			historyAdapter.setSearchQuery(digits);
		}
		getLoaderManager().restartLoader(0, null, loaderCallbacks);
		// Removing the last digit fades the delete button out.
		if (digits.isEmpty())
		{
			hideWithAnimation(deleteButton, true, Techniques.FadeOut);
		}

		editingDigits = false;
	}

	/**
	 * Starts the animated hide when the container is visible and restores the show button when it
	 * is INVISIBLE. With hideWithoutKeyboard true, it also clears the number and the search text.
	 */
	public final void hideDialpad(boolean hideWithoutKeyboard)
	{
		if (dialpadContainer != null && dialpadContainer.getVisibility() == View.VISIBLE)
		{
			dialpadDismissed = true;
			hideDialpadContainer(true);
		}
		if (showDialpadButtonLayout != null && showDialpadButtonLayout.getVisibility() == View.INVISIBLE)
		{
			showShowDialpadButton();
		}
		if (hideWithoutKeyboard)
		{
			clearDigits();
			searchEdit.setText("");
		}
	}

	/**
	 * Zooms the show button out over 400 ms, then makes it INVISIBLE, so it keeps its layout
	 * space. It also clears searchActive, ending the guard that openSearch set.
	 */
	public final void hideShowButton()
	{
		if (showDialpadButtonLayout != null)
		{
			YoYo.with(Techniques.ZoomOut).duration(400).withListener(new Animator.AnimatorListener()
			{
				@Override
				public void onAnimationStart(Animator animator)
				{

				}

				@Override
				public void onAnimationEnd(Animator animator)
				{
					getShowDialpadButtonLayout(DialpadFragment.this).setVisibility(View.INVISIBLE);
					searchActive = false;
				}

				@Override
				public void onAnimationCancel(Animator animator)
				{

				}

				@Override
				public void onAnimationRepeat(Animator animator)
				{

				}
			}).playOn(showDialpadButtonLayout);
		}
	}

	/**
	 * Forwards only when the host is an InCallScreenActivity; other hosts get no call.
	 */
	public final void onDialpadHidden()
	{
		FragmentActivity activity = getActivity();
		if (activity instanceof InCallScreenActivity)
		{
			((InCallScreenActivity)activity).onDialpadHidden();
		}
	}

	/**
	 * Null views are ignored. With transition, the technique plays for 400 ms and the view becomes
	 * GONE at the end. Without it, the view is GONE at once and technique is unused, so callers
	 * pass null there.
	 */
	public final void hideWithAnimation(View view, boolean transition, Techniques technique)
	{
		if (view != null)
		{
			if (transition)
			{
				YoYo.with(technique).duration(400).withListener(new Animator.AnimatorListener()
				{
					@Override
					public void onAnimationStart(Animator animator)
					{

					}

					@Override
					public void onAnimationEnd(Animator animator)
					{
						view.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationCancel(Animator animator)
					{

					}

					@Override
					public void onAnimationRepeat(Animator animator)
					{

					}
				}).playOn(view);
			}
			else
			{
				view.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Runs from the digits field's TextWatcher whenever the field changes outside this class's own
	 * edits. digits is rebuilt by stripping the whole field text, re-rendered from a fresh
	 * formatter, and the cursor keeps the same dial characters to its right.
	 */
	public final void reformatDigitsFromText()
	{
		editingDigits = true;

		String strDigits = "";
		if (digitsField.getText() != null)
		{
			strDigits = digitsField.getText().toString();
		}
		digits = PhoneNumberHelper.stripNonDialChars(strDigits);
		int start = digitsField.getSelectionStart();
		// A cursor at the end stays at the end of the reformatted text.
		if (start == strDigits.length())
		{
			formatter = PhoneNumberHelper.getPhoneUtil(getActivity()).getAsYouTypeFormatter(regionCode);
			if (formatAsYouType)
			{
				formatDigitsDisplay(digits);
			}
			else
			{
				digitsField.setText(digits);
			}
			digitsField.setSelection(digitsField.getText().length());
		}
		else
		{
			int end = digitsField.getSelectionEnd();
			// Only the dial characters right of the selection end are kept, and only their count
			// is used to find the same spot in the new text.
			String right = strDigits.substring(end);
			right = PhoneNumberHelper.stripNonDialChars(right);


			formatter = PhoneNumberHelper.getPhoneUtil(getActivity()).getAsYouTypeFormatter(regionCode);
			if (formatAsYouType)
			{
				formatDigitsDisplay(digits);
			}
			else
			{
				digitsField.setText(digits);
			}

			// A cursor at the very start stays there.
			if (start == 0 && end == 0)
			{
				digitsField.setSelection(0);
			}
			else
			{
				int newEnd = 0;
				String newString = digitsField.getText().toString();
				// If the backward scan finds no match, the cursor falls back to the end of the
				// text.
				newEnd = digitsField.getText().length();

				// keep the same digits to the right of the cursor
				char[] chars = newString.toCharArray();
				int n = 1;
				int size = chars.length;
				for (int i = chars.length - 1; i >= 0; i--)
				{
					--size;
					String string = String.valueOf(chars[i]);
					if (!string.matches("[^\\d\\+\\*\\#]"))
					{
						if (n == right.length())
						{
							newEnd = size;
							break;
						}
						n++;
					}
				}

				digitsField.setSelection(newEnd);
			}
		}
		if (historyAdapter != null)
		{
			historyAdapter.setSearchQuery(digits);
		}
		getLoaderManager().restartLoader(0, null, loaderCallbacks);
		// Unlike deleteDigit, this path can also show the delete button, because a change from
		// outside can add digits as well as remove them.
		if (digits.isEmpty())
		{
			hideWithAnimation(deleteButton, true, Techniques.FadeOut);
		}
		else if (deleteButton != null && deleteButton.getVisibility() == View.GONE)
		{
			showWithAnimation(deleteButton, true, Techniques.FadeIn);
		}
		editingDigits = false;
	}

	/**
	 * Starts loader 0 and creates the history adapter that onLoadFinished swaps results into, then
	 * watches scrolling of the history list.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		FragmentActivity activity = getActivity();

		getLoaderManager().initLoader(0, null, loaderCallbacks);
		historyAdapter = new CallHistoryAdapter(activity, this);

		if (callHistoryList != null)
		{

			callHistoryList.setOnScrollListener(new RecyclerView.OnScrollListener()
			{
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy)
				{
				}

				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState)
				{
					// Any drag or fling of the list hides the dial pad unless a hide is already
					// running, brings back the show button and notifies the host. All of this is
					// skipped until the adapter exists.
					if (newState != RecyclerView.SCROLL_STATE_IDLE)
					{
						if (historyAdapter != null)
						{

							if (getDialpadContainerLayout(DialpadFragment.this) != null && getDialpadContainerLayout(DialpadFragment.this).getVisibility() == View.VISIBLE && !isDialpadDismissed(DialpadFragment.this))
							{
								setDialpadDismissed(DialpadFragment.this, true);
								hideDialpadContainer(true);
							}
							if (getShowDialpadButtonLayout(DialpadFragment.this) != null && getShowDialpadButtonLayout(DialpadFragment.this).getVisibility() == View.INVISIBLE)
							{
								showShowDialpadButton();
							}

							onDialpadHidden();
						}
					}
				}
			});
		}

	}

	/**
	 * Only the row call button is handled; its tag must be that row's
	 * CallHistoryAdapter.ViewHolder.
	 */
	@Override
	public void onClick(View view)
	{
		if (view.getId() == R.id.call_btn)
		{
			CallHistoryAdapter.ViewHolder holder = (CallHistoryAdapter.ViewHolder)view.getTag();
			int position = holder.position;

			MatrixCursor cursor = (MatrixCursor)historyAdapter.getCursor();
			if (cursor != null)
			{
				// The adapter's cursor is moved to the holder's row, and column 2 is read as the
				// number.
				cursor.moveToPosition(position);
				FragmentActivity context = getActivity();
				String number = cursor.getString(2);
				// When the holder's hasNoContact flag is set, the number is formatted as E.164;
				// otherwise it is used as stored.
				if (holder.hasNoContact)
				{
					number = PhoneNumberHelper.formatNumberE164(context, number);
				}

				// The holder's avatarResId is passed as the last argument to both the helper and
				// the host.
				if (AssistedDialingHelper.showAssistedDialingIfNeeded(context, getFragmentManager(), number, holder.avatarResId))
				{
					return;
				}
				if (context instanceof InCallScreenActivity)
				{
					((InCallScreenActivity)context).showToastMessage(number, holder.avatarResId);
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Saved state takes precedence over the arguments, so a recreated fragment keeps its
		// runtime values. Each flag falls back to its current field value, and the region falls
		// back to "US".
		if (savedInstanceState != null)
		{
			regionCode = savedInstanceState.getString(EXTRA_REGION_CODE, "US");
			formatAsYouType = savedInstanceState.getBoolean(EXTRA_FORMAT_AS_YOU_TYPE, formatAsYouType);
			enableStar = savedInstanceState.getBoolean(EXTRA_ENABLE_STAR, enableStar);
			enablePound = savedInstanceState.getBoolean(EXTRA_ENABLE_POUND, enablePound);
			enablePlus = savedInstanceState.getBoolean(EXTRA_ENABLE_PLUS, enablePlus);
			cursorVisible = savedInstanceState.getBoolean(EXTRA_CURSOR_VISIBLE, cursorVisible);

		}
		else
		{
			Bundle extras = getArguments();
			if (extras != null)
			{
				regionCode = extras.getString(EXTRA_REGION_CODE, "US");
				formatAsYouType = extras.getBoolean(EXTRA_FORMAT_AS_YOU_TYPE, formatAsYouType);
				enableStar = extras.getBoolean(EXTRA_ENABLE_STAR, enableStar);
				enablePound = extras.getBoolean(EXTRA_ENABLE_POUND, enablePound);
				enablePlus = extras.getBoolean(EXTRA_ENABLE_PLUS, enablePlus);
				cursorVisible = extras.getBoolean(EXTRA_CURSOR_VISIBLE, cursorVisible);
			}
		}

		final Context context = getActivity();

		final View fragmentView = inflater.inflate(R.layout.dialpad_fragment_add_call, container, false);

		showDialpadButtonLayout = fragmentView.findViewById(R.id.show_dialpad_btn_sl);
		FrameLayout showDialpadButtonContainer = fragmentView.findViewById(R.id.show_dialpad_btn);
		showDialpadButtonContainer.setOnClickListener(showDialpadClickListener);

		dialpadView = fragmentView.findViewById(R.id.dialpad_view);
		dialpadView.setShowVoicemailButton(false);
		digitsField = fragmentView.findViewById(R.id.digits);

		// When accessibility is enabled, the digits field is marked selected.
		AccessibilityManager am = (AccessibilityManager)getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
		if (am.isEnabled())
		{
			digitsField.setSelected(true);
		}
		digitsField.setCursorVisible(cursorVisible);

		dialpadView.findViewById(R.id.zero).setOnClickListener(this::onZeroClick);
		if (enablePlus)
		{
			dialpadView.findViewById(R.id.zero).setOnLongClickListener(this::onZeroLongClick);
		}
		dialpadView.findViewById(R.id.one).setOnClickListener(this::onOneClick);
		dialpadView.findViewById(R.id.two).setOnClickListener(this::onTwoClick);
		dialpadView.findViewById(R.id.three).setOnClickListener(this::onThreeClick);
		dialpadView.findViewById(R.id.four).setOnClickListener(this::onFourClick);
		dialpadView.findViewById(R.id.five).setOnClickListener(this::onFiveClick);
		dialpadView.findViewById(R.id.six).setOnClickListener(this::onSixClick);
		dialpadView.findViewById(R.id.seven).setOnClickListener(this::onSevenClick);
		dialpadView.findViewById(R.id.eight).setOnClickListener(this::onEightClick);
		dialpadView.findViewById(R.id.nine).setOnClickListener(this::onNineClick);
		// A disabled star or pound key is hidden and gets no listener; the same applies to pound
		// below.
		if (enableStar)
		{
			dialpadView.findViewById(R.id.star).setOnClickListener(this::onStarClick);
		}
		else
		{
			dialpadView.findViewById(R.id.star).setVisibility(View.GONE);
		}
		if (enablePound)
		{
			dialpadView.findViewById(R.id.pound).setOnClickListener(this::onPoundClick);
		}
		else
		{
			dialpadView.findViewById(R.id.pound).setVisibility(View.GONE);
		}

		deleteButton = fragmentView.findViewById(R.id.deleteButton);
		deleteButton.setOnClickListener(this::onDeleteClick);
		deleteButton.setOnLongClickListener(this::onDeleteLongClick);
		// The delete button is hidden without animation until the first digit is typed.
		hideWithAnimation(deleteButton, false, null);

		// With formatting off, the formatter is created with an empty region code, and its output
		// is never displayed.
		formatter = PhoneNumberHelper.getPhoneUtil(context).getAsYouTypeFormatter(formatAsYouType ? regionCode : "");
		fragmentView.findViewById(R.id.fab_ok).setOnClickListener(fabOkListener);

		digitsField.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Only text changes made outside this class's own edits trigger a reformat.
				if (!isEditingDigits(DialpadFragment.this))
				{
					reformatDigitsNow(DialpadFragment.this);
				}
			}
		});

		dialpadContainer = fragmentView.findViewById(R.id.dialpad_container_sl);

		FrameLayout hideDialpadButtonContainer = fragmentView.findViewById(R.id.hide_dialpad_layout);
		hideDialpadButtonContainer.setOnClickListener(this::onHideDialpadClick);

		progressBar = fragmentView.findViewById(R.id.progressBar);
		if (progressBar != null)
		{
			progressBar.setVisibility(View.VISIBLE);
		}


		callHistoryList = fragmentView.findViewById(R.id.call_history);
		callHistoryList.setLayoutManager(new LinearLayoutManager(context));
		callHistoryList.setNestedScrollingEnabled(false);

		emptyView = fragmentView.findViewById(R.id.call_history_empty);
		// Touches on the dial pad view reach this detector through onTouch.
		touchHandler = new GestureDetector(context.getApplicationContext(), swipeListener);

		dialpadView.setOnTouchListener(this);

		// The container starts hidden without animation; the show-dialpad button brings it in
		// through openSearch.
		hideDialpadContainer(false);

		logTypeSpinnerLayout = fragmentView.findViewById(R.id.call_log_type_spinner_layout);
		logTypeSpinner = fragmentView.findViewById(R.id.call_log_type_spinner);
		// Reset before the listener is attached, so the selection event caused by
		// setupLogTypeSpinner is swallowed.
		spinnerReady = false;
		logTypeSpinner.setOnItemSelectedListener(spinnerListener);
		setupLogTypeSpinner();
		logTypeIcon = fragmentView.findViewById(R.id.call_log_type_icon);
		logTypeArrow = fragmentView.findViewById(R.id.call_log_type_arrow);
		logTypeSpinnerShadow = fragmentView.findViewById(R.id.call_log_type_spinner_sl);

		actionButtonsGap = fragmentView.findViewById(R.id.action_buttons_gap);
		btnSearch = fragmentView.findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(searchClickListener);

		btnSearchIcon = fragmentView.findViewById(R.id.btn_search_icon);
		btnSearchShadow = fragmentView.findViewById(R.id.btn_search_sl);

		searchLayout = fragmentView.findViewById(R.id.search_layout);
		searchLayoutShadow = fragmentView.findViewById(R.id.search_layout_sl);

		searchBack = fragmentView.findViewById(R.id.search_back);
		searchBack.setOnClickListener(searchBackListener);

		searchBackIcon = fragmentView.findViewById(R.id.search_back_icon);
		searchEdit = fragmentView.findViewById(R.id.search_edit);
		searchEdit.addTextChangedListener(searchTextWatcher);

		searchClear = fragmentView.findViewById(R.id.search_clear);
		searchClear.setOnClickListener(searchClearListener);

		searchClearIcon = fragmentView.findViewById(R.id.search_clear_icon);

		dialpadBg = fragmentView.findViewById(R.id.dialpad_fragment_bg);


		// Theming runs last, once every view has been looked up.
		applyTheme();

		return fragmentView;
	}

	/**
	 * Every change replaces digits with the trimmed search text and restarts the loader, but only
	 * once the adapter exists.
	 */
	public final TextWatcher searchTextWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			digits = searchEdit.getText().toString().trim();
			if (historyAdapter != null)
			{
				historyAdapter.setSearchQuery(digits);
				getLoaderManager().restartLoader(0, null, loaderCallbacks);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{

		}
	};

	/**
	 * Closes the last delivered cursor, unless a configuration change keeps the loader, which
	 * delivers it again. Any failure is logged, not thrown.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();

		try
		{
			if (!requireActivity().isChangingConfigurations() && historyCursor != null && !historyCursor.isClosed())
			{
				historyCursor.close();
			}
		}
		catch (Exception e)
		{
			Logger.logException(e);
		}
	}

	/**
	 * Writes the same six keys that onCreateView reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString(EXTRA_REGION_CODE, regionCode);
		outState.putBoolean(EXTRA_FORMAT_AS_YOU_TYPE, formatAsYouType);
		outState.putBoolean(EXTRA_ENABLE_STAR, enableStar);
		outState.putBoolean(EXTRA_ENABLE_POUND, enablePound);
		outState.putBoolean(EXTRA_ENABLE_PLUS, enablePlus);
		outState.putBoolean(EXTRA_CURSOR_VISIBLE, cursorVisible);
	}

	/**
	 * Does nothing while the fragment is not attached. Otherwise it restarts the loader and shows
	 * only the progress bar until onLoadFinished picks the list or the empty view.
	 */
	public void reloadCallHistory()
	{
		if (!isAdded() || getActivity() == null)
		{
			return;
		}
		getLoaderManager().restartLoader(0, null, loaderCallbacks);

		if (emptyView != null)
		{
			emptyView.setVisibility(View.GONE);
		}
		if (callHistoryList != null)
		{
			callHistoryList.setVisibility(View.GONE);
		}

		if (progressBar != null)
		{
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clearing the search text also empties digits and reloads history through searchTextWatcher.
	 * The toolbar row then replaces the search bar, and any exception, such as views that don't
	 * exist yet, is logged instead of thrown.
	 */
	public final void closeSearch()
	{
		try
		{
			searchEdit.setText("");
			onDialpadHidden();

			searchLayoutShadow.setVisibility(View.GONE);
			logTypeSpinnerShadow.setVisibility(View.VISIBLE);
			actionButtonsGap.setVisibility(View.VISIBLE);
			btnSearchShadow.setVisibility(View.VISIBLE);
		}
		catch (Exception exc)
		{
			Logger.logException(exc);
		}

	}

	/**
	 * Builds the options with a light or dark row layout and selects logTypeIndex again, so a
	 * rebuilt spinner shows the previous filter.
	 */
	public final void setupLogTypeSpinner()
	{
		FragmentActivity fragmentActivity = getActivity();
		int theme = AppSettings.getThemeMode(fragmentActivity);
		if (logTypeSpinner != null)
		{
			int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
			final ArrayAdapter<String> reasonList;
			// theme mode 1 forces the dark theme, 0 follows the system night mode
			if (theme != 1 && (theme != 0 || nightModeFlags != Configuration.UI_MODE_NIGHT_YES))
			{
				reasonList = new ArrayAdapter<>(fragmentActivity,
						R.layout.theme_light_call_log_type_spinner_item,
						getResources().getStringArray(R.array.call_log_type_options));
			}
			else
			{
				reasonList = new ArrayAdapter<>(fragmentActivity,
						R.layout.theme_dark_call_log_type_spinner_item,
						getResources().getStringArray(R.array.call_log_type_options));
			}

			logTypeSpinner.setAdapter(reasonList);
			logTypeSpinner.setSelection(logTypeIndex);
		}
	}

	/**
	 * Expects a fresh formatter. Every character is fed in turn, and only the last result, which
	 * is the whole formatted number, is shown. Example: "5551" makes four inputDigit calls and one
	 * setText. An empty string just clears the field.
	 */
	public final void formatDigitsDisplay(String digits)
	{
		char[] chars = digits.toCharArray();
		if (chars.length > 0)
		{
			for (int i = 0; i < chars.length; i++)
			{
				if (i == chars.length - 1)
				{
					digitsField.setText(formatter.inputDigit(chars[i]));
				}
				else
				{
					formatter.inputDigit(chars[i]);
				}
			}
		}
		else
		{
			digitsField.setText("");
		}
	}

	/**
	 * Runs only while the fragment is added and the activity is not finishing, and every view is
	 * null-checked.
	 */
	public void applyTheme()
	{
		FragmentActivity activity = getActivity();
		if (this.isAdded() && activity != null && !activity.isFinishing())
		{
			int windowBgColor = AppSettings.getToolbarColor(activity);
			int commonTextColor = AppSettings.getSurfaceColor(activity);
			int toolbarColor = AppSettings.getShadowSecondColor(activity);
			int fontColor = AppSettings.getGridLineColor(activity);
			int iconColor3 = AppSettings.getGraphCardColor(activity);
			int hintColor = AppSettings.getOverlayColor(activity);

			if (logTypeSpinnerShadow != null)
			{
				logTypeSpinnerShadow.setShadowColor(toolbarColor);
				logTypeSpinnerShadow.invalidateShadow();
			}
			if (logTypeIcon != null)
			{
				logTypeIcon.setColorFilter(fontColor);
			}
			if (logTypeArrow != null)
			{
				logTypeArrow.setColorFilter(iconColor3);
			}

			if (btnSearchShadow != null)
			{
				btnSearchShadow.setShadowColor(toolbarColor);
				btnSearchShadow.invalidateShadow();
			}
			if (searchLayoutShadow != null)
			{
				searchLayoutShadow.setShadowColor(toolbarColor);
				searchLayoutShadow.invalidateShadow();
			}
			if (searchBackIcon != null)
			{
				searchBackIcon.setColorFilter(fontColor);
			}

			if (searchEdit != null)
			{
				searchEdit.setTextColor(fontColor);
				searchEdit.setHintTextColor(hintColor);
			}
			if (searchClearIcon != null)
			{
				searchClearIcon.setColorFilter(fontColor);
			}

			if (dialpadBg != null)
			{
				dialpadBg.setBackgroundColor(windowBgColor);
			}

			if (emptyView != null)
			{
				emptyView.setTextColor(commonTextColor);
			}

			if (callHistoryList != null)
			{
				callHistoryList.setBackgroundColor(windowBgColor);
			}

			if (dialpadContainer != null)
			{
				dialpadContainer.setShadowColor(toolbarColor);
				dialpadContainer.invalidateShadow();
			}
			int theme = AppSettings.getThemeMode(activity);
			int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
			// Same rule as setupLogTypeSpinner: mode 1, or mode 0 while the system is in night
			// mode, gets the dark resources; any other mode gets the light ones.
			if (theme != 1 && (theme != 0 || nightModeFlags != Configuration.UI_MODE_NIGHT_YES))
			{
				if (logTypeSpinnerLayout != null)
				{
					logTypeSpinnerLayout.setBackgroundResource(R.drawable.theme_light_call_history_type_spinner_bg);
				}
				if (logTypeSpinner != null)
				{
					logTypeSpinner.setPopupBackgroundResource(R.drawable.theme_light_call_history_type_popup_bg);
				}
				if (btnSearch != null)
				{
					btnSearch.setBackgroundResource(R.drawable.call_history_btn_white_bg);
				}
				if (btnSearchIcon != null)
				{
					btnSearchIcon.setImageResource(R.drawable.theme_light_search_call_log);
				}
				if (searchLayout != null)
				{
					searchLayout.setBackgroundResource(R.drawable.theme_light_search_bg);
				}
				if (searchBack != null)
				{
					searchBack.setBackgroundResource(R.drawable.call_history_btn_white_bg);
				}
				if (searchClear != null)
				{
					searchClear.setBackgroundResource(R.drawable.call_history_btn_white_bg);
				}
			}
			else
			{
				if (logTypeSpinnerLayout != null)
				{
					logTypeSpinnerLayout.setBackgroundResource(R.drawable.theme_dark_call_history_type_spinner_bg);
				}
				if (logTypeSpinner != null)
				{
					logTypeSpinner.setPopupBackgroundResource(R.drawable.theme_dark_call_history_type_popup_bg);
				}
				if (btnSearch != null)
				{
					btnSearch.setBackgroundResource(R.drawable.theme_dark_call_history_toolbar_btn_bg);
				}
				if (btnSearchIcon != null)
				{
					btnSearchIcon.setImageResource(R.drawable.theme_dark_search);
				}
				if (searchLayout != null)
				{
					searchLayout.setBackgroundResource(R.drawable.theme_dark_search_bg_call_history);
				}
				if (searchBack != null)
				{
					searchBack.setBackgroundResource(R.drawable.theme_dark_call_history_toolbar_btn_bg);
				}
				if (searchClear != null)
				{
					searchClear.setBackgroundResource(R.drawable.theme_dark_call_history_toolbar_btn_bg);
				}
			}
		}
	}

	/**
	 * Closes a visible search bar first. Then, if no hide is running and no open is already under
	 * way, it zooms the show button out and slides the dial pad container in.
	 */
	public final void openSearch()
	{
		handleBack();
		if (!dialpadDismissed && !searchActive)
		{
			searchActive = true;
			hideShowButton();
			showDialpadContainer(true);
		}
	}

	/**
	 * Becomes visible first, then zooms in over 300 ms.
	 */
	public void showShowDialpadButton()
	{
		if (showDialpadButtonLayout != null)
		{
			showDialpadButtonLayout.setVisibility(View.VISIBLE);
			YoYo.with(Techniques.ZoomIn).duration(300).playOn(showDialpadButtonLayout);

		}
	}

	public ShadowLayout getDialpadContainer()
	{
		return dialpadContainer;
	}

	public ShadowLayout getShowDialpadButton()
	{
		return showDialpadButtonLayout;
	}


	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Returns whether the detector consumed the event.
		return touchHandler.onTouchEvent(event);
	}

	public void setDialpadDismissedFlag(boolean value)
	{
		dialpadDismissed = value;
	}

	public void showDialpadContainer(boolean animated)
	{
		// With animated false the container only becomes visible.
		showWithAnimation(dialpadContainer, animated, Techniques.SlideInUp);
	}

	/**
	 * Clearing the formatter lets the next appended digit start fresh. The setText runs under
	 * editingDigits so the watcher doesn't reformat it, and the delete button is hidden at once.
	 */
	public final void clearDigits()
	{
		editingDigits = true;

		if (formatter != null)
		{
			formatter.clear();
		}
		if (digitsField != null)
		{
			digitsField.setText("");
		}
		digits = "";

		hideWithAnimation(deleteButton, false, null);

		editingDigits = false;
	}

	/**
	 * The view is made visible before the animation starts. technique is used only when transition
	 * is true, and plays for 300 ms.
	 */
	public final void showWithAnimation(View view, boolean transition, Techniques technique)
	{
		if (view != null)
		{
			view.setVisibility(View.VISIBLE);
			if (transition)
			{
				YoYo.with(technique).duration(300).playOn(view);
			}
		}
	}

	/**
	 * These static accessors expose fields to the anonymous listeners above, which call them with
	 * DialpadFragment.this; they read or write with no side effects.
	 */
	public static LoaderManager.LoaderCallbacks getLoaderCallbacks(DialpadFragment fragment)
	{
		return fragment.loaderCallbacks;
	}

	public static CmDialpadView getDialpadView(DialpadFragment fragment)
	{
		return fragment.dialpadView;
	}

	public static ShadowLayout getDialpadContainerLayout(DialpadFragment fragment)
	{
		return fragment.dialpadContainer;
	}

	public static boolean isDialpadDismissed(DialpadFragment fragment)
	{
		return fragment.dialpadDismissed;
	}

	public static RecyclerView getCallHistoryList(DialpadFragment fragment)
	{
		return fragment.callHistoryList;
	}

	public static void setDialpadDismissed(DialpadFragment fragment, boolean value)
	{
		fragment.dialpadDismissed = value;
	}

	public static void notifyDialpadHidden(DialpadFragment fragment)
	{
		fragment.onDialpadHidden();
	}

	public static boolean isSearchActive(DialpadFragment fragment)
	{
		return fragment.searchActive;
	}

	public static ShadowLayout getShowDialpadButtonLayout(DialpadFragment fragment)
	{
		return fragment.showDialpadButtonLayout;
	}

	public static EditText getSearchEdit(DialpadFragment fragment)
	{
		return fragment.searchEdit;
	}

	public static String getDigitsText(DialpadFragment fragment)
	{
		return fragment.digits;
	}

	public static CmDigitsEditText getDigitsView(DialpadFragment fragment)
	{
		return fragment.digitsField;
	}

	public static ImageView getLogTypeIcon(DialpadFragment fragment)
	{
		return fragment.logTypeIcon;
	}

	public static Spinner getLogTypeSpinner(DialpadFragment fragment)
	{
		return fragment.logTypeSpinner;
	}

	public static MatrixCursor getHistoryCursor(DialpadFragment fragment)
	{
		return fragment.historyCursor;
	}

	public static ProgressBar getProgressBar(DialpadFragment fragment)
	{
		return fragment.progressBar;
	}

	public static TextView getEmptyView(DialpadFragment fragment)
	{
		return fragment.emptyView;
	}

	public static CallHistoryAdapter getHistoryAdapter(DialpadFragment fragment)
	{
		return fragment.historyAdapter;
	}

	public static boolean isEditingDigits(DialpadFragment fragment)
	{
		return fragment.editingDigits;
	}

	public static int getLogTypeIndex(DialpadFragment fragment)
	{
		return fragment.logTypeIndex;
	}

	public static void setLogTypeIndex(DialpadFragment fragment, int value)
	{
		fragment.logTypeIndex = value;
	}

	public static void setDigits(DialpadFragment fragment, String value)
	{
		fragment.digits = value;
	}

	/**
	 * Called by the digits field's TextWatcher when editingDigits is false.
	 */
	public static void reformatDigitsNow(DialpadFragment fragment)
	{
		fragment.reformatDigitsFromText();
	}

	public static void setSpinnerReady(DialpadFragment fragment, boolean value)
	{
		fragment.spinnerReady = value;
	}

	public static boolean isSpinnerReady(DialpadFragment fragment)
	{
		return fragment.spinnerReady;
	}

	public static void setLoading(DialpadFragment fragment, boolean value)
	{
		fragment.loading = value;
	}

	public static boolean isLoading(DialpadFragment fragment)
	{
		return fragment.loading;
	}

	/**
	 * Only replaces the reference; the earlier cursor is neither closed nor given to the adapter.
	 */
	public static void setHistoryCursor(DialpadFragment fragment, MatrixCursor cursor)
	{
		fragment.historyCursor = cursor;
	}

	/**
	 * While true, openSearch, onHideDialpadClick and a downward swipe do nothing.
	 */
	public static void setSearchActive(DialpadFragment fragment, boolean value)
	{
		fragment.searchActive = value;
	}
}
