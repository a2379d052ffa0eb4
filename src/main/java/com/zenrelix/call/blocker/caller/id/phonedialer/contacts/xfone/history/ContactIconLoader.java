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

/**
 * Resolves an avatar and a block state for one row off the UI thread, then updates that row. Each
 * constructor sets exactly one target. onPostExecute checks the targets in a fixed order, starting
 * with imageRef.
 */
public class ContactIconLoader extends AsyncTask<String, Void, Void> {
    public RoundedBitmapDrawable icon;
    public CallHistoryAdapter2.ItemViewHolder listItem;
    public CallHistoryAdapter3.CallHistoryViewHolder graphItem;
    public ContactsAdapter.LegacyCallLogTag fragmentItem;
    public com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.block.CallHistoryAdapter.CallHistoryViewHolder blockItem;
    public CallHistoryAdapter.ViewHolder viewHolder;
    public int position;
    public String phoneNumber = null;
    public boolean compact = false;
    public boolean useDefaultIcon = false;
    public boolean blocked = false;
    public boolean showAlertIcon = false;
    public String normalizedNumber = null;
    public final WeakReference<Context> contextRef;
    public WeakReference<ImageView> imageRef;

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

    /**
     * Block-list rows and plain history rows get no normalized number, so their block state is
     * never looked up.
     */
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
     * The ImageView target is held weakly. It is updated without a position check and never shows
     * the alert icon.
     */
    public ContactIconLoader(Context context, ImageView imageView, String phoneNumber) {
        this.contextRef = new WeakReference<>(context);
        this.imageRef = new WeakReference<>(imageView);
        this.phoneNumber = phoneNumber;
    }

    /**
     * strArr must hold at least one element. When strArr[0] is empty, a value is looked up from
     * phoneNumber instead.
     */
    @Override // android.os.AsyncTask
    public Void doInBackground(String... strArr) {
        this.icon = null;
        this.useDefaultIcon = false;
        this.showAlertIcon = false;
        Context context = this.contextRef.get();
        if (context == null) {
            context = CallMasterApp.getAppContext();
        }
        if (context != null) {
            String str = strArr[0];
            if (TextUtils.isEmpty(str) && this.phoneNumber != null) {
                str = PhoneNumberHelper.lookupContactName(context, this.phoneNumber);
            }
            String str2 = null;
            if (!TextUtils.isEmpty(str)) {
                str2 = ContactLookup.getContactName(context, str);
            }
            // The alert marker comes from the row state: isNew for graph and fragment rows,
            // isVoicemail for list rows. When it is set, no bitmap or place lookup is made.
            if (this.graphItem != null) {
                this.showAlertIcon = this.graphItem.isFlagged;
            } else if (this.fragmentItem != null) {
                this.showAlertIcon = this.fragmentItem.optionsVisible;
            } else if (this.listItem != null) {
                this.showAlertIcon = this.listItem.isVoicemail;
            }
            if (!this.showAlertIcon) {
                // A bitmap is only tried when a contact name was resolved. Otherwise, a known
                // place name or a stored place for the number selects the business icon.
                if (!TextUtils.isEmpty(str2)) {
                    Bitmap loadBitmap = ImageLoader.getInstance().loadImageSync(str2, AppUtils.getPlainOptions());
                    if (loadBitmap != null) {
                        this.icon = RoundedBitmapDrawableFactory.create(context.getResources(), loadBitmap);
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
            this.blocked = false;
            // The block check runs even without a context. It applies only to list, graph and
            // fragment rows that have a normalized number.
            if ((this.listItem != null || this.graphItem != null || this.fragmentItem != null) && this.normalizedNumber != null) {
                // The cached block state spares a database lookup
                Boolean bool = BooleanCache.getInstance().get(this.normalizedNumber);
                if (bool != null) {
                    this.blocked = bool.booleanValue();
                } else {
                    List find = SugarRecord.find(ContactSettings.class, "phone_number = ?", this.normalizedNumber);
                    ContactSettings contactSettings = (find == null || find.size() == 0) ? null : (ContactSettings) find.get(0);
                    if (contactSettings != null) {
                        this.blocked = contactSettings.isBlocked();
                    }
                    // A miss is cached as false too, so numbers with no settings row are not
                    // looked up again.
                    BooleanCache.getInstance().put(this.normalizedNumber, Boolean.valueOf(this.blocked));
                }
            }
        } catch (Exception e) {
            // Errors are only logged; the row is still drawn with whatever block state was
            // reached.
            Logger.logError(e);
        }
        return null;
    }

    @Override // android.os.AsyncTask
    public void onPostExecute(Void result) {
        int i;
        ImageView imageView;
        View view;
        View view2;
        View view3;
        View view4;
        View view5;
        // The ImageView target only ever shows a resolved bitmap or the business icon. Otherwise
        // it is left unchanged.
        if (this.imageRef != null && this.imageRef.get() != null) {
            if (this.icon != null) {
                this.imageRef.get().setImageDrawable(this.icon);
            } else if (this.useDefaultIcon) {
                this.imageRef.get().setImageResource(R.drawable.business_img_vector_call_log);
            }
        } else {
            // Gathers the row position and avatar views from whichever target was set. The value
            // -1 remains when no holder was set, so nothing below runs unless position is also -1.
            int i2 = -1;
            if (this.listItem != null) {
                i2 = this.listItem.cursorPosition;
                imageView = this.listItem.avatarImage;
                view = this.listItem.lettersBack;
                view4 = this.listItem.avatarLineTop;
                view5 = this.listItem.avatarLineTop2;
                view3 = this.listItem.avatarLineBottom;
                view2 = this.listItem.avatarLineBottom2;
                i = i2;
            } else if (this.graphItem != null) {
                i2 = this.graphItem.itemPosition;
                imageView = this.graphItem.avatarImage;
                view = this.graphItem.lettersBack;
                view4 = this.graphItem.avatarLineTop;
                view5 = this.graphItem.avatarLineTop2;
                view3 = this.graphItem.avatarLineBottom;
                view2 = this.graphItem.avatarLineBottom2;
                i = i2;
            } else if (this.fragmentItem != null) {
                i2 = this.fragmentItem.position;
                imageView = this.fragmentItem.avatarImage;
                view = this.fragmentItem.lettersBack;
                view4 = this.fragmentItem.avatarLineTop;
                view5 = this.fragmentItem.avatarLineTop2;
                view3 = this.fragmentItem.avatarLineBottom;
                view2 = this.fragmentItem.avatarLineBottom2;
                i = i2;
            } else if (this.blockItem != null) {
                i2 = this.blockItem.position;
                imageView = this.blockItem.avatarImage;
                view = this.blockItem.lettersBack;
                view4 = this.blockItem.avatarLineTop;
                view5 = this.blockItem.avatarLineTopSecond;
                view3 = this.blockItem.avatarLineBottom;
                view2 = this.blockItem.avatarLineBottomSecond;
                i = i2;
            } else if (this.viewHolder != null) {
                i2 = this.viewHolder.position;
                imageView = this.viewHolder.avatarImage;
                view = this.viewHolder.lettersBack;
                view4 = this.viewHolder.avatarLineTop;
                view5 = this.viewHolder.avatarLineTop2;
                view3 = this.viewHolder.avatarLineBottom;
                view2 = this.viewHolder.avatarLineBottom2;
                i = i2;
            } else {
                view4 = null;
                view5 = null;
                view3 = null;
                view2 = null;
                imageView = null;
                view = null;
                i = i2;
            }
            // Only update a row that still shows the item this task was started for
            if (i == this.position) {
                // There is no avatar to show. A compact graph row that groups more than one call
                // swaps its call-type circle for the multiple-calls background.
                if (this.icon == null && !this.useDefaultIcon && !this.showAlertIcon) {
                    if (this.compact && this.graphItem != null && this.graphItem.callCount > 1) {
                        this.graphItem.callLogTypeCircle.setVisibility(View.GONE);
                        this.graphItem.multipleCallsWithoutAvatarBg.setVisibility(View.VISIBLE);
                    }
                } else if (imageView != null && view != null && view4 != null && view5 != null && view3 != null && view2 != null) {
                    if (this.showAlertIcon) {
                        imageView.setImageResource(R.drawable.alert_icon);
                    } else if (this.icon != null) {
                        imageView.setImageDrawable(this.icon);
                    } else {
                        imageView.setImageResource(R.drawable.business_img_vector_call_log);
                    }
                    view.setVisibility(View.VISIBLE);
                    // Non-compact rows switch to the second pair of avatar lines.
                    if (!this.compact) {
                        view4.setVisibility(View.GONE);
                        view5.setVisibility(View.VISIBLE);
                        view3.setVisibility(View.GONE);
                        view2.setVisibility(View.VISIBLE);
                    }
                }
                // Name colors and the block line swap apply whether or not an avatar was found.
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
                    // Blocked non-compact rows get the same line swap as rows that show an avatar.
                    if (this.blocked && !this.compact && view4 != null && view5 != null && view3 != null && view2 != null) {
                        view4.setVisibility(View.GONE);
                        view5.setVisibility(View.VISIBLE);
                        view3.setVisibility(View.GONE);
                        view2.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
