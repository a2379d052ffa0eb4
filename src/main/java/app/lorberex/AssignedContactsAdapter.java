/*
 * Binds a list of ThemeItem records to contact cards that show a name line, a number line, an
 * avatar loaded through ImageLoader, and up to two initials. The adapter keeps the list passed to
 * its constructor, not a copy, so changes made by the caller appear once the RecyclerView is told
 * to rebind. Holders are recycled, so each bind resets every view it fills before setting new
 * values.
 */
package app.lorberex;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.call.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;

import java.util.ArrayList;

public class AssignedContactsAdapter extends RecyclerView.Adapter<AssignedContactsAdapter.AssignedContactViewHolder> {

    public final ArrayList<ThemeItem> mContacts;
    public final Context context;

    public AssignedContactsAdapter(Context context, ArrayList<ThemeItem> contacts) {
        this.context = context;
        this.mContacts = contacts;
    }

    @Override
    public int getItemCount() {
        return mContacts.size();
    }

    @Override
    public void onBindViewHolder(AssignedContactViewHolder holder, int position) {
        Resources res = context.getResources();
        // The cast assumes the item sits in a RecyclerView. The first card gets no start margin
        // and every later card gets 9 dp, so the gap falls only between neighbouring cards.
        ViewGroup.MarginLayoutParams lp = (RecyclerView.LayoutParams)holder.rootView.getLayoutParams();

        if (position == 0) {
            lp.setMarginStart(0);
        } else {
            lp.setMarginStart((int)AppUtils.dpToPixels(res, 9));
        }

        ThemeItem card = mContacts.get(position);

        holder.nameText.setText("");
        // The name line prefers the contact name (subtitle). A contact with no name shows its
        // number on both lines.
        if (TextUtils.isEmpty(card.getSubtitle())) {
            holder.nameText.setText(card.getTitle());
        } else {
            holder.nameText.setText(card.getSubtitle());
        }

        holder.numberText.setText(card.getTitle());
        // Clearing the drawable before the async load stops a recycled holder from showing the
        // previous contact's avatar while the new image arrives.
        holder.avatar.setImageDrawable(null);
        ImageLoader.getInstance().displayImage(card.getImageUrl(), holder.avatar, AppUtils.getSampledOptions());

        // Initials from the contact name
        if (card.getSubtitle() == null || card.getSubtitle().length() == 0) {
            holder.firstLetter.setText("?");
            holder.secondLetter.setText("");
        } else {
            // Both initials are cleared first so a one-word name does not keep the second initial
            // from an earlier binding.
            holder.firstLetter.setText("");
            holder.secondLetter.setText("");
            // Splitting on runs of whitespace turns "Ana  Maria Lopez" into three tokens, giving
            // "A" and "M". A leading space yields an empty first token, so " Ana" leaves the first
            // letter blank and puts "A" in the second.
            String[] contactNameTokens = card.getSubtitle().split("\\s+");
            if ((contactNameTokens != null) && contactNameTokens.length > 0) {
                if ((contactNameTokens[0] != null) && (contactNameTokens[0].length() > 0)) {
                    holder.firstLetter.setText(contactNameTokens[0].substring(0, 1));
                }
                if ((contactNameTokens.length > 1) && (contactNameTokens[1] != null) && (contactNameTokens[1].length() > 0)) {
                    holder.secondLetter.setText(contactNameTokens[1].substring(0, 1));
                }
            }
        }
    }

    @Override
    public AssignedContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // The view is not attached here because RecyclerView attaches item views itself.
        itemView = LayoutInflater.from(context)
            .inflate(R.layout.call_themes_assigned_contacts_item, parent, false);
        return new AssignedContactViewHolder(itemView);
    }

    public static class AssignedContactViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView avatar;
        public TextView nameText;
        public TextView numberText;
        public TextView firstLetter;
        public TextView secondLetter;

        /**
         * The view lookups run once per inflated item, not on every bind.
         */
        public AssignedContactViewHolder(View viewItem) {
            super(viewItem);
            rootView = viewItem;
            firstLetter = viewItem.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.first_letter);
            secondLetter = viewItem.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.second_letter);
            avatar = viewItem.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.avatar_image);
            nameText = viewItem.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.name);
            numberText = viewItem.findViewById(com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R.id.number);
        }
    }
}
