/*
 * Fills a GridLayout with one inflated cell per ContactEntry, clearing any old cells first. For
 * each cell it applies the configured sizes, shows the name or the E.164-formatted key, loads the
 * avatar image and sets up to two initials. On dual-SIM devices it also starts a background lookup
 * whose SIM slot lands in the cell's FavoriteViewHolder. Both the avatar and the call button carry
 * that holder as their tag, so the listener can find the position and the SIM slot.
 */
package app.contacts;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.AppSettings;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.LookupPositionResult;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.LookupRequest;

import app.call.AppUtils;
import app.call.PhoneNumberHelper;
import sim.SimManager;

import tasks.TaskRunner;

import logging.Logger;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.ImageLoader;

public class FavoritesGridBuilder {
    public final ArrayList<ContactEntry> contacts;
    public final Context context;
    public final ContactItemListener clickListener;
    /**
     * The same object as clickListener. It is attached as the long-click handler only on dual-SIM
     * devices.
     */
    public final ContactItemListener longClickListener;
    public final int avatarWidth;
    public final int avatarHeight;
    public final int avatarSize;
    public final int textSize;
    public final GridLayout container;
    public final int textColor;

    public FavoritesGridBuilder(Context context, ArrayList<ContactEntry> contacts,
                                ContactItemListener clickListener, int avatarWidth, int avatarHeight,
                                int avatarSize, int textSize, GridLayout container) {
        this.context = context;
        this.contacts = contacts;
        this.clickListener = clickListener;
        this.longClickListener=clickListener;
        this.avatarWidth = avatarWidth;
        this.avatarHeight = avatarHeight;
        this.avatarSize = avatarSize;
        this.textSize = textSize;
        this.container = container;

        // Read once when the builder is made, so a later settings change needs a new builder.
        textColor = AppSettings.getSurfaceColor(context);

    }

    public void populate() {
        // The old cells go first, so an empty list leaves an empty grid.
        container.removeAllViews();
        if (contacts == null || contacts.isEmpty()) {
            return;
        }

        for (int i = 0; i < contacts.size(); i++) {
            // The same index is used for the holder's position, the lookup request and the grid
            // slot.
            int position = i;

            View rowView = LayoutInflater.from(context).inflate(R.layout.contact_favorites_list_item, null);

            FavoriteViewHolder holder = new FavoriteViewHolder(rowView);
            holder.position = position;

            ((LinearLayout.LayoutParams) holder.avatarAndCallLayout.getLayoutParams()).width = avatarWidth;
            ((LinearLayout.LayoutParams) holder.avatarAndCallLayout.getLayoutParams()).height = avatarHeight;
            // The layout params are changed in place, and requestLayout makes the new size take
            // effect.
            holder.avatarAndCallLayout.requestLayout();

            ((LinearLayout.LayoutParams) holder.nameView.getLayoutParams()).width = avatarWidth;
            holder.nameView.requestLayout();

            ((RelativeLayout.LayoutParams) holder.avatarBackground.getLayoutParams()).width = avatarSize;
            ((RelativeLayout.LayoutParams) holder.avatarBackground.getLayoutParams()).height = avatarSize;
            holder.avatarBackground.requestLayout();


            // textSize is treated as pixels, not scaled units.
            holder.firstLetterView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            holder.secondLetterView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            holder.nameView.setTextColor(textColor);

            ContactEntry currentContact = contacts.get(i);

            // The E.164 form of the key is shown when there is no name and is also what the SIM
            // lookup receives.
            String normalizedNumber = PhoneNumberHelper.formatNumberE164
                    (context, currentContact.getKey());

            String address1 = currentContact.getName();

            if (!TextUtils.isEmpty(address1)) {
                holder.nameView.setText(address1);
            } else {
                holder.nameView.setText(normalizedNumber);
            }

            // And the small avatar
            holder.avatarImage.setImageDrawable(null);
            try {
                // getNumber() is passed as the image URI. A failure is logged and the avatar stays
                // empty, since it was cleared above.
                ImageLoader.getInstance().displayImage(currentContact.getNumber(),
                        holder.avatarImage, AppUtils.getSampledOptions());
            } catch (Exception e) {
                Logger.logException(e);
            }

            // And the large avatar
            if (currentContact.getName() == null || currentContact.getName().length() == 0) {
                holder.firstLetterView.setText("?");
                holder.secondLetterView.setText("");
            } else {
                holder.firstLetterView.setText("");
                holder.secondLetterView.setText("");
                // Initials come from the first two whitespace-separated words. For example, "Mary
                // Ann Lee" gives "M" and "A", and "Cher" gives "C" and nothing. A leading space
                // makes the first token empty, so " Ann" shows only "A", in the second slot.
                String[] tokens = currentContact.getName().split("\\s+");
                if (tokens != null && tokens.length > 0) {
                    if (tokens[0] != null && tokens[0].length() > 0) {
                        holder.firstLetterView.setText(tokens[0].substring(0, 1));
                    }
                    if (tokens.length > 1 && tokens[1] != null && tokens[1].length() > 0) {
                        holder.secondLetterView.setText(tokens[1].substring(0, 1));
                    }
                }
            }

            // Stays 0 until a lookup result for this position arrives. On single-SIM devices no
            // lookup runs, so it remains 0.
            holder.loadedValue = 0;
            if (SimManager.getInstance(context).isDualSim()) {
                new TaskRunner().execute(
                        new LookupRequest(normalizedNumber, position),
                        result -> bindPhotoResult(holder, result));
            }

            holder.avatarBackground.setOnClickListener(clickListener);
            holder.avatarBackground.setTag(holder);

            holder.callButton.setOnClickListener(clickListener);
            if (SimManager.getInstance(context).isDualSim()) {
                holder.callButton.setOnLongClickListener(longClickListener);
            }
            holder.callButton.setTag(holder);


            // Inserting at position i appends in list order, since the grid was emptied first.
            container.addView(rowView, position);
        }
    }

    /**
     * Stores the SIM slot only if the result's position matches the holder's.
     */
    public static void bindPhotoResult(FavoriteViewHolder holder, LookupPositionResult result) {
        if (result.getPosition() == holder.position) {
            holder.loadedValue = result.getSimSlot();
        }
    }


    public static class FavoriteViewHolder {
        public TextView firstLetterView;
        public TextView secondLetterView;
        public ImageView avatarImage;
        public TextView nameView;
        public RelativeLayout avatarBackground;
        public FrameLayout callButton;
        /**
         * Index of the entry in the contacts list, which is also its grid slot.
         */
        public int position;
        /**
         * SIM slot from the dual-SIM lookup; 0 when unknown.
         */
        public int loadedValue;
        public RelativeLayout avatarAndCallLayout;

        public FavoriteViewHolder(View view) {
            firstLetterView = view.findViewById(R.id.first_letter);
            secondLetterView = view.findViewById(R.id.second_letter);
            avatarImage = view.findViewById(R.id.avatar_image);
            nameView = view.findViewById(R.id.name);
            avatarBackground = view.findViewById(R.id.avatar_bg_favorites);
            callButton = view.findViewById(R.id.call_btn_favorites);
            avatarAndCallLayout = view.findViewById(R.id.avatar_and_call_btn_layout);
        }
    }
}
