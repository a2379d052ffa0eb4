/*
 * Builds a scrolling themes screen of horizontal lists: a fixed pair of default themes, a free
 * list, a hottest-picks list and one row per category, all taken from the ThemeManager singleton.
 * onCreate reads an optional phone number and theme id from the arguments. When a phone number is
 * present, every adapter is filtered or preselected with them, and every launched screen receives
 * them too. onCreateView inflates the layout and builds the default list at once, but builds the
 * other lists only if themes are already loaded; otherwise the progress bar stays shown. Item
 * clicks open a details screen, and updateColors and refreshAdapters restyle or rebind lists that
 * are already built.
 */
package app.lorberex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LayoutDirection;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.LorbeRex;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.ThemeManager;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.AppSettings;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.themes.CallThemesCategoryActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.themes.CallThemesDetailsActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.utils.CustomLinearLayoutManager;

import androidx.activity.result.contract.ActivityResultContracts;
import logging.Logger;
import org.parceler.Parcels;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FeaturedThemesFragment extends Fragment implements View.OnClickListener {
    public View rootView;
    public String phoneNumber;
    public Integer themeId;
    /**
     * These three lists are filled together in setupThemesList, one adapter and title per
     * non-empty category and one button per row that has one. They are cleared before each
     * rebuild, so the recolor and refresh loops touch only the current rows.
     */
    public final List<LorbeRexAdapter> adapters = new ArrayList<>(3);
    public final List<TextView> categoryTitles = new ArrayList<>(3);
    public final List<FrameLayout> viewAllViews = new ArrayList<>(3);
    /**
     * Set to true in onCreate only when the arguments carry a non-empty phone number; it decides
     * whether the number and theme id reach the adapters and the launched screens.
     */
    public boolean hasPhoneNumber = false;
    public ProgressBar progressBar;
    public LinearLayout freeThemesTitleLayout;
    public RelativeLayout freeThemesRvHolder;
    public LinearLayout hottestPicksTitleLayout;
    public RelativeLayout hottestPicksRvHolder;
    public TextView defaultThemesTitle;
    public TextView freeThemesTitle;
    public TextView hottestPicksTitle;
    public ThemeAdapter defaultAdapter;
    public LorbeRexAdapter freeAdapter;
    public LorbeRexAdapter hottestAdapter;
    public LinearLayout categoryParent;
    public FrameLayout freeThemesViewAll;
    public FrameLayout hottestPicksViewAll;
    /**
     * Registered in a field initializer, so registration happens before the fragment is created,
     * as registerForActivityResult requires; results go to onThemeDetailsResult.
     */
    public ActivityResultLauncher<Intent> themeDetailsLauncher = registerForActivityResult( new ActivityResultContracts.StartActivityForResult(), this::onThemeDetailsResult);



    /**
     * Opens the category screen for the popular themes key, titled with the hottest picks string.
     * The phone number and theme id are added only when hasPhoneNumber is set, so otherwise the
     * target sees neither extra.
     */
    private void openHottestPicks(View v) {
        Intent intent = new Intent(getActivity(), CallThemesCategoryActivity.class);
        String title = this.getString(R.string.themes_hottest_picks);
        intent.putExtra("title_key", title);
        intent.putExtra("theme_category_key", "popular_themes");
        if (hasPhoneNumber) {
            intent.putExtra("phone_number_key", phoneNumber);
            intent.putExtra("theme_id_key", themeId);
        }
        startActivity(intent);
    }

    /**
     * The tag serves as both the title and the category key. setupThemesList tags each category
     * view-all button with its category map key, so this relies on the tag being set.
     */
    private void openCategory(View v) {
        String title = v.getTag().toString();
        Intent intent = new Intent(getActivity(), CallThemesCategoryActivity.class);
        intent.putExtra("title_key", title);
        intent.putExtra("theme_category_key", title);
        if (hasPhoneNumber) {
            intent.putExtra("phone_number_key", phoneNumber);
            intent.putExtra("theme_id_key", themeId);
        }
        startActivity(intent);
    }

    /**
     * Runs when a details screen started through themeDetailsLauncher returns. Only RESULT_OK
     * finishes the host activity, and the exception requireActivity throws when the fragment is
     * detached is swallowed.
     */
    private void onThemeDetailsResult(ActivityResult result) {
        int resultCode = result.getResultCode();
        if (resultCode == Activity.RESULT_OK) {
            try {
                requireActivity().finish();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Works like openHottestPicks, but uses the new themes key and title.
     */
    private void openNewThemes(View v) {
        Intent intent = new Intent(getActivity(), CallThemesCategoryActivity.class);
        String title = this.getString(R.string.themes_new);
        intent.putExtra("title_key", title);
        intent.putExtra("theme_category_key", "new_themes");
        if (hasPhoneNumber) {
            intent.putExtra("phone_number_key", phoneNumber);
            intent.putExtra("theme_id_key", themeId);
        }

        startActivity(intent);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void refreshAdapters() {
        if (defaultAdapter != null) {
            defaultAdapter.refreshSelectedId();
            defaultAdapter.notifyDataSetChanged();
        }
        if (freeAdapter != null) {
            freeAdapter.loadSelectedThemeId();
            freeAdapter.notifyDataSetChanged();
        }
        if (hottestAdapter != null) {
            hottestAdapter.loadSelectedThemeId();
            hottestAdapter.notifyDataSetChanged();
        }
        if (adapters.size() > 0) {
            for (LorbeRexAdapter adapter : adapters) {
                adapter.loadSelectedThemeId();
                adapter.notifyDataSetChanged();
            }
        }

    }

    @SuppressLint("NotifyDataSetChanged")
    public void updateColors(boolean updateData) {

        FragmentActivity activity = getActivity();
        if (isAdded() && activity != null && !activity.isFinishing()) {
            int backgroundColor = AppSettings.getToolbarColor(activity);
            int tintColor = AppSettings.getSurfaceColor(activity);

            if (rootView != null) {
                rootView.setBackgroundColor(backgroundColor);
            }
            if (defaultThemesTitle != null) {
                defaultThemesTitle.setTextColor(tintColor);
            }
            if (freeThemesTitle != null) {
                freeThemesTitle.setTextColor(tintColor);
            }
            if (hottestPicksTitle != null) {
                hottestPicksTitle.setTextColor(tintColor);
            }
            if (categoryTitles.size() > 0) {
                for (TextView catTitle : categoryTitles) {
                    catTitle.setTextColor(tintColor);
                }
            }
            Context appContext = activity.getApplicationContext();
            // The drawable id is chosen once from the app theme mode and the system night flag.
            // Each button then gets its drawable from a separate getDrawable call.
            int buttonBackgroundId = getViewAllBackground(appContext);
            if (freeThemesViewAll != null) {
                freeThemesViewAll.setBackground(ContextCompat.getDrawable(appContext, buttonBackgroundId));
            }
            if (hottestPicksViewAll != null) {
                hottestPicksViewAll.setBackground(ContextCompat.getDrawable(appContext, buttonBackgroundId));
            }
            if (viewAllViews.size() > 0) {
                for (FrameLayout btn : viewAllViews) {
                    btn.setBackground(ContextCompat.getDrawable(appContext, buttonBackgroundId));
                }
            }

            if (updateData) {
                if (defaultAdapter != null) {
                    defaultAdapter.applyStyle(appContext);
                    List<LorbeRex> defaultThemes = getDefaultThemes(appContext);
                    defaultAdapter.setThemes(defaultThemes);
                    defaultAdapter.notifyDataSetChanged();
                }
                if (freeAdapter != null) {
                    freeAdapter.loadStyle(appContext);
                    freeAdapter.notifyDataSetChanged();
                }
                if (hottestAdapter != null) {
                    hottestAdapter.loadStyle(appContext);
                    hottestAdapter.notifyDataSetChanged();
                }
                if (adapters.size() > 0) {
                    for (LorbeRexAdapter adapter : adapters) {
                        adapter.loadStyle(appContext);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Builds the horizontal list of the two default themes. It is called from onCreateView right
     * after inflation, so rootView is already set. When a phone number is present, the adapter is
     * filtered with themeId and the number.
     */
    public final void setupDefaultThemesList() {
        FragmentActivity activity = getActivity();
        if (isAdded() && activity != null && !activity.isFinishing()) {
            RecyclerView rv = rootView.findViewById(R.id.default_themes_rv);
            rv.setNestedScrollingEnabled(false);
            CustomLinearLayoutManager layoutManager;
            layoutManager = new CustomLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false) {
                // Intentionally skips the default post-layout handling.
                @Override
                public void onLayoutCompleted(RecyclerView.State state) {
                }
            };
            Context appContext = activity.getApplicationContext();
            rv.setLayoutManager(layoutManager);

            List<LorbeRex> themes = getDefaultThemes(appContext);
            defaultAdapter = new ThemeAdapter(activity,
                    themes, this, LorbeRexAdapter.ThemeListMode.DEFAULT_THEME);
            if (hasPhoneNumber) {
                defaultAdapter.setFilter(themeId, phoneNumber);
            }
            rv.setAdapter(defaultAdapter);
        }
    }

    @SuppressLint("RtlHardcoded")
    public void setupThemesList() {
        FragmentActivity currentActivity = getActivity();
        if (isAdded() && currentActivity != null && !currentActivity.isFinishing() && rootView != null) {
            Logger.debug("setThemesList");

            RecyclerView freeRv = rootView.findViewById(R.id.free_themes_rv);
            RecyclerView hottestPicksRecyclerView = rootView.findViewById(R.id.hottest_picks_rv);
            freeRv.setNestedScrollingEnabled(false);
            hottestPicksRecyclerView.setNestedScrollingEnabled(false);

            CustomLinearLayoutManager freeLayoutManager = new CustomLinearLayoutManager(currentActivity, LinearLayoutManager.HORIZONTAL, false);
            CustomLinearLayoutManager hottestHorizontalLayoutManager = new CustomLinearLayoutManager(currentActivity, LinearLayoutManager.HORIZONTAL, false);
            freeRv.setLayoutManager(freeLayoutManager);
            hottestPicksRecyclerView.setLayoutManager(hottestHorizontalLayoutManager);

            List<LorbeRex> freeThemes = ThemeManager.getInstance().getThemesById();
            List<LorbeRex> hottestPicks = ThemeManager.getInstance().getThemesByPopularity();
            freeAdapter = new LorbeRexAdapter(currentActivity,
                    freeThemes, this, LorbeRexAdapter.ThemeListMode.PREVIEW_FREE);
            // Each adapter is given the theme id and phone number only when one was passed in, so
            // without a number no theme is preselected here.
            if (hasPhoneNumber) {
                freeAdapter.setSelectedTheme(themeId, phoneNumber);
            }
            freeRv.setAdapter(freeAdapter);

            hottestAdapter = new LorbeRexAdapter(currentActivity,
                    hottestPicks, this, LorbeRexAdapter.ThemeListMode.PREVIEW_HOTTEST_PICKS);
            if (hasPhoneNumber) {
                hottestAdapter.setSelectedTheme(themeId, phoneNumber);
            }
            hottestPicksRecyclerView.setAdapter(hottestAdapter);

            // Swapping the spinner for the sections only after all adapters are set means the
            // sections never appear empty while loading.
            hide(progressBar);
            show(freeThemesTitleLayout);
            show(freeThemesRvHolder);
            show(hottestPicksTitleLayout);
            show(hottestPicksRvHolder);

            // Clearing the container and the three lists first keeps a repeated call from stacking
            // duplicate rows. It also stops stale adapters from being refreshed or recolored
            // later.
            categoryParent.removeAllViews();
            adapters.clear();
            categoryTitles.clear();
            viewAllViews.clear();

            Map<String, List<LorbeRex>> themeMap = ThemeManager.getInstance().getThemesByCategory();
            if (themeMap != null) {
                Context appContext = currentActivity.getApplicationContext();
                int tintColor = AppSettings.getSurfaceColor(appContext);
                int bgId = getViewAllBackground(appContext);
                LayoutInflater layoutInflater = LayoutInflater.from(appContext);
                // Read once from the default locale. Each category title is aligned right for RTL
                // and left otherwise, matching the fixed titles in onCreateView.
                int direction = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());

                // Rows follow the map's key order, and a key whose list is null or empty gets no
                // row. For example, three keys with one empty list give two rows, two titles and
                // two adapters.
                for (String key : themeMap.keySet()) {
                    List<LorbeRex> themes = themeMap.get(key);
                    if (themes != null && themes.size() > 0) {
                        // Inflating with attachToRoot returns the category parent; ids of earlier rows
                        // are replaced below, so lookups find the row just added.
                        View parent = layoutInflater.inflate(R.layout.category_row, categoryParent, true);

                        TextView title = parent.findViewById(R.id.category_theme_title);
                        title.setGravity(direction == LayoutDirection.RTL ? Gravity.RIGHT : Gravity.LEFT);
                        title.setText(key);
                        title.setId(View.generateViewId());
                        categoryTitles.add(title);
                        // Colored here as well as in updateColors, because rows built after the
                        // last updateColors call would otherwise keep the layout's default color.
                        title.setTextColor(tintColor);

                        RecyclerView rv = parent.findViewById(R.id.category_theme_rv);
                        rv.setNestedScrollingEnabled(false);

                        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(currentActivity, LinearLayoutManager.HORIZONTAL, false);
                        rv.setLayoutManager(layoutManager);
                        LorbeRexAdapter adapter = new LorbeRexAdapter(currentActivity,
                                themes, this, LorbeRexAdapter.ThemeListMode.PREVIEW_CATEGORY);
                        if (hasPhoneNumber) {
                            adapter.setSelectedTheme(themeId, phoneNumber);
                        }
                        rv.setAdapter(adapter);
                        rv.setId(View.generateViewId());
                        FrameLayout btn = parent.findViewById(R.id.category_theme_view_all);
                        if (btn != null) {
                            // The category key stored as the tag is what openCategory reads back
                            // as both the title and the category.
                            btn.setTag(key);
                            btn.setOnClickListener(categoryViewAllListener);
                            btn.setId(View.generateViewId());
                            Drawable bg = ContextCompat.getDrawable(currentActivity, bgId);
                            btn.setBackground(bg);
                            viewAllViews.add(btn);
                        }
                        // The adapter is kept even when the row has no view-all button, so
                        // adapters and viewAllViews can differ in length. They are only iterated
                        // separately, never indexed together.
                        adapters.add(adapter);
                    }
                }
            }
        }
    }
    /**
     * A single shared listener serves every category button, since each button carries its own key
     * in its tag.
     */
    public final View.OnClickListener categoryViewAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openCategory(view);
        }
    };

    // Handles clicks on theme items from both ThemeAdapter and LorbeRexAdapter
    @Override
    public void onClick(View v) {
        try {
            // The clicked view's tag holds its row's view holder. A ThemeAdapter holder is
            // resolved against defaultAdapter. Any other tag is cast to a LorbeRexAdapter holder
            // and resolved through the adapter it is bound to, so one handler serves the free,
            // hottest and category lists. Cast and lookup errors are logged by the catch instead
            // of crashing.
            Object obj = v.getTag();
            LorbeRex theme = null;
            if (obj instanceof ThemeAdapter.ThemeViewHolder emh) {
                theme = defaultAdapter.getThemeAt(emh.getBindingAdapterPosition());
            } else {
                LorbeRexAdapter.ThemeViewHolder smh = (LorbeRexAdapter.ThemeViewHolder) obj;
                int position = smh.getBindingAdapterPosition();
                // NO_POSITION means the holder is no longer bound to a position, for example
                // during a data change. The click is then ignored.
                if (position != RecyclerView.NO_POSITION) {
                    LorbeRexAdapter adapter = (LorbeRexAdapter) smh.getBindingAdapter();
                    if (adapter != null) {
                        theme = adapter.getTheme(position);
                    }
                }
            }

            if (theme != null) {
                Intent intent = new Intent(getActivity(), CallThemesDetailsActivity.class);
                // The theme travels as a Parceler-wrapped parcelable under the theme_object key.
                intent.putExtra("theme_object", Parcels.wrap(theme));
                // Only with a phone number is the launcher used. So only then can a RESULT_OK from
                // the details screen finish the host through onThemeDetailsResult; otherwise no
                // result is observed.
                if (hasPhoneNumber) {
                    intent.putExtra("phone_number_key", phoneNumber);
                    intent.putExtra("selected_theme_id_key", themeId);
                    themeDetailsLauncher.launch(intent);
                } else {
                    startActivity(intent);
                }
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasPhoneNumber = false;
        Bundle args = getArguments();
        if (args != null) {
            phoneNumber = args.getString("phone_number_key");
            themeId = args.getInt("theme_id_key");
            if (!TextUtils.isEmpty(phoneNumber)) {
                hasPhoneNumber = true;
            }
        }
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.call_themes_featured_fragment, container, false);
        setupDefaultThemesList();
        freeThemesTitleLayout = rootView.findViewById(R.id.free_themes_title_layout);
        // The free and hottest sections start hidden with the spinner visible until
        // setupThemesList fills them.
        hide(freeThemesTitleLayout);
        freeThemesRvHolder = rootView.findViewById(R.id.free_themes_rv_holder);
        hide(freeThemesRvHolder);
        hottestPicksTitleLayout = rootView.findViewById(R.id.hottest_picks_title_layout);
        hide(hottestPicksTitleLayout);
        hottestPicksRvHolder = rootView.findViewById(R.id.hottest_picks_rv_holder);
        hide(hottestPicksRvHolder);
        progressBar = rootView.findViewById(R.id.progressBar);
        show(progressBar);

        freeThemesViewAll = rootView.findViewById(R.id.free_themes_view_all);
        freeThemesViewAll.setOnClickListener(freeViewAllListener);

        hottestPicksViewAll = rootView.findViewById(R.id.hottest_picks_view_all);
        hottestPicksViewAll.setOnClickListener(hottestViewAllListener);


        int direction = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
        boolean rtl = (direction == LayoutDirection.RTL);

        defaultThemesTitle = rootView.findViewById(R.id.default_themes_title);

        freeThemesTitle = rootView.findViewById(R.id.free_themes_title);
        freeThemesTitle.setGravity(rtl ? Gravity.RIGHT : Gravity.LEFT);

        hottestPicksTitle = rootView.findViewById(R.id.hottest_picks_title);
        hottestPicksTitle.setGravity(rtl ? Gravity.RIGHT : Gravity.LEFT);


        categoryParent = rootView.findViewById(R.id.category_parent);

        // Passes false because only the default adapter exists at this point; this call applies
        // colors only.
        updateColors(false);
        // If ThemeManager has no themes yet, the sections stay hidden behind the spinner until
        // setupThemesList is called later.
        if (!ThemeManager.getInstance().getThemes().isEmpty()) {
            setupThemesList();
        }

        return rootView;
    }

    public final View.OnClickListener freeViewAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openNewThemes(view);
        }
    };

    public final View.OnClickListener hottestViewAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openHottestPicks(view);
        }
    };
    /**
     * Returns a new two-element list on every call: the default theme first, then the alternate
     * one, both built from the given context.
     */
    public final List<LorbeRex> getDefaultThemes(Context appContext) {
        List<LorbeRex> defaultThemes = new ArrayList<>(2);
        defaultThemes.add(ThemeManager.getInstance().getDefaultTheme(appContext));
        defaultThemes.add(ThemeManager.getInstance().getAlternateDefaultTheme(appContext));
        return defaultThemes;
    }

    /**
     * Returns the dark drawable when the app mode is 1, or when the mode is 0 and the system
     * reports night mode. Every other case gets the light drawable, so mode 0 with day gives light
     * and mode 2 gives light regardless of the system. It reads the fragment's resources, so the
     * fragment must be attached.
     */
    public final int getViewAllBackground(Context appContext) {

        int mode = AppSettings.getThemeMode(appContext);
        int systemNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        int buttonBackgroundId;
        // Mode 1 forces dark; mode 0 follows the system night mode
        if (mode == 1 || ((mode == 0) && (systemNightMode == Configuration.UI_MODE_NIGHT_YES))) {
            buttonBackgroundId = R.drawable.theme_dark_call_themes_view_all_btn_bg;
        } else {
            buttonBackgroundId = R.drawable.theme_light_call_themes_view_all_btn_bg;
        }
        return buttonBackgroundId;
    }

    /**
     * Null-safe, so views that were never found can be passed without a check.
     */
    public final void show(View v) {
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * GONE rather than INVISIBLE, so hidden sections take no space in the layout.
     */
    public final void hide(View v) {
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }
}
