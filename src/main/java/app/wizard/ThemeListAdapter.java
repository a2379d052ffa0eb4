/*
 * RecyclerView adapter that shows theme thumbnails, capped at maxItems, and loads each image with
 * Glide as a center-cropped bitmap with rounded corners. The ThemeListMode passed in decides each
 * item's margins in applyMargins and is copied to each holder. Each holder is stored as its
 * thumbnail's tag, so the one shared click listener can find which item was tapped.
 */
package app.wizard;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.LorbeRex;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.widget.ShadowLayout;

import app.call.AppUtils;

import java.util.List;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
public class ThemeListAdapter extends RecyclerView.Adapter<ThemeListAdapter.ThemeViewHolder> {
    /**
     * Read by position; only the first maxItems entries are shown.
     */
    public final List<LorbeRex> themes;
    /**
     * One listener shared by all thumbnails; it receives the thumbnail view, whose tag is the
     * ThemeViewHolder.
     */
    public final View.OnClickListener clickListener;
    public final Context context;

    public int iconRes;
    public int shadowColor;
    public int backgroundRes;
    public Boolean isSelected;
    public int badgeRes;
    public final ThemeListMode mode;

    /**
     * Static and shared by all instances; getItemCount never returns more than this.
     */
    public static int maxItems = 10;

    public ThemeListAdapter(Context context, List<LorbeRex> themes, String filterType,
                            int filterLocation,
                            View.OnClickListener onClickListener, ThemeListMode mode) {
        isSelected = false;
        this.themes = themes;
        this.context = context;
        this.clickListener = onClickListener;
        this.mode = mode;

        setDrawables(context);
    }

    @Override
    public void onBindViewHolder(final ThemeViewHolder holder,
                                 final int position) {

        Resources res = context.getResources();

        // Margins are set on every bind because a recycled view keeps the params of its previous
        // position.
        applyMargins(holder, position, res);

        final LorbeRex lorbeRex = themes.get(position);

        // Clearing first stops a recycled view from showing the old theme's image while the new
        // one loads.
        holder.thumbnail.setImageDrawable(null);

        // DATA writes the fetched source data to the disk cache before decoding. CenterCrop runs
        // before RoundedCorners, so the corners are cut on the cropped image, with the radius
        // taken from settings_button_radius in pixels.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .transform(new CenterCrop(),
                        new RoundedCorners((int) AppUtils.getDimensionPx(res, R.dimen.settings_button_radius)));

        // into() replaces any earlier Glide request on the same ImageView, so a fast-scrolled
        // holder shows only its latest theme.
        Glide.with(context)
                .load(lorbeRex.getThumbUri())
                .apply(options)
                .into(holder.thumbnail);

        holder.themeContainerShadow.setShadowColor(shadowColor);
        holder.themeContainerShadow.invalidateShadow();

        holder.mode = mode;
        // Add click listener to thumbnail
        holder.thumbnail.setOnClickListener(clickListener);
        // The tag gives the click listener this holder, and with it the mode and adapter position.
        holder.thumbnail.setTag(holder);

    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false gives the root
        // RecyclerView.LayoutParams, which applyMargins casts to.
        return new ThemeViewHolder(LayoutInflater.from(context).inflate(R.layout.call_themes_horizontal_list_item_wizard, parent, false));
    }

    @Override
    public int getItemCount() {
        // Example: 25 themes show 10, and 4 themes show 4.
        if (themes.size() > maxItems) {
            return maxItems;
        }
        return themes.size();
    }

    /**
     * Caches the item's child views, looked up once when the holder is created; mode is filled in
     * on each bind.
     */
    public static class ThemeViewHolder extends RecyclerView.ViewHolder {
        public ThemeListMode mode;
        public View root;
        public ImageView thumbnail;
        public ImageView phoneIcon;
        public LinearLayout badgeGeneral;
        public RelativeLayout themeFrame;
        public FrameLayout thumbnailLayout;
        public FrameLayout selectedPlaceholder;
        public LinearLayout badgeContacts;
        public TextView badgeGeneralText;
        public TextView badgeContactsText;
        public ImageView badgeContactsIcon;
        public ContentLoadingProgressBar badgeContactsProgress;

        public LinearLayout themeContainer;
        public ShadowLayout themeContainerShadow;

        public ThemeViewHolder(View view) {
            super(view);
            root = view;
            thumbnailLayout = view.findViewById(R.id.thumbnail_layout);
            thumbnail = view.findViewById(R.id.thumbnail);
            themeContainerShadow = view.findViewById(R.id.theme_container_sl);
            themeContainer = view.findViewById(R.id.theme_container);
            phoneIcon = view.findViewById(R.id.theme_phone_icon);
            badgeGeneral = view.findViewById(R.id.theme_badge_general);
            themeFrame = view.findViewById(R.id.themeFrame);
            selectedPlaceholder = view.findViewById(R.id.selected_placeholder);
            badgeContacts = view.findViewById(R.id.theme_badge_contacts);
            badgeGeneralText = view.findViewById(R.id.theme_badge_general_text);
            badgeContactsText = view.findViewById(R.id.theme_badge_contacts_text);
            badgeContactsIcon = view.findViewById(R.id.theme_badge_contacts_icon);
            badgeContactsProgress= view.findViewById(R.id.theme_badge_contacts_progress);
        }
    }

    /*
     * Set the drawable resources used by the list items
     * */
    public void setDrawables(Context context) {
        // Every instance gets the same dark-theme drawable ids, whatever context is passed in.
        backgroundRes = R.drawable.theme_dark_call_themes_bg;
        iconRes = R.drawable.icon_24_phone;
        badgeRes = R.drawable.theme_dark_call_themes_badge;
    }

    public final void applyMargins(ThemeViewHolder holder, int position, Resources res) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.root.getLayoutParams();

        // For ALL, the first two positions get the larger padding_3 top margin, the last shown
        // item gets a footer-height bottom margin, and every other item gets padding_2 above and
        // below. With 10 items, 0 and 1 get padding_3 on top, 9 gets the footer, and 2 to 8 get
        // padding_2. With exactly 2 items, position 1 takes the first branch and gets no footer
        // margin.
        if (mode == ThemeListMode.ALL) {
            if (position == 0 || position == 1) {
                params.setMargins(0, (int) AppUtils.getDimensionPx(res, R.dimen.call_themes_padding_3), 0, (int) AppUtils.getDimensionPx(res, R.dimen.call_themes_padding_2));
            } else if (position == getItemCount() - 1) {
                params.setMargins(0, (int) AppUtils.getDimensionPx(res, R.dimen.call_themes_padding_2), 0, (int) AppUtils.getDimensionPx(res, R.dimen.call_themes_footer_item_height));
            } else {
                params.setMargins(0, (int) AppUtils.getDimensionPx(res, R.dimen.call_themes_padding_2), 0, (int) AppUtils.getDimensionPx(res, R.dimen.call_themes_padding_2));
            }
        } else if (mode == ThemeListMode.CATEGORY) {
            // CATEGORY works like ALL except that the last item gets no footer margin.
            if (position == 0 || position == 1) {
                params.setMargins(0, (int) AppUtils.getDimensionPx(res, R.dimen.call_themes_padding_3), 0, (int) AppUtils.getDimensionPx(res, R.dimen.call_themes_padding_2));
            } else {
                params.setMargins(0, (int) AppUtils.getDimensionPx(res, R.dimen.call_themes_padding_2), 0, (int) AppUtils.getDimensionPx(res, R.dimen.call_themes_padding_2));
            }
        } else {
            // Horizontal list: gap after every item except the last
            if (position == getItemCount() - 1) {
                // The preview and default modes set only an end margin; getItemCount is the capped
                // count, so the last shown item has no gap.
                params.setMarginEnd(0);
            } else {
                params.setMarginEnd((int) AppUtils.getDimensionPx(res, R.dimen.call_themes_featured_gap));
            }
        }
        // Requests a new layout so the changed margins take effect.
        holder.root.requestLayout();
    }

    /**
     * ALL and CATEGORY get vertical margins in applyMargins; every other mode gets an end gap.
     */
    public enum ThemeListMode {
        ALL,
        CATEGORY,
        PREVIEW_FREE,
        PREVIEW_HOTTEST_PICKS,
        DEFAULT_THEME
    }
}
