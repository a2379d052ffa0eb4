package app.contacts;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.PopupMenu;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.ContactSettingsUpdater;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history.CallHistoryForNumberActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.themes.ThemeSelectActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.indexablelistview.IndexableListView;

import app.call.AppUtils;
import app.call.DialerUtils;
import app.call.PhoneNumberHelper;
import app.call.ThreadPools;
import indexscroller.SectionIndexStyle;
import logging.Logger;
import sim.SimManager;

/**
 * The contacts tab (page 1 of DialerPagerAdapter): the phone's contacts in A–Z sections from
 * ContactSearchLoader2 under the favourites grid; the search box narrows both. The tab listens to
 * the clicks of every row, of a row's other numbers (NumberAdapter) and of every favourite: a row
 * opens its actions, the call buttons place the call, a long press on them picks the SIM.
 */
public class ContactItemListener extends Fragment implements LoaderManager.LoaderCallbacks<MatrixCursor>,
        View.OnClickListener, View.OnLongClickListener, PopupMenu.OnMenuItemClickListener {
    public static final int LOADER_ID = 0;
    public String query = "";
    public ContactListAdapter adapter;
    public IndexableListView listView;
    public GridLayout favoritesGrid;
    /** The number whose SIM menu is open. */
    public String simMenuNumber;

    /** A number was blocked or unblocked (here or on another screen): the rows show it. */
    public final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoaderManager.getInstance(ContactItemListener.this).restartLoader(LOADER_ID, null, ContactItemListener.this);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        Context context = requireContext();
        // Rows and favourites load their photos by contact id through the app's configuration.
        ImageLoader.getInstance().init(AppUtils.getImageLoader(context));
        adapter = new ContactListAdapter(context, this);
        listView = view.findViewById(R.id.contact_list);
        listView.setAdapter(adapter);
        listView.toggleScroller(true, 0, new SectionIndexStyle(ContextCompat.getColor(context, R.color.white), 96,
                ContextCompat.getColor(context, R.color.colorPrimary)));
        listView.getScroller().show();
        favoritesGrid = view.findViewById(R.id.favorites_grid);

        EditText searchEdit = view.findViewById(R.id.search_edit);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString().trim();
                if (!text.equals(query)) {
                    query = text;
                    // The expanded row's position means another row in the new list.
                    ResultHolder.getInstance().setResult(null);
                    LoaderManager.getInstance(ContactItemListener.this).restartLoader(LOADER_ID, null, ContactItemListener.this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        LocalBroadcastManager.getInstance(context).registerReceiver(refreshReceiver,
                new IntentFilter("refresh_contacts_broadcast"));
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
        return view;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(refreshReceiver);
        super.onDestroyView();
    }

    @Override
    public Loader<MatrixCursor> onCreateLoader(int id, Bundle args) {
        return new ContactSearchLoader2(requireContext(), query, true);
    }

    @Override
    public void onLoadFinished(Loader<MatrixCursor> loader, MatrixCursor data) {
        adapter.setQuery(query);
        adapter.swapCursor(data);
        // The loader collects the favourites only for the whole list, so a search empties the grid.
        int cellWidth = getResources().getDisplayMetrics().widthPixels / favoritesGrid.getColumnCount();
        new FavoritesGridBuilder(requireContext(), FavoritesListHolder.getInstance().getItems(), this,
                cellWidth, cellWidth, cellWidth * 2 / 3, cellWidth / 5, favoritesGrid).populate();
        // The A–Z index belongs to the whole list.
        if (query.isEmpty()) {
            listView.getScroller().show();
        } else {
            listView.getScroller().hide();
        }
    }

    @Override
    public void onLoaderReset(Loader<MatrixCursor> loader) {
        adapter.swapCursor(null);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        Object tag = view.getTag();
        if (tag instanceof ContactListAdapter.ViewHolder) {
            ContactListAdapter.ViewHolder holder = (ContactListAdapter.ViewHolder) tag;
            ContactSection expanded = ResultHolder.getInstance().getResult();
            if (id == R.id.call_btn || id == R.id.call_btn_expanded) {
                placeCall(numberOf(tag), holder.lookupCount);
            } else if (id == R.id.block_unblock_layout) {
                boolean blocked = !expanded.isBlocked();
                expanded.setBlocked(blocked);
                holder.bindBlockState(requireContext(), blocked, true);
                holder.bindBlockAction(blocked, holder.numberCount);
                saveBlocked(expanded.getNumber(), blocked);
            } else if (id == R.id.set_theme_layout) {
                ThemeSelectActivity.start(requireActivity(), expanded.getThemeId(), toE164(expanded.getNumber()));
            } else if (id == R.id.info_layout) {
                openInfo(numberOf(tag), holder.contactName, holder.lookupCount);
            } else if (id == R.id.invite_layout) {
                shareInvite();
            } else {
                // The row itself, or the blocked badge that a blocked contact shows instead of the
                // call button: its actions open or close.
                ContactSection section = new ContactSection();
                section.setIndex(holder.position);
                section.setView(holder.itemOptions);
                section.setContainer(holder.itemHolder);
                section.setHolder(holder);
                section.setNumber(holder.number.getText().toString());
                adapter.expandItem(holder.position, listView.getFirstVisiblePosition(),
                        listView.getLastVisiblePosition(), section);
            }
        } else if (tag instanceof NumberAdapter.ViewHolder) {
            NumberAdapter.ViewHolder holder = (NumberAdapter.ViewHolder) tag;
            CallNumber number = numberAt(holder);
            if (id == R.id.expanded_number_call_btn) {
                placeCall(number.getNumber(), number.getSimForCalls());
            } else if (id == R.id.expanded_number_block_unblock_layout) {
                number.setBlocked(!number.isBlocked());
                holder.setHighlighted(requireContext(), number.isBlocked());
                holder.setBlocked(number.isBlocked());
                saveBlocked(number.getNumber(), number.isBlocked());
            } else if (id == R.id.expanded_number_theme_layout) {
                ThemeSelectActivity.start(requireActivity(), number.getThemeId(), number.getNumber());
            } else if (id == R.id.expanded_number_info_layout) {
                openInfo(number.getNumber(), ResultHolder.getInstance().getResult().getHolder().contactName, number.getSimForCalls());
            } else if (id == R.id.expanded_number_invite_layout) {
                shareInvite();
            } else {
                // Show or hide this number's actions.
                adapter.toggleNumberExpanded(requireContext(), holder.getBindingAdapterPosition(), holder);
            }
        } else if (tag instanceof FavoritesGridBuilder.FavoriteViewHolder) {
            FavoritesGridBuilder.FavoriteViewHolder holder = (FavoritesGridBuilder.FavoriteViewHolder) tag;
            if (id == R.id.call_btn_favorites) {
                placeCall(numberOf(tag), holder.loadedValue);
            } else {
                ContactEntry favorite = FavoritesListHolder.getInstance().getItems().get(holder.position);
                openInfo(favorite.getKey(), favorite.getName(), holder.loadedValue);
            }
        }
    }

    /**
     * The call buttons get a long press only with more than one SIM: it offers the SIMs, and the
     * chosen item's id (SIM 1 is 1) is the slot of the call.
     */
    @Override
    public boolean onLongClick(View view) {
        simMenuNumber = numberOf(view.getTag());
        if (simMenuNumber == null) {
            return false;
        }
        PopupMenu popupMenu = new PopupMenu(requireContext(), view);
        popupMenu.setOnMenuItemClickListener(this);
        int simCount = SimManager.getInstance(requireContext()).getSimCount();
        for (int i = 0; i < simCount; i++) {
            popupMenu.getMenu().add(Menu.NONE, i + 1, Menu.NONE, getString(R.string.sim, i + 1));
        }
        popupMenu.show();
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        placeCall(simMenuNumber, item.getItemId());
        return true;
    }

    /** The number of a contact row (its number column), of one of its other numbers, or of a favourite. */
    public final String numberOf(Object tag) {
        if (tag instanceof ContactListAdapter.ViewHolder) {
            Cursor cursor = adapter.getCursor();
            if (cursor != null && cursor.moveToPosition(((ContactListAdapter.ViewHolder) tag).position)) {
                return cursor.getString(4);
            }
        } else if (tag instanceof NumberAdapter.ViewHolder) {
            return numberAt((NumberAdapter.ViewHolder) tag).getNumber();
        } else if (tag instanceof FavoritesGridBuilder.FavoriteViewHolder) {
            return FavoritesListHolder.getInstance().getItems()
                    .get(((FavoritesGridBuilder.FavoriteViewHolder) tag).position).getKey();
        }
        return null;
    }

    /** The expanded row lists the contact's other numbers; the holder shows one of them. */
    public final CallNumber numberAt(NumberAdapter.ViewHolder holder) {
        return ResultHolder.getInstance().getResult().getMatches().get(holder.getBindingAdapterPosition());
    }

    public final void placeCall(String number, int slotId) {
        if (number != null) {
            DialerUtils.placeCall(requireActivity(), number, slotId);
        }
    }

    public final String toE164(String number) {
        return PhoneNumberHelper.formatNumberE164(requireContext(), PhoneNumberHelper.stripNonDialChars(number));
    }

    /** The block list keeps numbers in E.164; the saved change is broadcast back to this tab. */
    public final void saveBlocked(String number, boolean blocked) {
        ThreadPools.execute(new ContactSettingsUpdater(requireContext().getApplicationContext(), toE164(number),
                blocked, true, "ContactsFragment"));
    }

    /** The number's history screen looks up the block state and the theme itself. */
    public final void openInfo(String number, String name, int simId) {
        Intent intent = new Intent(requireActivity(), CallHistoryForNumberActivity.class);
        intent.putExtra("call_log_number_key", number);
        intent.putExtra("resolved_number_key", toE164(number));
        intent.putExtra("name_key", name);
        intent.putExtra("sim_for_calls_key", simId);
        intent.putExtra("is_contact_needs_more_data_key", true);
        startActivity(intent);
    }

    public final void shareInvite() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invite_subject));
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.btn_share)));
        } catch (ActivityNotFoundException e) {
            Logger.logException(e);
        }
    }
}
