/*
 * Shows LorbeRex themes as cards, in a grid or a horizontal list depending on ThemeListMode. Each
 * card gets a Glide thumbnail, a phone or crown icon, and either the selected-theme badge or a
 * contact-count badge that ContactCountTask fills asynchronously. Drawables and colours are chosen
 * once in loadStyle from the saved theme mode and the system night mode. The selected theme comes
 * from setSelectedTheme or from saved preferences. Thumbnail clicks go to one shared listener,
 * which gets the holder from the view tag.
 */
package app.lorberex;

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

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import app.call.AppUtils;

import com.bumptech.glide.Glide;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.LorbeRex;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.ThemePrefs;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.AppSettings;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.ShadowLayout;

import java.util.List;
import java.util.Objects;

import tasks.TaskRunner;
import androidx.core.content.ContextCompat;
import androidx.appcompat.content.res.AppCompatResources;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

public class LorbeRexAdapter extends RecyclerView.Adapter<LorbeRexAdapter.ThemeViewHolder> {
    public final List<LorbeRex> themes;
    public final Context context;
    public final View.OnClickListener clickListener;
    /**
     * selectedId, selectedName and hasSelectedName are set only through setSelectedTheme and feed
     * loadSelectedThemeId.
     */
    public Integer selectedId;
    public String selectedName;
    public Boolean hasSelectedName = false;
    public final ThemeListMode mode;
    /**
     * The id that onBindViewHolder compares with each card to decide which badge to show.
     */
    public int selectedThemeId;
    /**
     * The style fields below are filled by loadStyle. Drawable fields hold resource ids and colour
     * fields hold colour ints.
     */
    public int shadowColor;
    public int themeIcon;
    public int themeBackground;
    public int badgeBackground;
    public int textColor;
    public int crownIcon;

    public LorbeRexAdapter(Context context, List<LorbeRex> cards, View.OnClickListener clickListener, ThemeListMode mode) {
        this.themes = cards;
        this.context = context;
        this.clickListener = clickListener;
        this.mode = mode;
        // Style is resolved only here, so later changes to the settings are not picked up unless
        // loadStyle is called again.
        loadStyle(context);
    }

    public LorbeRex getTheme(int position) {
        return themes.get(position);
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    /**
     * The count is applied only if the holder is still bound at the position it was counted for.
     * If a task for position 3 finishes after the holder has moved to position 7, the update is
     * ignored and the spinner stays until the newer task reports.
     */
    public static void updateContactBadge(ThemeViewHolder holder, ContactCount contactCount) {
        int pos = holder.getBindingAdapterPosition();
        if (contactCount.getPosition() == pos) {
            holder.contactsBadgeText.setText(String.valueOf(contactCount.getCount()));
            holder.contactsProgress.hide();
            holder.contactsBadgeIcon.setVisibility(View.VISIBLE);
            holder.contactsBadgeText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, int position) {
        Resources res = context.getResources();
        // Set margins programmatically
        this.setItemMargins(holder, position, res);

        LorbeRex card = themes.get(position);
        // Recorded so the async count callback can tell whether this holder still shows the same
        // theme.
        holder.boundThemeId = card.getId();

        holder.thumbnail.setImageDrawable(null);
        // DATA keeps the original fetched image in the disk cache, so the crop and rounding are
        // applied again on each load.
        RequestOptions requestOptions = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .transform(new CenterCrop(),
                new RoundedCorners((int) AppUtils.getDimensionPx(res, R.dimen.settings_button_radius)));

        Glide.with(context)
            .load(card.getThumbUri())
            .apply(requestOptions)
            .into(holder.thumbnail);

        holder.themeContainerShadow.setShadowColor(shadowColor);
        holder.themeContainerShadow.invalidateShadow();
        holder.themeContainer.setBackground(ContextCompat.getDrawable(context, themeBackground));
        // Only themes whose getFree() is 1 get the phone icon; any other value, null included,
        // gets the crown icon.
        if (Objects.equals(card.getFree(), 1)) {
            holder.phoneIcon.setImageDrawable(ContextCompat.getDrawable(context, themeIcon));
        } else {
            holder.phoneIcon.setImageDrawable(AppCompatResources.getDrawable(context, crownIcon));
        }
        holder.generalBadge.setBackground(ContextCompat.getDrawable(context, badgeBackground));
        holder.contactsBadge.setBackground(ContextCompat.getDrawable(context, badgeBackground));
        holder.generalBadgeText.setTextColor(textColor);
        holder.contactsBadgeText.setTextColor(textColor);


        // The selected card shows only the general badge and starts no count task. Every other
        // card shows a spinner until its count arrives.
        if (selectedThemeId == card.getId()) {
            // currently selected theme
            holder.contactsBadge.setVisibility(View.GONE);
            holder.generalBadge.setVisibility(View.VISIBLE);
        } else {
            holder.generalBadge.setVisibility(View.GONE);
            holder.contactsBadgeIcon.setVisibility(View.GONE);
            holder.contactsBadgeText.setVisibility(View.GONE);
            holder.contactsProgress.show();
            holder.contactsBadge.setVisibility(View.VISIBLE);
            // A task starts on every bind, including rebinds; IdTimestampCache keeps repeat counts
            // cheap. The callback checks the theme id here and the position in updateContactBadge,
            // and both must still match.
            new TaskRunner()
                .execute(new ContactCountTask(position, card.getId()),
                    tcc -> {
                        if (Objects.equals(holder.boundThemeId, card.getId())) {
                            updateContactBadge(holder, tcc);
                        }
                    });
        }
        holder.mode = mode;
        // The holder is stored as the tag so the shared click listener can read its position and
        // mode.
        holder.thumbnail.setOnClickListener(this.clickListener);
        holder.thumbnail.setTag(holder);
    }

    /**
     * In ALL and CATEGORY modes, positions 0 and 1 get the larger top margin. In ALL mode only,
     * the last item gets a bottom margin the height of the footer item. With five items in ALL
     * mode, 0 and 1 get padding_3 on top, 2 and 3 get padding_2, and 4 gets the footer-height
     * bottom margin. With two items, position 1 is last but still takes the first-row margins.
     * Every other mode sets only an end gap, with none after the last item.
     */
    public final void setItemMargins(ThemeViewHolder holder, int position, Resources res) {
        ViewGroup.MarginLayoutParams lp = (RecyclerView.LayoutParams) holder.rootView.getLayoutParams();

        if (mode == ThemeListMode.ALL) {
            if (position == 0 || position == 1) {
                lp.setMargins(
                    0,
                    (int) AppUtils.getDimensionPx(res, R.dimen.call_themes_padding_3),
                    0,
                    (int) AppUtils.getDimensionPx(res, R.dimen.call_themes_padding_2));
            } else  if (position == getItemCount() - 1) {
                lp.setMargins(
                    0,
                    (int) AppUtils.getDimensionPx(res, R.dimen.call_themes_padding_2),
                    0,
                    (int) AppUtils.getDimensionPx(res, R.dimen.call_themes_footer_item_height));
            } else {
                lp.setMargins(
                    0,
                    (int) AppUtils.getDimensionPx(res, R.dimen.call_themes_padding_2),
                    0,
                    (int) AppUtils.getDimensionPx(res, R.dimen.call_themes_padding_2));
            }
        } else if (mode == ThemeListMode.CATEGORY) {
            if (position == 0 || position == 1) {
                lp.setMargins(
                    0,
                    (int) AppUtils.getDimensionPx(res, R.dimen.call_themes_padding_3),
                    0,
                    (int) AppUtils.getDimensionPx(res, R.dimen.call_themes_padding_2));
            } else {
                lp.setMargins(
                    0,
                    (int) AppUtils.getDimensionPx(res, R.dimen.call_themes_padding_2),
                    0,
                    (int) AppUtils.getDimensionPx(res, R.dimen.call_themes_padding_2));
            }
        } else {
            // Horizontal list
            if (position == getItemCount() - 1) {
                lp.setMarginEnd(0);
            } else {
                lp.setMarginEnd((int)AppUtils.getDimensionPx(res, com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.dimen.call_themes_featured_gap));
            }
        }

        // The margins were changed on the live params object, so a layout pass is requested for
        // them to take effect.
        holder.rootView.requestLayout();
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // Only ALL and CATEGORY use the grid item layout; the other four modes use the horizontal
        // list item.
        if (mode == ThemeListMode.ALL || mode == ThemeListMode.CATEGORY) {
            itemView = LayoutInflater.from(context)
                    .inflate(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.layout.call_themes_grid_layout_item, parent, false);
        } else {
             itemView = LayoutInflater.from(context)
                .inflate(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.layout.call_themes_horizontal_list_item, parent, false);

        }
        return new ThemeViewHolder(itemView);
    }

    /**
     * A non-null id with an empty name leaves hasSelectedName unchanged. For example, (5, "Ann")
     * selects 5, a later (7, "") selects 7, and (null, "") falls back to the saved theme. Rows are
     * not redrawn here, so the caller must notify the adapter.
     */
    public void setSelectedTheme(Integer id, String name) {
        selectedId = id;
        selectedName = name;

        // hasSelectedName becomes true on a non-empty name, and back to false when an empty name
        // comes with a null id.
        if (!TextUtils.isEmpty(selectedName)) {
            hasSelectedName = true;
        } else if (id == null) {
            hasSelectedName = false;
        }
        loadSelectedThemeId();
    }

    /**
     * A saved mode of 1 forces the dark resources, and 0 follows the system night mode. Any other
     * value uses the light resources.
     */
    public void loadStyle(Context applicationContext) {
        loadSelectedThemeId();

        shadowColor = AppSettings.getShadowColor(applicationContext);

        textColor = AppSettings.getSurfaceColor(applicationContext);
        int savedThemeId = AppSettings.getThemeMode(applicationContext);
        // The mask keeps only the night bits of uiMode, so the result can be compared with
        // UI_MODE_NIGHT_YES.
        int currentMode = applicationContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        crownIcon = R.drawable.ic_crown_icon;

        if (savedThemeId == 1 || (savedThemeId == 0 && currentMode == Configuration.UI_MODE_NIGHT_YES)) {
            themeBackground = R.drawable.theme_dark_call_themes_bg;
            themeIcon = R.drawable.icon_24_phone;
            badgeBackground = R.drawable.theme_dark_call_themes_badge;
        } else {
            themeBackground = R.drawable.theme_light_call_themes_bg;
            themeIcon = R.drawable.icon_24_phone_black;
            badgeBackground = R.drawable.theme_light_call_themes_badge;
         }
    }

    /**
     * The badge marks the theme picked for the selected number, or else the saved default theme.
     */
    public void loadSelectedThemeId() {
        selectedThemeId = hasSelectedName ? selectedId : ThemePrefs.getSavedThemeType(context);
    }

    public static class ThemeViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public FrameLayout thumbnailLayout;
        public ImageView thumbnail;
        public ShadowLayout themeContainerShadow;
        public LinearLayout themeContainer;
        public ImageView phoneIcon;
        public LinearLayout generalBadge;
        public LinearLayout contactsBadge;
        public TextView generalBadgeText;
        public TextView contactsBadgeText;
        public ImageView contactsBadgeIcon;
        public ContentLoadingProgressBar contactsProgress;


        public ThemeListMode mode;
        /**
         * Holds the id of the theme last bound; it is compared with Objects.equals against
         * card.getId() in the count callback.
         */
        private Object boundThemeId;

        public ThemeViewHolder(View viewItem) {
            super(viewItem);
            rootView = viewItem;
            thumbnailLayout = viewItem.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.thumbnail_layout);
            thumbnail = viewItem.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.thumbnail);
            themeContainerShadow = viewItem.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.theme_container_sl);
            themeContainer = viewItem.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.theme_container);
            phoneIcon = viewItem.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.theme_phone_icon);
            generalBadge = viewItem.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.theme_badge_general);
            contactsBadge = viewItem.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.theme_badge_contacts);
            generalBadgeText = viewItem.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.theme_badge_general_text);
            contactsBadgeText = viewItem.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.theme_badge_contacts_text);
            contactsBadgeIcon = viewItem.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.theme_badge_contacts_icon);
            contactsProgress = viewItem.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.theme_badge_contacts_progress);
        }
    }

    /**
     * Only ALL and CATEGORY get grid layouts and row margins. The other four values are all
     * treated as a horizontal list.
     */
    public enum ThemeListMode {
        ALL,
        CATEGORY,
        PREVIEW_FREE,
        PREVIEW_HOTTEST_PICKS,
        DEFAULT_THEME,
        PREVIEW_CATEGORY
    }
}
