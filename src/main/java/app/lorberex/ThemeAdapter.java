/*
 * Binds theme cards for a RecyclerView. Each row loads its thumbnail through Glide with a center
 * crop and rounded corners, and paints its card, icon and badges from values that applyStyle picks
 * for light or dark mode. The mode chooses between a grid item layout and a horizontal item layout
 * and also drives the margins in applyItemMargins. A row whose theme id matches selectedThemeId
 * shows the general badge. Every other row shows a contacts badge whose count comes from a
 * background task and is applied only if the row still shows the same position. selectedThemeId
 * comes from the filter set by setFilter, or from ThemePrefs when no filter is active.
 */
package app.lorberex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.LorbeRex;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.ThemePrefs;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.AppSettings;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.ShadowLayout;

import tasks.TaskRunner;

import app.call.AppUtils;

import java.util.List;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

public class ThemeAdapter
        extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {

    /**
     * Colors and drawable resource ids chosen by applyStyle and read on every bind, so a style
     * change takes applyStyle followed by a redraw.
     */
    public int shadowColor;
    public int badgeTextColor;
    public int themeBackground;
    public int phoneIcon;
    public int badgeBackground;

    /**
     * Compared with each theme's id in onBindViewHolder to pick which badge the row shows.
     */
    public int selectedThemeId;
    public Integer currentFilterId;
    public String currentFilterText;
    public List<LorbeRex> themes;
    public final Context context;
    /**
     * Set on every thumbnail; the listener gets the holder back from the view's tag.
     */
    public final View.OnClickListener onClick;
    public final LorbeRexAdapter.ThemeListMode mode;
    /**
     * setFilter sets this to true for a non-empty text, and back to false when it is cleared.
     */
    public Boolean filterAvailable = Boolean.FALSE;

    /**
     * context is assigned before applyStyle because applyStyle calls refreshSelectedId, which
     * reads the context field rather than its parameter.
     */
    public ThemeAdapter(Context context, List<LorbeRex> themes,
                        View.OnClickListener listener, LorbeRexAdapter.ThemeListMode mode) {
        this.themes = themes;
        this.context = context;
        this.onClick = listener;
        this.mode = mode;

        applyStyle(context);
    }

    @NonNull
    @Override
    public ThemeViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                 int viewType) {
        View view;
        // ALL and CATEGORY use the grid item; any other mode uses the horizontal item.
        if (mode == LorbeRexAdapter.ThemeListMode.ALL ||
                mode == LorbeRexAdapter.ThemeListMode.CATEGORY) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.call_themes_grid_layout_item, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(
                    R.layout.call_themes_horizontal_list_item, parent, false);
        }

        return new ThemeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ThemeViewHolder holder,
                                 @SuppressLint("RecyclerView") int position) {
        Resources resources = context.getResources();
        // Margins are set on every bind, since a recycled row keeps the params of the position it
        // last showed.
        applyItemMargins(holder, position, resources);

        LorbeRex theme = themes.get(position);

        // Clears the image that a recycled row last showed before the new load starts.
        holder.thumbnail.setImageDrawable(null);

        // DATA caches the fetched source on disk. The transforms run in order, cropping to the
        // view first and then rounding corners by the settings button radius.
        RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA);
        requestOptions = requestOptions.transform(new CenterCrop(),
                new RoundedCorners((int) AppUtils.getDimensionPx(resources, R.dimen.settings_button_radius)));

        Glide.with(context)
                .load(theme.getThumbUri())
                .apply(requestOptions)
                .into(holder.thumbnail);

        // Styling is applied again on every bind, so rows pick up the latest applyStyle values.
        holder.themeContainerShadow.setShadowColor(shadowColor);
        holder.themeContainerShadow.invalidateShadow();
        holder.themeContainer.setBackground(ContextCompat.getDrawable(context, themeBackground));
        holder.phoneIcon.setImageDrawable(ContextCompat.getDrawable(context, phoneIcon));
        holder.generalBadge.setBackground(ContextCompat.getDrawable(context, badgeBackground));
        holder.contactsBadge.setBackground(ContextCompat.getDrawable(context, badgeBackground));
        holder.generalBadgeText.setTextColor(badgeTextColor);
        holder.contactsBadgeText.setTextColor(badgeTextColor);

        // The selected theme shows only the general badge; any other theme shows the contacts
        // badge with a spinner until its count arrives.
        if (selectedThemeId == theme.getId()) {
            holder.contactsBadge.setVisibility(View.GONE);
            holder.generalBadge.setVisibility(View.VISIBLE);
        } else {
            holder.generalBadge.setVisibility(View.GONE);
            holder.contactsBadgeIcon.setVisibility(View.GONE);
            holder.contactsBadgeText.setVisibility(View.GONE);
            holder.contactsProgress.show();
            holder.contactsBadge.setVisibility(View.VISIBLE);

            // Count the contacts using this theme in the background
            TaskRunner taskRunner = new TaskRunner();
            taskRunner.executeAsync(new ContactCountTask(position, theme.getId()),
                    result -> showBadgeCount(holder, result));
        }

        holder.mode = mode;
        // The tag lets the click listener find this holder and its position.
        holder.thumbnail.setOnClickListener(onClick);
        holder.thumbnail.setTag(holder);
    }

    /**
     * Applies a contact count only if the holder still shows the position the count was started
     * for. For example, a count started at position 3 is dropped if the holder has since been
     * rebound to position 9, leaving that row's spinner for its own count. An unbound holder
     * reports -1 and never matches.
     */
    public static void showBadgeCount(ThemeViewHolder holder, ContactCount contactCount) {
        if (contactCount.getPosition() == holder.getBindingAdapterPosition()) {
            holder.contactsBadgeText.setText(String.valueOf(contactCount.getCount()));
            holder.contactsProgress.hide();
            holder.contactsBadgeIcon.setVisibility(View.VISIBLE);
            holder.contactsBadgeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds every child view once when created; mode is filled in at bind time.
     */
    public static class ThemeViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public ShadowLayout themeContainerShadow;
        public FrameLayout thumbnailLayout;
        public ImageView thumbnail;
        public LinearLayout themeContainer;
        public ImageView phoneIcon;
        public LinearLayout generalBadge;
        public LinearLayout contactsBadge;

        public TextView generalBadgeText;
        public TextView contactsBadgeText;
        public ImageView contactsBadgeIcon;
        public ContentLoadingProgressBar contactsProgress;
        public LorbeRexAdapter.ThemeListMode mode;

        public ThemeViewHolder(View view) {
            super(view);
            this.root = view;
            thumbnailLayout = view.findViewById(R.id.thumbnail_layout);
            thumbnail = view.findViewById(R.id.thumbnail);
            themeContainerShadow = view.findViewById(R.id.theme_container_sl);
            themeContainer = view.findViewById(R.id.theme_container);
            phoneIcon = view.findViewById(R.id.theme_phone_icon);

            generalBadge = view.findViewById(R.id.theme_badge_general);
            contactsBadge = view.findViewById(R.id.theme_badge_contacts);

            generalBadgeText = view.findViewById(R.id.theme_badge_general_text);
            contactsBadgeText = view.findViewById(R.id.theme_badge_contacts_text);
            contactsBadgeIcon = view.findViewById(R.id.theme_badge_contacts_icon);

            contactsProgress = view.findViewById(R.id.theme_badge_contacts_progress);
        }
    }

    /**
     * Refreshes the selected id first, then the shadow and badge text colors and the three
     * drawable ids; rows pick these up on their next bind.
     */
    public void applyStyle(Context context) {
        refreshSelectedId();
        shadowColor = AppSettings.getShadowColor(context);
        badgeTextColor = AppSettings.getSurfaceColor(context);

        int themeMode = AppSettings.getThemeMode(context);
        int currentNightMode =
                context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // Dark styling for theme mode 1, or for mode 0 while the system is in night mode
        if ((themeMode == 1) ||
                (themeMode == 0 && currentNightMode == Configuration.UI_MODE_NIGHT_YES)) {
            themeBackground = R.drawable.theme_dark_call_themes_bg;
            phoneIcon = R.drawable.icon_24_phone;
            badgeBackground = R.drawable.theme_dark_call_themes_badge;
        } else {
            themeBackground = R.drawable.theme_light_call_themes_bg;
            phoneIcon = R.drawable.icon_24_phone_black;
            badgeBackground = R.drawable.theme_light_call_themes_badge;
        }
    }

    /**
     * In ALL and CATEGORY, positions 0 and 1 form the top row of the two-column grid and get the
     * larger top margin, and ALL also gives the last item a bottom margin the height of the
     * footer. Other modes set only an end margin, a gap between items, with none after the last.
     * With a single item in ALL, position 0 takes the top-row branch, so no footer margin is
     * added.
     */
    public final void applyItemMargins(ThemeViewHolder holder, int position,
                                  Resources resources) {
        ViewGroup.MarginLayoutParams mItemLayoutParams =
                (RecyclerView.LayoutParams) holder.root.getLayoutParams();
        if (mode == LorbeRexAdapter.ThemeListMode.ALL) {
            if (position == 0 || position == 1) {
                mItemLayoutParams.setMargins(0,
                        (int) AppUtils.getDimensionPx(resources, R.dimen.call_themes_padding_3),
                        0,
                        (int) AppUtils.getDimensionPx(resources, R.dimen.call_themes_padding_2));
            } else {
                if (position == getItemCount() - 1) {
                    // Large bottom margin for the last item
                    mItemLayoutParams.setMargins(0,
                            (int) AppUtils.getDimensionPx(resources, R.dimen.call_themes_padding_2),
                            0,
                            (int) AppUtils.getDimensionPx(resources, R.dimen.call_themes_footer_item_height));
                } else {
                    mItemLayoutParams.setMargins(0,
                            (int) AppUtils.getDimensionPx(resources, R.dimen.call_themes_padding_2),
                            0,
                            (int) AppUtils.getDimensionPx(resources, R.dimen.call_themes_padding_2));
                }
            }
        } else if (mode == LorbeRexAdapter.ThemeListMode.CATEGORY) {
            if (position == 0 || position == 1) {
                mItemLayoutParams.setMargins(0,
                        (int) AppUtils.getDimensionPx(resources, R.dimen.call_themes_padding_3),
                        0,
                        (int) AppUtils.getDimensionPx(resources, R.dimen.call_themes_padding_2));
            } else {
                mItemLayoutParams.setMargins(0,
                        (int) AppUtils.getDimensionPx(resources, R.dimen.call_themes_padding_2),
                        0,
                        (int) AppUtils.getDimensionPx(resources, R.dimen.call_themes_padding_2));
            }
        } else {
            if (position == getItemCount() - 1) {
                mItemLayoutParams.setMarginEnd(0);
            } else {
                mItemLayoutParams.setMarginEnd((int)
                        AppUtils.getDimensionPx(resources, R.dimen.call_themes_featured_gap));
            }
        }

        // Requests a layout pass so the changed margins take effect.
        holder.root.requestLayout();
    }

    /**
     * A null or empty text with a null id clears filterAvailable; with an id it is left as it was.
     */
    public void setFilter(Integer filterId, String filterText) {
        // Stores the filter and recomputes selectedThemeId at once; rows are not redrawn here.
        currentFilterId = filterId;
        currentFilterText = filterText;
        if (!TextUtils.isEmpty(filterText)) {
            filterAvailable = Boolean.TRUE;
        } else if (filterId == null) {
            filterAvailable = Boolean.FALSE;
        }
        refreshSelectedId();
    }

    /**
     * List.get throws for a position outside the list, and a null position fails on unboxing.
     */
    public LorbeRex getThemeAt(Integer position) {
        return themes.get(position);
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    /**
     * The badge marks the theme picked for the filtered number, or else the saved default theme.
     */
    public void refreshSelectedId() {
        selectedThemeId = filterAvailable ? currentFilterId : ThemePrefs.getSavedThemeType(context);
    }

    /**
     * Replaces the list without notifying; rows change only after a notify call.
     */
    public void setThemes(List<LorbeRex> themes) {
        this.themes = themes;
    }
}
