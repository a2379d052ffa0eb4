/*
 * Slides a contact entry's options view in or out by animating its bottom margin, and updates the
 * surrounding entry as it opens or closes. Opening work runs in the constructor: it swaps the
 * entry's call buttons, calls the holder's expand hook and starts a contact lookup. Closing work
 * runs once on the final frame: it hides the options, starts a block-status check, restores the
 * themed background, hides the number label and clears the holder's options flag. Whether the
 * options view was visible at construction decides which of these two paths runs.
 */
package app.ui.anim;

import android.content.res.Configuration;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.CallMasterApp;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.AppSettings;

import app.call.PhoneNumberHelper;

import app.contacts.BlockStatusTask;
import app.contacts.ContactLookupTask;
import app.contacts.ContactSection;

public class CallDetailsSlideAnimation extends Animation {
    public View animatedView;
    public LinearLayout.LayoutParams layoutParams;
    public int startMargin;
    public int endMargin;
    public ContactSection holder;
    /**
     * Visibility of the options view at construction; true means this instance closes it.
     */
    public boolean wasVisible = false;
    public boolean done = false;

    public CallDetailsSlideAnimation(ContactSection holder, int duration) {
        setDuration(duration);

        // With a null holder only the duration is set; every other field keeps its default.
        if (holder == null) {
            return;
        }

        this.holder = holder;
        animatedView = holder.getOptionsView();
        layoutParams = (LinearLayout.LayoutParams) animatedView.getLayoutParams();

        wasVisible = animatedView.getVisibility() == View.VISIBLE;

        if(!wasVisible) {
            // The button swap needs the entry's container; without it only the expand hook and the
            // lookup run.
            if (holder.getContainer() != null) {
                final View contactView = holder.getContainer();
                final FrameLayout callBtn = contactView.findViewById(R.id.call_btn);
                LinearLayout blockedContactBtn = contactView.findViewById(R.id.blocked_contact_btn);
                FrameLayout callBtnExpanded = contactView.findViewById(R.id.call_btn_expanded);
                callBtn.setVisibility(View.GONE);
                blockedContactBtn.setVisibility(View.GONE);
                callBtnExpanded.setVisibility(View.VISIBLE);
            }
            // The expand hook and the lookup use the application context, not the view's context.
            holder.getHolder().onExpand(CallMasterApp.getAppContext());
            String formattedNumber = holder.getNumber();
            String e164Number = PhoneNumberHelper.formatNumberE164(CallMasterApp.getAppContext(), formattedNumber);
            ContactLookupTask lookupTask =
                    new ContactLookupTask(CallMasterApp.getAppContext(), holder, holder.getHolder().numberCount);
            // The lookup receives the E.164 form of the holder's number together with the
            // contact's name, whose other numbers it lists.
            lookupTask.execute(e164Number, holder.getHolder().contactName);
        }

        startMargin = layoutParams.bottomMargin;

        // Direction follows the current margin, not wasVisible: margin 0 means shown, so it slides
        // to minus the view height, e.g. 0 to -120 for a 120 px view; any other margin slides back
        // to 0.
        endMargin = startMargin == 0 ? -animatedView.getHeight() : 0;
        // Made visible before the first frame so an opening slide is drawn; a closing one hides it
        // again at the end.
        animatedView.setVisibility(View.VISIBLE);
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1f) {
            // Linear margin step: start -120, end 0, time 0.5 gives -60.
            layoutParams.bottomMargin = startMargin + (int)((endMargin - startMargin) * interpolatedTime);
            animatedView.requestLayout();
        } else if (!done) {
            // The exact end margin on the last frame removes any leftover pixel from truncation.
            layoutParams.bottomMargin = endMargin;
            animatedView.requestLayout();
            if (wasVisible) {
                animatedView.setVisibility(View.GONE);

                // Without a container none of the closing entry updates run, including
                // setOptionsVisible.
                if (holder.getContainer() != null) {
                    final View contactView = holder.getContainer();
                    final FrameLayout callBtn = contactView.findViewById(R.id.call_btn);
                    LinearLayout blockedContactBtn = contactView.findViewById(R.id.blocked_contact_btn);
                    FrameLayout callBtnExpanded = contactView.findViewById(R.id.call_btn_expanded);
                    // All three buttons end hidden; this class shows none of them on close.
                    callBtn.setVisibility(View.GONE);
                    blockedContactBtn.setVisibility(View.GONE);
                    callBtnExpanded.setVisibility(View.GONE);

                    String formattedNumber = holder.getNumber();
                    String e164Number = PhoneNumberHelper.formatNumberE164(CallMasterApp.getAppContext(), formattedNumber);
                    // Rechecks block status for the E.164 form of the number, passing the holder
                    // and its position.
                    BlockStatusTask blockStatusTask = new BlockStatusTask(CallMasterApp.getAppContext(), holder.getHolder(), holder.getHolder().position);
                    blockStatusTask.execute(e164Number);

                    // Theme mode 1, or mode 0 while the system is in night mode, uses the transparent background
                    int themeMode = AppSettings.getThemeMode(CallMasterApp.getAppContext());
                    int nightMode = CallMasterApp.getAppContext().getResources().getConfiguration().uiMode
                            & Configuration.UI_MODE_NIGHT_MASK;
                    if (themeMode == 1
                            || themeMode == 0 && nightMode == Configuration.UI_MODE_NIGHT_YES) {
                        contactView.setBackgroundResource(R.drawable.selectable_item_bg_transparent);
                    } else {
                        contactView.setBackgroundResource(R.drawable.selectable_item_bg);
                    }

                    final TextView subTitle = contactView.findViewById(R.id.number_type_label);
                    subTitle.setVisibility(View.GONE);

                    // The holder's options flag is cleared last, after the views above are reset.
                    holder.getHolder().setOptionsVisible(CallMasterApp.getAppContext(), false);

                }
            }

            done = true;
        }
    }
}
