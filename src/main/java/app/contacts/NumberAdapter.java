/*
 * Binds a list of CallNumber objects to expandable rows in a RecyclerView. Each bind styles the
 * number text by its blocked state, shows a country flag and a mobile-or-phone type, picks a
 * label, and opens or collapses an options panel from the item's expanded flag. Every clickable
 * view gets the same listener and carries its ViewHolder as its tag, so one listener handles all
 * row actions. The list can be swapped with setNumbers, and getItemCount treats a null list as
 * empty.
 */
package app.contacts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.call.AppUtils;
import app.call.FlagLoader;
import app.call.PhoneNumberHelper;
import androidx.core.content.ContextCompat;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import sim.SimManager;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.AppSettings;

import java.util.ArrayList;

/**
 * This is the adapter class specific to RecyclerView.
 */
public class NumberAdapter extends RecyclerView.Adapter<NumberAdapter.ViewHolder> {

    public final Context context;
    public ArrayList<CallNumber> numbers;
    public final ContactItemListener clickListener;
    /**
     * Holds the same object as clickListener; it is attached as a long-click listener only on
     * multi-SIM devices.
     */
    public final ContactItemListener longClickListener;

    public NumberAdapter(Context context, ArrayList<CallNumber> numbers, ContactItemListener clickListener) {
        this.context = context;
        this.numbers = numbers;
        this.clickListener = clickListener;
        this.longClickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final CallNumber number = numbers.get(position);

        Resources resources = context.getResources();
        boolean isBlocked = number.isBlocked();

        // view for contact common info
        holder.setHighlighted(context, isBlocked);
        holder.name.setText(number.getNumber());

        // The flag is cleared first because holders are recycled, so a row does not keep the flag
        // of the number it showed before.
        holder.flag.setImageDrawable(null);

        String countryCode = PhoneNumberHelper.getCountryIso(context, number.getNumber());
        FlagLoader.showCountryFlag(context, holder.flag, countryCode);


        // Defaults to the generic phone label and switches to mobile only when PhoneNumberHelper
        // classifies the number as MOBILE; any other type stays phone.
        String numberType = context.getString(R.string.phone_number_type_phone);
        if (PhoneNumberHelper.getNumberType(context, number.getNumber()) == PhoneNumberUtil.PhoneNumberType.MOBILE) {
            numberType = context.getString(R.string.phone_number_type_mobile);
        }

        holder.type.setText(numberType);

        // Set the text that describes what the phone number is for (eg. "Home", "Work", "Unsaved", etc)
        String label;
        // Type 0 is Phone.TYPE_CUSTOM, so a custom-typed number with an empty label has nothing to
        // show. For type 0 with label "Gym", getTypeLabel returns "Gym"; for a stock type such as
        // home it returns the localized type name.
        if (number.getType() == 0 && TextUtils.isEmpty(number.getLabel())) {
            // "Unsaved" is shown when the number has no type and no label
            label = context.getString(R.string.unsaved);
        } else {
            // In the case where the number is not by default one of the stock included types ("Home", "Work", etc)
            // but is instead a custom label, we will use that text directly
            CharSequence labelChars = ContactsContract.CommonDataKinds.Phone.getTypeLabel(resources, number.getType(), number.getLabel());
            label = TextUtils.isEmpty(labelChars) ? "" : labelChars.toString();
        }

        // Covers getTypeLabel returning empty, so the label view is never left blank.
        if (TextUtils.isEmpty(label)) {
            label = context.getString(R.string.unsaved);
        }

        holder.typeLabel.setText(label);

        // Show/hide options layout
        holder.setOptionsVisible(context, number.isExpanded());

        // block/unblock option
        holder.setBlocked(number.isBlocked());

        // set theme option
        holder.setThemeState(number.getThemeId() > 0);

        // set margins and visibility of options
        final LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) holder.options.getLayoutParams();

        // Expanded rows reset the bottom margin to zero and show the options; collapsed rows hide
        // them and take their bottom margin from the contact_list_item_options_height_negative
        // dimension. Both branches set every value because the holder may last have shown the
        // other state.
        if (number.isExpanded()) {
            layoutParams.setMargins(0, 0, 0, 0);
            holder.options.setVisibility(View.VISIBLE);

        } else {
            final float optionsHeightInPx =
                    AppUtils.getDimensionPx(resources, R.dimen.contact_list_item_options_height_negative);
            layoutParams.setMargins(0, 0, 0, (int) optionsHeightInPx);
            holder.options.setVisibility(View.GONE);
        }
        // The LayoutParams object was edited in place, so requestLayout is what makes the new
        // margin take effect.
        holder.options.requestLayout();

        // Only the last row gets the plain actions background; every earlier row gets the variant
        // for rows followed by more numbers. With three numbers, positions 0 and 1 get the
        // more-numbers drawable and position 2 the plain one.
        if (position == getItemCount() - 1) {
            holder.itemHolder.
                    setBackground(ContextCompat.getDrawable(context, R.drawable.contact_list_options_actions_bg));
        } else {
            holder.itemHolder.
                    setBackground(ContextCompat.getDrawable(context, R.drawable.contact_list_options_actions_more_numbers_bg));
        }

        // interactions
        holder.showActions.setOnClickListener(clickListener);
        // Tagging each view with its holder lets the shared listener read the holder back with
        // getTag() and tell which row and action were tapped.
        holder.showActions.setTag(holder);

        holder.hideActions.setOnClickListener(clickListener);
        holder.hideActions.setTag(holder);

        holder.callButton.setOnClickListener(clickListener);
        // Long click on the call button only when the SIM check passes
        if (SimManager.getInstance(context).isMultiSim()) {

            holder.callButton.setOnLongClickListener(longClickListener);
        }
        holder.callButton.setTag(holder);

        holder.blockLayout.setOnClickListener(clickListener);
        holder.blockLayout.setTag(holder);

        holder.themeLayout.setOnClickListener(clickListener);
        holder.themeLayout.setTag(holder);

        holder.inviteLayout.setOnClickListener(clickListener);
        holder.inviteLayout.setTag(holder);

        holder.infoLayout.setOnClickListener(clickListener);
        holder.infoLayout.setTag(holder);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflates with attachToRoot false because RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(context)
                .inflate(R.layout.contact_list_expanded_number_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return numbers != null ? numbers.size() : 0;
    }

    /**
     * Looks up every view of one row once, at creation, and offers setters that switch icon and
     * text pairs so bind code does not repeat them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public TextView type;
        public ImageView flag;
        public LinearLayout itemHolder;
        public TextView typeLabel;
        public LinearLayout options;
        public FrameLayout showActions;
        public FrameLayout hideActions;
        public FrameLayout callButton;

        public LinearLayout blockLayout;
        public ImageView blockImage;
        public TextView blockText;

        public LinearLayout themeLayout;
        public ImageView themeImage;
        public TextView themeText;

        public LinearLayout inviteLayout;
        public LinearLayout infoLayout;

        public ImageView showIcon;
        public ImageView hideIcon;

        public ViewHolder(View view) {
            super(view);

            itemHolder = view.findViewById(R.id.item_holder);
            name = view.findViewById(R.id.text1);
            flag = (ImageView) view.findViewById(R.id.country_flag);
            type = view.findViewById(R.id.number_type);
            typeLabel = view.findViewById(R.id.number_type_label);
            showActions = view.findViewById(R.id.expanded_number_show_actions_btn);
            showIcon = view.findViewById(R.id.expanded_number_show_actions_btn_icon);
            hideActions = view.findViewById(R.id.expanded_number_hide_actions_btn);
            hideIcon = view.findViewById(R.id.expanded_number_hide_actions_btn_icon);
            callButton = view.findViewById(R.id.expanded_number_call_btn);

            options = view.findViewById(R.id.item_options);
            blockLayout = view.findViewById(R.id.expanded_number_block_unblock_layout);
            blockImage = view.findViewById(R.id.block_unblock_image);
            blockText = view.findViewById(R.id.block_unblock_text);
            themeLayout = view.findViewById(R.id.expanded_number_theme_layout);
            themeImage = view.findViewById(R.id.theme_image);
            themeText = view.findViewById(R.id.theme_txt);
            inviteLayout = view.findViewById(R.id.expanded_number_invite_layout);
            infoLayout = view.findViewById(R.id.expanded_number_info_layout);
        }

        /**
         * true offers unblock and false offers block, so the action always reverses the current
         * state.
         */
        public void setBlocked(boolean blocked) {

            // Show unblock layout or block layout based on the passed argument
            if (blocked) {
                blockImage.setImageResource(R.drawable.unblock);
                blockText.setText(R.string.action_unblock);
            } else {
                blockImage.setImageResource(R.drawable.block);
                blockText.setText(R.string.action_block);
            }
        }

        /**
         * ORing adds strike-through and ANDing with the inverted flag removes it, keeping other
         * paint flags; both branches are needed because a recycled holder keeps its last row's
         * paint flags.
         */
        public void setHighlighted(Context context, boolean blocked) {

            if (blocked) {
                name.setTextColor(ContextCompat.getColor(context, R.color.blocked_contact_number));
                name.setPaintFlags(name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                name.setTextColor(AppSettings.getBlackTextColor(context));
                name.setPaintFlags(name.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }
        }

        /**
         * Shows exactly one of the two toggle buttons: expanded rows show hide-actions, collapsed
         * rows show show-actions, and the visible one's icon is tinted contactsGreen.
         */
        public void setOptionsVisible(Context context, boolean show) {

            // Show/hide options layout
            if (show) {

                showActions.setVisibility(View.GONE);
                hideIcon.setColorFilter(ContextCompat.getColor(context, R.color.contactsGreen));
                hideActions.setVisibility(View.VISIBLE);

            } else {

                hideActions.setVisibility(View.GONE);
                showIcon.setColorFilter(ContextCompat.getColor(context, R.color.contactsGreen));
                showActions.setVisibility(View.VISIBLE);
            }
        }

        /**
         * isSet comes from a theme id above 0 and chooses change theme over set theme.
         */
        public void setThemeState(boolean isSet) {
            if (!isSet) {
                themeImage.setImageResource(R.drawable.set_theme);
                themeText.setText(R.string.set_theme);
            } else {
                themeImage.setImageResource(R.drawable.change_theme);
                themeText.setText(R.string.change_theme);
            }
        }
    }

    /**
     * Only replaces the reference; nothing here notifies RecyclerView, so the caller must trigger
     * a notify call for rows to redraw.
     */
    public void setNumbers(ArrayList<CallNumber> updatedNumbers) {
        this.numbers = updatedNumbers;
    }
}
