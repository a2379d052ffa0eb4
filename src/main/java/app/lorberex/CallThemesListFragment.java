/*
 * Shows one theme list as a two-column grid, taking the list from ThemeManager by the category key
 * in its arguments. The grid is built in onCreateView only when ThemeManager already holds popular
 * themes; otherwise the spinner stays until a caller runs setupThemesList. Thumbnails are
 * preloaded into Glide ten at a time on background threads, and scrolling near the end of a batch
 * starts the next one. Tapping a thumbnail opens the details screen. When a phone number came in
 * the arguments, that screen is launched for a result, and an OK result finishes the host
 * activity.
 */
package app.lorberex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.LorbeRex;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.ThemeManager;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.AppSettings;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.themes.CallThemesDetailsActivity;

import logging.Logger;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for grid rows; onClick expects the tapped view's tag to be the row's
 * view holder.
 */
public class CallThemesListFragment extends Fragment implements View.OnClickListener {

    public View root;
    public ProgressBar loaderProgress;
    public RecyclerView themeList;
    public FrameLayout themesListContainer;
    public LorbeRexAdapter adapter;

    /**
     * Set on the UI thread by the scroll listener and cleared on the preload thread, hence
     * volatile; while it is true, scroll triggers are ignored.
     */
    public volatile boolean isLoading = false;
    /**
     * Index of the latest batch of ten thumbnails to preload; it only ever increases, from the
     * scroll listener.
     */
    public int page = 0;
    public boolean isCategoryList = false;
    /**
     * Selects the source list in getThemeList: popular_themes and new_themes are fixed lists, and
     * any other value is looked up as a category key.
     */
    public String listType = "popular_themes";
    public Integer theme;
    public String phone;
    public Boolean isLoadingAllowed = Boolean.FALSE;

    /**
     * Registered in a field initializer, while the fragment is being constructed, which meets the
     * rule that launchers must be registered before the fragment starts.
     */
    public ActivityResultLauncher<Intent> resultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    this::onThemeResult);

    /**
     * An OK result from the details screen closes the whole host activity; if the fragment is no
     * longer attached, requireActivity throws and the exception is ignored.
     */
    private void onThemeResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            try {
                requireActivity().finish();
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Reloads the selected theme id before redrawing every row, so the rows are rebound with the
     * new selection.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.loadSelectedThemeId();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            isCategoryList = args.getBoolean("is_category_list", false);
            // Falls back to popular_themes when the key is missing, so listType is never null when
            // getThemeList calls equals on it.
            listType = args.getString("theme_category_key", "popular_themes");
            phone = args.getString("phone_number_key");
            // 0 when absent, as Bundle.getInt defaults to 0.
            theme = args.getInt("theme_id_key");
            if (!TextUtils.isEmpty(phone)) {
                isLoadingAllowed = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.call_themes_list_fragment, container, false);
        themesListContainer = root.findViewById(R.id.themes_list_container);
        // Runs before the adapter exists; with false, only the container background is painted.
        applyTheme(false);

        themeList = root.findViewById(R.id.themes_list);
        themeList.setNestedScrollingEnabled(true);
        // The grid stays hidden behind the spinner until setupThemesList swaps them.
        themeList.setVisibility(View.GONE);

        loaderProgress = root.findViewById(R.id.progressBar);
        loaderProgress.setVisibility(View.VISIBLE);

        // Checks the popularity list whatever listType is; when it is empty, nothing is built here
        // and the spinner stays.
        if (!ThemeManager.getInstance().getThemesByPopularity().isEmpty()) {
            loadThemesAsync();
            setupThemesList();
        }

        return root;
    }

    /**
     * Builds a new two-column grid adapter over getThemeList on each call and passes this fragment
     * as the click listener. It returns early when detached and does nothing before onCreateView
     * has set root. In contact mode the adapter also receives the theme id and phone number.
     */
    public void setupThemesList() {
        Activity activity = getActivity();
        if (!isAdded() || activity == null || activity.isFinishing()) {
            return;
        }

        Logger.d("setThemesList()");
        if (root != null) {
            final GridLayoutManager mLayoutManager =
                    new GridLayoutManager(getActivity(), 2);

            themeList.setLayoutManager(mLayoutManager);

            LorbeRexAdapter.ThemeListMode mode = LorbeRexAdapter.ThemeListMode.ALL;
            if (isCategoryList) {
                mode = LorbeRexAdapter.ThemeListMode.CATEGORY;
            }

            List<LorbeRex> allThemes = getThemeList();

            adapter = new LorbeRexAdapter(activity,
                    allThemes, this, mode);

            if (isLoadingAllowed) {
                adapter.setSelectedTheme(theme, phone);
            }
            themeList.setAdapter(adapter);
            themeList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView,
                                       int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    GridLayoutManager layoutManager =
                            (GridLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager == null) {
                        return;
                    }
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // Preload the next page of thumbnails shortly before the end of the current one
                    if (lastVisibleItem >= ((page + 1) * 10) - 4 - 1) {
                        // A preload still running blocks further ones, so page advances one batch
                        // at a time.
                        if (isLoading) {
                            return;
                        }
                        isLoading = true;
                        page++;

                        loadThemesAsync();
                    }
                }
            });

            // The grid is shown only after its adapter is set.
            loaderProgress.setVisibility(View.GONE);
            themeList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts a new thread per call; the thread reads page when it runs, not when it was started.
     */
    public final void loadThemesAsync() {
        new Thread(CallThemesListFragment.this::loadThumbnails).start();
    }

    /**
     * Preloads from page*10 up to, but not including, min((page+1)*10, size). With 23 themes, page
     * 2 loads 20 to 22 and page 3 loads nothing. It reads the list this fragment shows.
     */
    private void loadThumbnails() {
        // Runs on the preload thread, so attachment is checked there before the activity is used
        // as Glide's context.
        Activity activity = getActivity();
        if (!isAdded() || activity == null || activity.isFinishing()) {
            return;
        }

        List<LorbeRex> allThemes = getThemeList();
        if (allThemes.isEmpty()) {
            return;
        }

        int themeCount = allThemes.size();
        int firstItem = page * 10;

        if (firstItem >= themeCount) {
            return;
        }
        int lastItem = (page + 1) * 10;
        lastItem = Math.min(themeCount, lastItem);

        for (int i = firstItem; i < lastItem; i++) {
            LorbeRex theme = allThemes.get(i);
            Glide.with(activity)
                    .load(theme.getThumbUri())
                    .preload(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            Logger.d("Glide preload, position: %d", i);
        }

        // Lets the scroll listener start the next batch.
        isLoading = false;
    }

    /**
     * Returns an empty list when the category map is null or has no entry for listType.
     */
    public final List<LorbeRex> getThemeList() {
        // The fixed keys are checked first, so a category named popular_themes or new_themes can
        // never be reached.
        if (listType.equals("popular_themes")) {
            List<LorbeRex> list = ThemeManager.getInstance().getThemesByPopularity();
            return list;
        } else if (listType.equals("new_themes")) {
            List<LorbeRex> list = ThemeManager.getInstance().getThemesById();
            return list;
        } else {
            Map<String, List<LorbeRex>> map =
                    ThemeManager.getInstance().getThemesByCategory();
            if (map != null && map.get(listType) != null) {
                return map.get(listType);
            }
        }
        return new ArrayList<>();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void applyTheme(boolean themeModeChanged) {
        Activity activity = getActivity();
        if (!isAdded() || activity == null || activity.isFinishing()) {
            return;
        }
        final int themeToolbarColor = AppSettings.getToolbarColor(activity);
        if (themesListContainer != null) {
            themesListContainer.setBackgroundColor(themeToolbarColor);
        }

        if (themeModeChanged) {
            if (adapter != null) {
                adapter.loadStyle(activity);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Taps that arrive before onCreateView has set the grid are ignored.
            if (themeList == null) {
                return;
            }
            LorbeRexAdapter.ThemeViewHolder holder =
                    (LorbeRexAdapter.ThemeViewHolder) view.getTag();
            // -1 is RecyclerView.NO_POSITION, returned when the holder is unbound or its position
            // is pending; such taps are dropped.
            int holderPosition = holder.getBindingAdapterPosition();
            if (holderPosition != -1) {
                LorbeRex lorbeRex = null;
                // The theme is read from the holder's own adapter rather than the field, so the
                // tap maps to the list that bound the row.
                LorbeRexAdapter adapter =
                        (LorbeRexAdapter) holder.getBindingAdapter();
                if (adapter != null) {
                    lorbeRex = adapter.getTheme(holderPosition);
                }

                // Only thumbnail taps open the details screen; other views using this listener
                // fall through.
                if (view.getId() == R.id.thumbnail) {
                    Intent i = new Intent(getActivity(),
                            CallThemesDetailsActivity.class);
                    // Parceler wraps the theme so the intent can carry it; lorbeRex stays null if
                    // the holder had no adapter.
                    i.putExtra("theme_object", Parcels.wrap(lorbeRex));
                    // Without a phone number the details screen simply opens. With one, it also
                    // gets the phone number and current theme id and is launched for a result so
                    // onThemeResult can react.
                    if (!isLoadingAllowed) {
                        startActivity(i);
                    } else {
                        i.putExtra("phone_number_key", phone);
                        i.putExtra("selected_theme_id_key", theme);
                        resultLauncher.launch(i);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
