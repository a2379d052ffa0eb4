/*
 * Hosts a two-page theme browser whose content is inflated from a ViewStub only after the fragment
 * has resumed at least once, so a first visit shows a colored placeholder and the layout is built
 * in onResume. setupViews finds the views, locks swiping, wires the two selector buttons and
 * creates the pager adapter. When the arguments carried a phone number, that adapter also gets the
 * phone number and theme id. Button clicks call setCurrentItem, onPageSelected then recolors the
 * selector, and applyTheme repaints the bar for light or dark mode. refreshPages, reloadPages and
 * applyTheme(true) reach into the two child pages through the adapter to rebuild, redraw or
 * restyle them.
 */
package app.lorberex;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.CallMasterApp;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.AppSettings;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.LockableViewPager;

import logging.Logger;

/**
 * Host screen with two pages: index 0 holds the featured list and index 1 the full theme list.
 * Swiping is locked, so pages change only through the two buttons. The content sits in a ViewStub
 * and is inflated once per view.
 */
public class CallThemesFragment2 extends Fragment implements ViewPager.OnPageChangeListener {

    /**
     * Kept from onCreateView so that onResume can pass the same bundle to setupViews when
     * inflation waits for resume.
     */
    public Bundle savedInstanceState = null;
    public FrameLayout btnShowFeaturedList;
    public FrameLayout btnShowTopList;
    public AppBarLayout appBarLayout;
    public CollapsingToolbarLayout collapsingToolbarLayout;
    public LinearLayout buttonsSelector;
    public TextView btnShowFeaturedListText;
    public TextView btnShowTopListText;
    public TextView subtitle;
    /**
     * Assigned in setupViews, where swiping is locked and the offscreen limit is set so both pages
     * stay alive.
     */
    public LockableViewPager pager;
    /**
     * Created in setupViews; while it is null, refreshPages, reloadPages and applyTheme(true)
     * leave the child pages alone.
     */
    public CallThemesPagerAdapter pagerAdapter;
    /**
     * Set by hideProgress once the stub has been inflated, and reset in onDestroyView and onDetach.
     * A ViewStub can be inflated only once, so every inflate call is guarded by this flag.
     */
    public Boolean isInited = false;
    /**
     * True only when the arguments carried a non-empty phone number; then the pager adapter gets
     * the phone and theme id and the bar shows the contact theme title.
     */
    public boolean isLoadingAllowed = false;
    public String phone;
    /**
     * Boxed from Bundle.getInt, which yields 0 when the key is absent.
     */
    public Integer theme;
    public ViewStub stub;
    /**
     * Set to true in onResume and never reset in this class, so once the fragment has resumed,
     * every later onCreateView inflates the stub at once instead of waiting for onResume.
     */
    public Boolean isPageResumed = Boolean.FALSE;

    public final View.OnClickListener onFeaturedShowClickListener = view ->
            onFeaturedClick(view);

    public final View.OnClickListener onTopShowClickListener = view ->
            onTopClick(view);

    /**
     * Skips setCurrentItem when page 0 is already shown; otherwise the change fires
     * onPageSelected, which recolors the selector.
     */
    private void onFeaturedClick(View view) {
        if (pager.getCurrentItem() != 0) {
            pager.setCurrentItem(0);
        }
    }

    /**
     * Same as onFeaturedClick for page 1.
     */
    private void onTopClick(View view) {
        if (pager.getCurrentItem() != 1) {
            pager.setCurrentItem(1);
        }
    }

    /**
     * Rebuilds each child page's list by calling setupThemesList on it, looking the pages up by
     * position through the adapter and checking their type before the cast. A non-null adapter
     * means setupViews already got past the pager calls, so pager is usable here. Any exception is
     * logged and swallowed, which also skips page 1 when page 0 throws.
     */
    public void refreshPages() {
        try {
            if (pagerAdapter != null) {
                Fragment page0 = (Fragment) pagerAdapter.instantiateItem(pager, 0);
                if (page0 instanceof FeaturedThemesFragment) {
                    FeaturedThemesFragment featuredFragment = ((FeaturedThemesFragment) page0);
                    featuredFragment.setupThemesList();
                }

                Fragment page1 = (Fragment) pagerAdapter.instantiateItem(pager, 1);
                if (page1 instanceof CallThemesListFragment) {
                    CallThemesListFragment age1Fragment =
                            (CallThemesListFragment) page1;
                    age1Fragment.setupThemesList();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them phone stays null, theme stays null and
        // isLoadingAllowed stays false.
        Bundle args = getArguments();
        if (args != null) {
            phone = args.getString("phone_number_key");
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
        View root = inflater.inflate(R.layout.fragment_view_stub, container, false);
        // The stub gets its real layout here but is not inflated yet; that happens below or in
        // onResume, at most once per view.
        stub = root.findViewById(R.id.fragmentViewStub);
        stub.setLayoutResource(R.layout.call_themes_fragment);

        this.savedInstanceState = savedInstanceState;

        // Inflate now only if the fragment has resumed before; on a first visit the placeholder
        // stays up until onResume.
        if (isPageResumed && !isInited) {
            // Fragment inflation
            View inflated = stub.inflate();
            // User interface setup
            setupViews(inflated, savedInstanceState);
            hideProgress(root);
        } else {
            // Until the stub is inflated, the placeholder background takes the toolbar color.
            View stubBackground = root.findViewById(R.id.stub_background);
            if (stubBackground != null) {
                stubBackground.setBackgroundColor(AppSettings.getToolbarColor(CallMasterApp.getAppContext()));
            }
        }

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next onCreateView brings a new, uninflated stub.
        isInited = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Also cleared on detach, so a fragment attached again inflates its next stub.
        isInited = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isPageResumed = true;
        // stub is null only before the first onCreateView, and isInited is true when onCreateView
        // already inflated this view. The check prevents a second inflate, which a ViewStub
        // rejects once it has left its parent.
        if (stub != null && !isInited) {
            // Fragment inflation
            View inflated = stub.inflate();
            // User interface setup
            setupViews(inflated, savedInstanceState);
            // getView returns the root built in onCreateView, so the progress bar is looked up
            // there.
            hideProgress(getView());
        }
    }

    /**
     * Marks the stub as inflated even when root is null, then hides the inflation progress bar if
     * the view contains one.
     */
    public void hideProgress(View root) {
        isInited = true;
        if (root != null) {
            ProgressBar progressBar = root.findViewById(R.id.inflateProgressbar);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unlike refreshPages, keeps the existing lists and only asks each page to refresh its
     * adapters; on the full-list page this reloads the selected theme id and redraws every row.
     * Errors are logged the same way.
     */
    public void reloadPages() {
        try {
            if (pagerAdapter != null) {
                Fragment page0 = (Fragment) pagerAdapter.instantiateItem(pager, 0);
                if (page0 instanceof FeaturedThemesFragment) {
                    FeaturedThemesFragment featuredFragment =
                            ((FeaturedThemesFragment) page0);
                    featuredFragment.refreshAdapters();
                }

                Fragment page1 = (Fragment) pagerAdapter.instantiateItem(pager, 1);
                if (page1 instanceof CallThemesListFragment) {
                    CallThemesListFragment age1Fragment =
                            (CallThemesListFragment) page1;
                    age1Fragment.refreshAdapter();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Expects a freshly inflated stub: it reads every view by id from root and assigns the fields
     * that updateTabColors and applyTheme use. Before this runs, those methods return early or
     * style only the parts that exist.
     */
    public void setupViews(View root, Bundle savedInstanceState) {
        appBarLayout = root.findViewById(R.id.app_bar_layout);
        collapsingToolbarLayout = root.findViewById(R.id.collapsing_toolbar_layout);

        buttonsSelector = root.findViewById(R.id.buttons_list_type);

        btnShowFeaturedList = root.findViewById(R.id.btn_show_featured_list);
        btnShowFeaturedList.setOnClickListener(onFeaturedShowClickListener);
        btnShowFeaturedListText = root.findViewById(R.id.btn_show_featured_list_text);

        btnShowTopList = root.findViewById(R.id.btn_show_top_list);
        btnShowTopList.setOnClickListener(onTopShowClickListener);
        btnShowTopListText = root.findViewById(R.id.btn_show_top_list_text);

        subtitle = root.findViewById(R.id.subtitle);

        pager = root.findViewById(R.id.pager);
        // Swipes are ignored, so page changes come only from setCurrentItem in the button
        // handlers.
        pager.setSwipeLocked(true);
        // Registers this fragment so onPageSelected keeps the selector colors in step with the
        // page.
        pager.addOnPageChangeListener(this);

        // Pager adapter initialization
        if (isLoadingAllowed) {
            pagerAdapter = new CallThemesPagerAdapter(getChildFragmentManager(),
                    theme, phone);
            collapsingToolbarLayout.setTitle(getString(R.string.title_contact_theme));
        } else {
            pagerAdapter = new CallThemesPagerAdapter(getChildFragmentManager());
        }
        // With only two pages, a limit of one keeps the page not on screen alive, so the
        // cross-page calls above reach both pages.
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(pagerAdapter);

        // Styles the bar as soon as the views exist; false skips restyling the child pages.
        applyTheme(false);
    }

    /**
     * Returns early unless the fragment is attached to an activity that is not finishing, since
     * settings and resources are read through it.
     */
    public void applyTheme(boolean applyStyleForYourImageList) {
        Activity activity = getActivity();
        if (!isAdded() || activity == null || activity.isFinishing()) {
            return;
        }

        int toolbarBackgroundColor = AppSettings.getToolbarColor(activity);
        // The collapsed bar's scrim uses the same color as the expanded bar background, so
        // collapsing keeps the bar color.
        int titleColor = toolbarBackgroundColor;
        int toolbarForegroundColor = AppSettings.getOverlayTextColor(activity);

        if (appBarLayout != null) {
            appBarLayout.setBackgroundColor(toolbarBackgroundColor);
        }
        if (collapsingToolbarLayout != null) {
            collapsingToolbarLayout.setContentScrimColor(titleColor);
        }

        if (subtitle != null) {
            subtitle.setTextColor(toolbarForegroundColor);
        }

        int themeMode = AppSettings.getThemeMode(activity);
        // Keeps only the night bits of uiMode. For example, theme mode 0 on a device in night mode
        // takes the dark branch, while theme mode 2 always takes the light branch.
        int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // Dark styling for theme mode 1, or for mode 0 while the system is in night mode
        if ((themeMode == 1) ||
                (themeMode == 0 && currentNightMode == Configuration.UI_MODE_NIGHT_YES)) {
            if (collapsingToolbarLayout != null) {
                collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.ThemeDarkCallScreenThemesExpandedAppBar);
                collapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.ThemeDarkCallScreenThemesCollapsedAppBar);
            }
            if (buttonsSelector != null) {
                buttonsSelector.setBackground(ContextCompat.getDrawable(activity, R.drawable.theme_dark_call_themes_list_pick_bg));
            }
        } else {
            if (collapsingToolbarLayout != null) {
                collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.ThemeLightCallScreenThemesExpandedAppBar);
                collapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.ThemeLightCallScreenThemesCollapsedAppBar);
            }
            if (buttonsSelector != null) {
                buttonsSelector.setBackground(ContextCompat.getDrawable(activity, R.drawable.theme_light_call_themes_list_pick_bg));
            }
        }

        // Recolors the selector buttons for the page currently shown.
        updateTabColors();

        // When true, also pushes the new style into both child pages through the adapter; an
        // exception is logged and skips the remaining page.
        if (applyStyleForYourImageList) {
            try {
                if (pagerAdapter != null) {
                    Fragment page0 = (Fragment) pagerAdapter.instantiateItem(pager, 0);
                    if (page0 instanceof FeaturedThemesFragment) {
                        FeaturedThemesFragment featuredFragment =
                                ((FeaturedThemesFragment) page0);
                        featuredFragment.updateColors(true);
                    }
                    Fragment page1 = (Fragment) pagerAdapter.instantiateItem(pager, 1);
                    if (page1 instanceof CallThemesListFragment) {
                        CallThemesListFragment age1Fragment =
                                (CallThemesListFragment) page1;
                        age1Fragment.applyTheme(true);
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Gives the button for the current page the picked background and white text, and clears the
     * other button's background. Any page other than 0 counts as the second button. The pager
     * check covers calls made before setupViews, which assigns the buttons before the pager.
     */
    public final void updateTabColors() {
        Activity activity = getActivity();
        if (!isAdded() || activity == null || activity.isFinishing()) {
            return;
        }

        if (pager == null) {
            return;
        }
        int pickedTextColor = ContextCompat.getColor(activity, R.color.white);
        int unpickedTextColor = AppSettings.getSurfaceColor(activity);

        if (pager.getCurrentItem() == 0) {
            btnShowTopList.setBackground(null);
            btnShowFeaturedList.setBackground(ContextCompat.getDrawable(activity, R.drawable.call_themes_list_picked_bg));
            btnShowFeaturedListText.setTextColor(pickedTextColor);
            btnShowTopListText.setTextColor(unpickedTextColor);
        } else {
            btnShowFeaturedList.setBackground(null);
            btnShowTopList.setBackground(ContextCompat.getDrawable(activity, R.drawable.call_themes_list_picked_bg));
            btnShowTopListText.setTextColor(pickedTextColor);
            btnShowFeaturedListText.setTextColor(unpickedTextColor);
        }
    }

    /**
     * Scroll progress is not used; only page selection matters to this screen.
     */
    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Runs after each setCurrentItem from the buttons, keeping the highlight on the page shown.
     */
    @Override
    public void onPageSelected(int position) {
        updateTabColors();
    }
}
