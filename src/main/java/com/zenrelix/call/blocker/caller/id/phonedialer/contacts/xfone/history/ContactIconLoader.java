/*
 * Decides, off the main thread, which avatar a call-history row shows and whether its number is
 * blocked, then applies the outcome on the main thread. Each constructor sets exactly one target:
 * a holder of one of five types, or a bare ImageView. doInBackground resolves a contact name and
 * id and loads the contact photo as a round drawable, or settles on the business icon or the alert
 * icon. It then reads the blocked flag from BooleanCache or the ContactSettings table.
 * onPostExecute writes to a holder only while its position still equals the one given at
 * construction.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.history;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.orm.SugarRecord;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.CallMasterApp;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel.ContactSettings;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.BooleanCache;

import app.dialer.CallHistoryAdapter;
import logging.Logger;
import app.places.PlacesManager;
import app.call.AppUtils;
import app.call.ContactLookup;
import app.call.PhoneNumberHelper;

import java.lang.ref.WeakReference;
import java.util.List;
import com.nostra13.universalimageloader.core.ImageLoader;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

public class ContactIconLoader extends AsyncTask<String, Void, Void> {
    /**
     * Stays null when there is no contact id, the bitmap does not load, or the alert icon applies.
     */
    public RoundedBitmapDrawable icon;
    public CallHistoryAdapter2.ItemViewHolder listItem;
    public CallHistoryAdapter3.CallHistoryViewHolder graphItem;
    public ContactsAdapter.LegacyCallLogTag fragmentItem;
    public com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.block.CallHistoryAdapter.CallHistoryViewHolder blockItem;
    public CallHistoryAdapter.ViewHolder viewHolder;
    /**
     * Row position at construction, compared in onPostExecute with the holder's current position;
     * the ImageView constructor leaves it at 0.
     */
    public int position;
    public String phoneNumber = null;
    /**
     * Set only by the three constructors that take normalizedNumber; passed to the holders'
     * styling methods and controls the avatar-line swap.
     */
    public boolean compact = false;
    /**
     * True when there is no contact id but the number has a known place, by name or in the place
     * table; the business icon is then shown.
     */
    public boolean useDefaultIcon = false;
    public boolean blocked = false;
    /**
     * Copied from a flag on the graphItem, fragmentItem or listItem holder; when true the photo
     * and place lookups are skipped and the alert icon wins.
     */
    public boolean showAlertIcon = false;
    /**
     * Key for the block lookup; only the constructors that set compact set it, so for other
     * targets blocked stays false.
     */
    public String normalizedNumber = null;
    public final WeakReference<Context> contextRef;
    /**
     * Set only by the ImageView constructor; a live view here selects the simple branch in
     * onPostExecute.
     */
    public WeakReference<ImageView> imageRef;

    /**
     * Targets a CallHistoryAdapter3 row, the only target that can show the multiple-calls
     * background when no avatar is found.
     */
    public ContactIconLoader(Context context, CallHistoryAdapter3.CallHistoryViewHolder callHistoryViewHolder, int position, String phoneNumber, String normalizedNumber, boolean compact) {
        this.contextRef = new WeakReference<>(context);
        this.graphItem = callHistoryViewHolder;
        this.position = position;
        this.phoneNumber = phoneNumber;
        this.normalizedNumber = normalizedNumber;
        this.compact = compact;
    }

    public ContactIconLoader(Context context, ContactsAdapter.LegacyCallLogTag legacyCallLogTag, int position, String phoneNumber, String normalizedNumber, boolean compact) {
        this.contextRef = new WeakReference<>(context);
        this.fragmentItem = legacyCallLogTag;
        this.position = position;
        this.phoneNumber = phoneNumber;
        this.normalizedNumber = normalizedNumber;
        this.compact = compact;
    }

    public ContactIconLoader(Context context, CallHistoryAdapter2.ItemViewHolder itemViewHolder, int position, String phoneNumber, String normalizedNumber, boolean compact) {
        this.contextRef = new WeakReference<>(context);
        this.listItem = itemViewHolder;
        this.position = position;
        this.phoneNumber = phoneNumber;
        this.normalizedNumber = normalizedNumber;
        this.compact = compact;
    }

    public ContactIconLoader(Context context, com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.block.CallHistoryAdapter.CallHistoryViewHolder callHistoryViewHolder, int position, String phoneNumber) {
        this.contextRef = new WeakReference<>(context);
        this.blockItem = callHistoryViewHolder;
        this.position = position;
        this.phoneNumber = phoneNumber;
    }

    public ContactIconLoader(Context context, CallHistoryAdapter.ViewHolder viewHolder, int position, String phoneNumber) {
        this.contextRef = new WeakReference<>(context);
        this.viewHolder = viewHolder;
        this.position = position;
        this.phoneNumber = phoneNumber;
    }

    /**
     * position keeps 0. If the view is gone by onPostExecute, the holder branch finds no holder,
     * compares -1 with 0 and changes nothing.
     */
    public ContactIconLoader(Context context, ImageView imageView, String phoneNumber) {
        this.contextRef = new WeakReference<>(context);
        this.imageRef = new WeakReference<>(imageView);
        this.phoneNumber = phoneNumber;
    }

    @Override // android.os.AsyncTask
    public Void doInBackground(String... contactNames) {
        // All three results start cleared, so any path that finds nothing leaves icon null and
        // both flags false.
        this.icon = null;
        this.useDefaultIcon = false;
        this.showAlertIcon = false;
        Context context = this.contextRef.get();
        if (context == null) {
            context = CallMasterApp.getAppContext();
        }
        if (context != null) {
            String contactName = contactNames[0];
            // With no name given, the name is looked up from the phone number, and the contact id
            // is then found by that name.
            if (TextUtils.isEmpty(contactName) && this.phoneNumber != null) {
                contactName = PhoneNumberHelper.lookupContactName(context, this.phoneNumber);
            }
            String contactId = null;
            if (!TextUtils.isEmpty(contactName)) {
                contactId = ContactLookup.getContactId(context, contactName);
            }
            // Only one holder field is set per task, so at most one branch applies; blockItem,
            // viewHolder and ImageView targets keep the flag false.
            if (this.graphItem != null) {
                this.showAlertIcon = this.graphItem.isFlagged;
            } else if (this.fragmentItem != null) {
                this.showAlertIcon = this.fragmentItem.optionsVisible;
            } else if (this.listItem != null) {
                this.showAlertIcon = this.listItem.isVoicemail;
            }
            if (!this.showAlertIcon) {
                if (!TextUtils.isEmpty(contactId)) {
                    // The contact id serves as the image URI; loadImageSync blocks until the
                    // bitmap is decoded, which is why it runs here and not in onPostExecute.
                    Bitmap loadBitmap = ImageLoader.getInstance().loadImageSync(contactId, AppUtils.getPlainOptions());
                    if (loadBitmap != null) {
                        this.icon = RoundedBitmapDrawableFactory.create(context.getResources(), loadBitmap);
                        // A 500 px radius turns any square bitmap up to 1000 px a side into a
                        // circle, since the drawn corner radius cannot exceed half the side.
                        this.icon.setCornerRadius(500.0f);
                    }
                } else if (this.phoneNumber != null && !TextUtils.isEmpty(PlacesManager.getPlaceNameFor(this.phoneNumber))) {
                    this.useDefaultIcon = true;
                } else if (this.phoneNumber != null && PlacesManager.loadPlaceFromDb(this.phoneNumber) != null) {
                    this.useDefaultIcon = true;
                }
            }
        }
        try {
            // Cleared first, so other targets, and a lookup that throws before a value is read,
            // count as not blocked.
            this.blocked = false;
            if ((this.listItem != null || this.graphItem != null || this.fragmentItem != null) && this.normalizedNumber != null) {
                // The cached block state spares a database lookup
                Boolean bool = BooleanCache.getInstance().get(this.normalizedNumber);
                if (bool != null) {
                    this.blocked = bool.booleanValue();
                } else {
                    // On a cache miss the first ContactSettings row decides. With no row the
                    // number counts as not blocked, and that false is cached too, so later tasks
                    // for the number skip the query.
                    List find = SugarRecord.find(ContactSettings.class, "phone_number = ?", this.normalizedNumber);
                    ContactSettings contactSettings = (find == null || find.size() == 0) ? null : (ContactSettings) find.get(0);
                    if (contactSettings != null) {
                        this.blocked = contactSettings.isBlocked();
                    }
                    BooleanCache.getInstance().put(this.normalizedNumber, Boolean.valueOf(this.blocked));
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
        return null;
    }

    @Override // android.os.AsyncTask
    public void onPostExecute(Void result) {
        int rowPosition;
        ImageView imageView;
        View lettersBack;
        View lineBottom2;
        View lineBottom;
        View lineTop;
        View lineTop2;
        // Replaces the image only when there is a photo or a place; with neither, the view keeps
        // what it showed.
        if (this.imageRef != null && this.imageRef.get() != null) {
            if (this.icon != null) {
                this.imageRef.get().setImageDrawable(this.icon);
            } else if (this.useDefaultIcon) {
                this.imageRef.get().setImageResource(R.drawable.business_img_vector_call_log);
            }
        } else {
            // Stays -1 when no holder is set, so the position check below fails.
            int holderPosition = -1;
            if (this.listItem != null) {
                holderPosition = this.listItem.cursorPosition;
                imageView = this.listItem.avatarImage;
                lettersBack = this.listItem.lettersBack;
                lineTop = this.listItem.avatarLineTop;
                lineTop2 = this.listItem.avatarLineTop2;
                lineBottom = this.listItem.avatarLineBottom;
                lineBottom2 = this.listItem.avatarLineBottom2;
                rowPosition = holderPosition;
            } else if (this.graphItem != null) {
                holderPosition = this.graphItem.itemPosition;
                imageView = this.graphItem.avatarImage;
                lettersBack = this.graphItem.lettersBack;
                lineTop = this.graphItem.avatarLineTop;
                lineTop2 = this.graphItem.avatarLineTop2;
                lineBottom = this.graphItem.avatarLineBottom;
                lineBottom2 = this.graphItem.avatarLineBottom2;
                rowPosition = holderPosition;
            } else if (this.fragmentItem != null) {
                holderPosition = this.fragmentItem.position;
                imageView = this.fragmentItem.avatarImage;
                lettersBack = this.fragmentItem.lettersBack;
                lineTop = this.fragmentItem.avatarLineTop;
                lineTop2 = this.fragmentItem.avatarLineTop2;
                lineBottom = this.fragmentItem.avatarLineBottom;
                lineBottom2 = this.fragmentItem.avatarLineBottom2;
                rowPosition = holderPosition;
            } else if (this.blockItem != null) {
                holderPosition = this.blockItem.position;
                imageView = this.blockItem.avatarImage;
                lettersBack = this.blockItem.lettersBack;
                lineTop = this.blockItem.avatarLineTop;
                lineTop2 = this.blockItem.avatarLineTopSecond;
                lineBottom = this.blockItem.avatarLineBottom;
                lineBottom2 = this.blockItem.avatarLineBottomSecond;
                rowPosition = holderPosition;
            } else if (this.viewHolder != null) {
                holderPosition = this.viewHolder.position;
                imageView = this.viewHolder.avatarImage;
                lettersBack = this.viewHolder.lettersBack;
                lineTop = this.viewHolder.avatarLineTop;
                lineTop2 = this.viewHolder.avatarLineTop2;
                lineBottom = this.viewHolder.avatarLineBottom;
                lineBottom2 = this.viewHolder.avatarLineBottom2;
                rowPosition = holderPosition;
            } else {
                lineTop = null;
                lineTop2 = null;
                lineBottom = null;
                lineBottom2 = null;
                imageView = null;
                lettersBack = null;
                rowPosition = holderPosition;
            }
            // Only update a row that still shows the item this task was started for
            if (rowPosition == this.position) {
                // With no photo, place or alert the avatar views are left alone. A compact
                // CallHistoryAdapter3 row grouping more than one call instead swaps its type
                // circle for the multiple-calls background.
                if (this.icon == null && !this.useDefaultIcon && !this.showAlertIcon) {
                    if (this.compact && this.graphItem != null && this.graphItem.callCount > 1) {
                        this.graphItem.callLogTypeCircle.setVisibility(View.GONE);
                        this.graphItem.multipleCallsWithoutAvatarBg.setVisibility(View.VISIBLE);
                    }
                } else if (imageView != null && lettersBack != null && lineTop != null && lineTop2 != null && lineBottom != null && lineBottom2 != null) {
                    // Priority is alert icon, then photo, then the business icon for a known
                    // place.
                    if (this.showAlertIcon) {
                        imageView.setImageResource(R.drawable.alert_icon);
                    } else if (this.icon != null) {
                        imageView.setImageDrawable(this.icon);
                    } else {
                        imageView.setImageResource(R.drawable.business_img_vector_call_log);
                    }
                    lettersBack.setVisibility(View.VISIBLE);
                    // Non-compact rows switch to the second pair of avatar lines.
                    if (!this.compact) {
                        lineTop.setVisibility(View.GONE);
                        lineTop2.setVisibility(View.VISIBLE);
                        lineBottom.setVisibility(View.GONE);
                        lineBottom2.setVisibility(View.VISIBLE);
                    }
                }
                // Block styling reaches only the three holder types that carry a normalizedNumber,
                // each through its own method taking the blocked and compact flags.
                if (this.listItem != null || this.graphItem != null || this.fragmentItem != null) {
                    Context context = this.contextRef.get();
                    if (context == null) {
                        context = CallMasterApp.getAppContext();
                    }
                    if (context != null) {
                        if (this.listItem != null) {
                            this.listItem.applyNameColor(context, this.blocked, this.compact);
                        } else if (this.graphItem != null) {
                            this.graphItem.applyBlockedState(context, this.blocked, this.compact);
                        } else if (this.fragmentItem != null) {
                            this.fragmentItem.applyTextColors(context, this.blocked, this.compact);
                        }
                    }
                    // Repeats the line swap for blocked non-compact rows, so it happens even when
                    // no avatar was found.
                    if (this.blocked && !this.compact && lineTop != null && lineTop2 != null && lineBottom != null && lineBottom2 != null) {
                        lineTop.setVisibility(View.GONE);
                        lineTop2.setVisibility(View.VISIBLE);
                        lineBottom.setVisibility(View.GONE);
                        lineBottom2.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
