package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.call;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.media.AudioManager;
import android.os.Handler;
import android.telecom.Call;
import android.text.Html;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.anim.ConferenceDetailsAnimation;
import bluetooth.A2dpProfileListener;
import bluetooth.CallStateManager;
import bluetooth.HeadsetProfileListener;
import app.callnotify.CallNotifier;
import app.dialer.CallListHolder;
import app.dialer.CallState;
import app.dialer.CallStateResult;
import com.bumptech.glide.Glide;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import app.calls.ConfirmListener;
import app.calls.CrashReporter;
import app.calls.NumberActionListener;
import contacts.CallerInfo;
import contacts.ContactInfoLoader;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Timer;
import logging.Logger;
import app.places.PlacesManager;
import tasks.TaskRunner;

@SuppressLint("ClickableViewAccessibility")
public class InCallScreenActivity extends BaseDtmfCallActivity implements CallStateManager.CallListener, View.OnClickListener, NumberActionListener, ConfirmListener {

    public FrameLayout avatarFrame;
    public ImageView secondCallDetailsAvatarImageView;
    public ImageView onHoldCallDetailsAvatarImageView;
    public ImageView conferenceCall1AvatarImageView;
    public ImageView conferenceCall2AvatarImageView;
    public ImageView conferenceCall3AvatarImageView;
    public ImageView conferenceCall4AvatarImageView;
    public ImageView callLogIcon;
    public RelativeLayout conferenceAvatarOne;
    public RelativeLayout conferenceAvatarTwo;
    public LinearLayout conferenceRow;
    public RelativeLayout conferenceAvatarThree;
    public LinearLayout callerInfoLayout;
    public RelativeLayout conferenceAvatarFour;
    public RelativeLayout secondCallAvatarLayer;
    public LinearLayout endConferenceLayout;
    public ImageView signalIcon;
    public TextView secondaryDetailText;
    public LinearLayout conferenceCall1Letters;
    public LinearLayout conferenceCall2Letters;
    public LinearLayout conferenceCall3Letters;
    public TextView holdStatusText;
    public LinearLayout conferenceCall4Letters;
    public TextView onHoldText;
    public LinearLayout conferenceCallSeeContacts;
    public RecyclerView callLogList;
    public LinearLayout conferenceCallMainLayout;
    public RecyclerView defaultMessagesList;
    public TextView conferenceNameText;
    public LinearLayout conferenceCallButtons;
    public RecyclerView endCallsList;
    public TextView conferenceDetailText;
    public RecyclerView selectSimList;
    public TextView conferenceCallSeeContactsText;
    public NumberListAdapter callAdapter;
    public TextView conferenceCallDuration;
    public TextView conferenceCallTitle;
    public LinearLayout buttonRowLayout;
    public AudioManager mAudioManager;
    public TextView mergeLabelText;
    public LinearLayout mergeCallsLayout;
    public int pendingCallCount;
    public int pendingRecordCount;
    public LinearLayout endCallLayout;
    public FrameLayout speakerCallIconBg;
    public List<String> pendingNumbers;
    public FrameLayout rejectCallButtonInCall;
    public FrameLayout holdCallIconBg;

    public boolean isNavbarPadded = false;
    public final Timer timer = new Timer();
    public final Handler handler = new Handler();

    public boolean ended = false;
    public boolean active = true;
    public boolean isBluetoothPending = false;
    public boolean holdOn = false;
    public boolean dialing = false;
    public boolean connected = false;
    public boolean isBluetoothConnecting = false;

    /**
     * Both profile listeners react to losing their service the same way, by re-applying audio mode
     * 1 through applyAudioMode.
     */
    public final A2dpProfileListener a2dpServiceListener = new A2dpProfileListener(this) {
        @Override
        public void onServiceDisconnect() {
            InCallScreenActivity.applyAudioMode(InCallScreenActivity.this, 1);
        }
    };

    public final HeadsetProfileListener headsetServiceListener = new HeadsetProfileListener(this) {
        @Override
        public void onServiceDisconnect() {
            InCallScreenActivity.applyAudioMode(InCallScreenActivity.this, 1);
        }
    };

    /**
     * The View parameter fits the click-listener signature; only the given call is disconnected,
     * after the end-call layout is hidden.
     */
    private void onRejectCallClick(Call call, View view) {
        endCallLayout.setVisibility(View.GONE);
        callController.disconnectCall(call);
    }

    /**
     * Fills the second-call detail views. With a contact, call.name is overwritten before
     * getDisplayName runs, so the contact name is what gets shown. Without a contact or business
     * name the views keep their previous content. The notification is refreshed in every case.
     */
    private void setFirstCallDetails(CallInfo call, CallerInfo callerInfo) {
        if (callerInfo != null) {
            call.name = callerInfo.getName();
            holdStatusText.setText(getDisplayName(call));
            onHoldText.setText(call.number); // number
            onHoldText.setVisibility(View.VISIBLE);
            if (callerInfo.getPhoto() != null) {
                Glide.with(getApplicationContext()).load(callerInfo.getPhoto()).d().into(secondCallDetailsAvatarImageView);
            }
            setAvatarLetters(call.name, R.id.secondCallDetailsFirstLetter, R.id.secondCallDetailsSecondLetter);
        } else {
            String businessName = PlacesManager.getBusinessName(call.number);
            if (businessName != null) {
                holdStatusText.setText(businessName);
                onHoldText.setText(call.number);
                onHoldText.setVisibility(View.VISIBLE);
                setAvatarLetters(businessName, R.id.secondCallDetailsFirstLetter, R.id.secondCallDetailsSecondLetter);
                setBusinessImage(secondCallDetailsAvatarImageView);
            }
        }
        updateCallNotification(getApplicationContext(), callerInfo, call, CallNotifier.muted, CallNotifier.fromCallLog, true, CallNotifier.callCount);
    }

    /**
     * Sets the background first, whatever holdOn is. It is expanded while holdOn is true;
     * otherwise it is the themed collapsed one for incoming calls and the plain collapsed one for
     * the rest. While holdOn is true, photo, letters and letter visibility are left alone, so the
     * expanded view stays blank.
     */
    private void setConferenceCall1Details(boolean isIncomingCall, String akaNumber, CallerInfo callerInfo) {
        conferenceAvatarOne.setBackground(ContextCompat.getDrawable(this, holdOn ? R.drawable.conference_call_avatar_bg_expanded : (isIncomingCall ? R.drawable.theme_light_conference_call_avatar_bg_collapsed : R.drawable.conference_call_avatar_bg_collapsed)));
        if (callerInfo != null) {
            if (!holdOn) {
                if (callerInfo.getPhoto() != null) {
                    Glide.with(getApplicationContext()).load(callerInfo.getPhoto()).d().into(conferenceCall1AvatarImageView);
                }
                setAvatarLetters(callerInfo.getName(), R.id.conferenceCall1FirstLetter, R.id.conferenceCall1SecondLetter);
            }
        } else {
            if (!holdOn) {
                String businessName = PlacesManager.getBusinessName(akaNumber);
                if (businessName != null) {
                    setAvatarLetters(businessName, R.id.conferenceCall1FirstLetter, R.id.conferenceCall1SecondLetter);
                    setBusinessImage(conferenceCall1AvatarImageView);
                }
            }
        }
        if (!holdOn) conferenceCall1Letters.setVisibility(View.VISIBLE);
    }

    /**
     * Same rules as setConferenceCall1Details, for the second slot.
     */
    private void setConferenceCall2Details(boolean isIncomingCall, String akaNumber, CallerInfo callerInfo) {
        conferenceAvatarTwo.setBackground(ContextCompat.getDrawable(this, holdOn ? R.drawable.conference_call_avatar_bg_expanded : (isIncomingCall ? R.drawable.theme_light_conference_call_avatar_bg_collapsed : R.drawable.conference_call_avatar_bg_collapsed)));
        if (callerInfo != null) {
            if (!holdOn) {
                if (callerInfo.getPhoto() != null) {
                    Glide.with(getApplicationContext()).load(callerInfo.getPhoto()).d().into(conferenceCall2AvatarImageView);
                }
                setAvatarLetters(callerInfo.getName(), R.id.conferenceCall2FirstLetter, R.id.conferenceCall2SecondLetter);
            }
        } else {
            if (!holdOn) {
                String businessName = PlacesManager.getBusinessName(akaNumber);
                if (businessName != null) {
                    setAvatarLetters(businessName, R.id.conferenceCall2FirstLetter, R.id.conferenceCall2SecondLetter);
                    setBusinessImage(conferenceCall2AvatarImageView);
                }
            }
        }
        if (!holdOn) conferenceCall2Letters.setVisibility(View.VISIBLE);
    }

    /**
     * Picks the name in this order: contact name, then business name, then the raw number. An
     * empty name counts as missing, so the labels never show a blank name. The label templates are
     * formatted with the name and then parsed as HTML, so the templates may carry markup.
     */
    private void setHoldAndEndLabels(CallInfo waitingCallInfo, CallerInfo callerInfo) {
        String holdNameToDisplay = null;
        if (callerInfo != null) {
            holdNameToDisplay = callerInfo.getName();
        } else {
            holdNameToDisplay = PlacesManager.getBusinessName(waitingCallInfo.number);
        }
        if (holdNameToDisplay == null || holdNameToDisplay.isEmpty()) {
            holdNameToDisplay = waitingCallInfo.number;
        }
        TextView answerAndHoldButtonText;
        TextView answerAndEndButtonText = findViewById(R.id.answerAndEndFirstCallButtonText);
        answerAndHoldButtonText = findViewById(R.id.answerAndHoldFirstCallButtonText);
        answerAndHoldButtonText.setText(Html.fromHtml(String.format(getString(R.string.put_on_hold), holdNameToDisplay)));
        answerAndEndButtonText.setText(Html.fromHtml(String.format(getString(R.string.end_call), holdNameToDisplay)));
    }

    /**
     * Same rules as setConferenceCall1Details, for the third slot.
     */
    private void setConferenceCall3Details(boolean isIncomingCall, String akaNumber, CallerInfo callerInfo) {
        conferenceAvatarThree.setBackground(ContextCompat.getDrawable(this, holdOn ? R.drawable.conference_call_avatar_bg_expanded : (isIncomingCall ? R.drawable.theme_light_conference_call_avatar_bg_collapsed : R.drawable.conference_call_avatar_bg_collapsed)));
        if (callerInfo != null) {
            if (!holdOn) {
                if (callerInfo.getPhoto() != null) {
                    Glide.with(getApplicationContext()).load(callerInfo.getPhoto()).d().into(conferenceCall3AvatarImageView);
                }
                setAvatarLetters(callerInfo.getName(), R.id.conferenceCall3FirstLetter, R.id.conferenceCall3SecondLetter);
            }
        } else {
            if (!holdOn) {
                String businessName = PlacesManager.getBusinessName(akaNumber);
                if (businessName != null) {
                    setAvatarLetters(businessName, R.id.conferenceCall3FirstLetter, R.id.conferenceCall3SecondLetter);
                    setBusinessImage(conferenceCall3AvatarImageView);
                }
            }
        }
        if (!holdOn) conferenceCall3Letters.setVisibility(View.VISIBLE);
    }

    /**
     * Same rules as setConferenceCall1Details, for the fourth slot.
     */
    private void setConferenceCall4Details(boolean isIncomingCall, String akaNumber, CallerInfo callerInfo) {
        conferenceAvatarFour.setBackground(ContextCompat.getDrawable(this, holdOn ? R.drawable.conference_call_avatar_bg_expanded : (isIncomingCall ? R.drawable.theme_light_conference_call_avatar_bg_collapsed : R.drawable.conference_call_avatar_bg_collapsed)));
        if (callerInfo != null) {
            if (!holdOn) {
                if (callerInfo.getPhoto() != null) {
                    Glide.with(getApplicationContext()).load(callerInfo.getPhoto()).d().into(conferenceCall4AvatarImageView);
                }
                setAvatarLetters(callerInfo.getName(), R.id.conferenceCall4FirstLetter, R.id.conferenceCall4SecondLetter);
            }
        } else {
            if (!holdOn) {
                String businessName = PlacesManager.getBusinessName(akaNumber);
                if (businessName != null) {
                    setAvatarLetters(businessName, R.id.conferenceCall4FirstLetter, R.id.conferenceCall4SecondLetter);
                    setBusinessImage(conferenceCall4AvatarImageView);
                }
            }
        }
        if (!holdOn) conferenceCall4Letters.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike onAnswerAndHoldClick, this keeps pendingCallCount and pendingRecordCount as they are.
     */
    private void onAnswerAndEndClick(View view) {
        callController.answerAndEndCall();
        conferenceRow.setVisibility(View.GONE);
        active = true;
    }

    /**
     * Fills the on-hold detail views from the contact, or else from a business name. When neither
     * is found, nothing is changed.
     */
    private void setOnHoldCallDetails(CallInfo secondCallInfo, CallerInfo callerInfo) {
        if (callerInfo != null) {
            conferenceNameText.setText(callerInfo.getName());
            conferenceDetailText.setText(secondCallInfo.number); // number
            conferenceDetailText.setVisibility(View.VISIBLE);
            if (callerInfo.getPhoto() != null) {
                Glide.with(getApplicationContext()).load(callerInfo.getPhoto()).d().into(onHoldCallDetailsAvatarImageView);
            }
            setAvatarLetters(callerInfo.getName(), R.id.onHoldCallDetailsFirstLetter, R.id.onHoldCallDetailsSecondLetter);
        } else {
            String businessName = PlacesManager.getBusinessName(secondCallInfo.number);
            if (businessName != null) {
                setAvatarLetters(businessName, R.id.onHoldCallDetailsFirstLetter, R.id.onHoldCallDetailsSecondLetter);
                conferenceNameText.setText(businessName);
                conferenceDetailText.setText(secondCallInfo.number);
                conferenceDetailText.setVisibility(View.VISIBLE);
                setBusinessImage(onHoldCallDetailsAvatarImageView);
            }
        }
    }

    /**
     * Cancel and dismiss behave the same: hide the answer row and restore the call screen.
     */
    private void onAnswerCancelClick(View view) {
        conferenceRow.setVisibility(View.GONE);
        restoreCallScreen();
    }

    /**
     * Opening clears all four slots (letters hidden, images removed) and then fills backgrounds by
     * pendingCallCount. Slot one is always drawn filled, even when the count is 0 or 1. For
     * example, pendingCallCount 3 fills slots one to three and leaves slot four empty. holdOn is
     * set only after the open-side work, and the setConferenceCallNDetails methods read it to skip
     * photos and letters while expanded.
     */
    private void animateConferenceView(boolean animationOpen) {
        Animation conferenceAnimation = new ConferenceDetailsAnimation(this, conferenceCallMainLayout, conferenceCallTitle, conferenceCallSeeContacts, conferenceCallSeeContactsText, callLogIcon, conferenceCallDuration,
                callLogList, conferenceCallButtons, pendingCallCount, lorbeRex, 200, animationOpen);
        if (animationOpen) {
            conferenceAnimation.setInterpolator(new DecelerateInterpolator());
            conferenceCall1Letters.setVisibility(View.GONE);
            conferenceCall2Letters.setVisibility(View.GONE);
            conferenceCall3Letters.setVisibility(View.GONE);
            conferenceCall4Letters.setVisibility(View.GONE);

            conferenceCall1AvatarImageView.setImageDrawable(null);
            conferenceCall2AvatarImageView.setImageDrawable(null);
            conferenceCall3AvatarImageView.setImageDrawable(null);
            conferenceCall4AvatarImageView.setImageDrawable(null);

            conferenceAvatarOne.setBackground(ContextCompat.getDrawable(this, R.drawable.conference_call_avatar_bg_expanded));
            conferenceAvatarTwo.setBackground(ContextCompat.getDrawable(this, R.drawable.conference_call_avatar_empty_bg_expanded));
            conferenceAvatarThree.setBackground(ContextCompat.getDrawable(this, R.drawable.conference_call_avatar_empty_bg_expanded));
            conferenceAvatarFour.setBackground(ContextCompat.getDrawable(this, R.drawable.conference_call_avatar_empty_bg_expanded));
            if (pendingCallCount > 1) {
                conferenceAvatarTwo.setBackground(ContextCompat.getDrawable(this, R.drawable.conference_call_avatar_bg_expanded));
                if (pendingCallCount > 2) {
                    conferenceAvatarThree.setBackground(ContextCompat.getDrawable(this, R.drawable.conference_call_avatar_bg_expanded));
                    if (pendingCallCount > 3) {
                        conferenceAvatarFour.setBackground(ContextCompat.getDrawable(this, R.drawable.conference_call_avatar_bg_expanded));
                    }
                }
            }

            conferenceCallSeeContactsText.setText(getString(R.string.conference_call_people_in_call, pendingCallCount));

            if (callController.getResultState().getState() == CallState.CONFERENCE_ACTIVE_AND_CALL_HOLDING) {
                endConferenceLayout.setVisibility(View.GONE);
            }

            holdOn = true;
        } else {
            // On close, holdOn drops to false at once, but the call list and end-conference layout
            // are refreshed only in onAnimationEnd. The call state checked there is the state when
            // the animation ends, not when it started.
            conferenceAnimation.setInterpolator(new AccelerateInterpolator());
            conferenceAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // getConferenceCalls may return null; the slot list is then left as it was.
                    List<Call> confCalls = callController.getConferenceCalls();
                    if (confCalls != null) {
                        int confCallSize = confCalls.size();
                        updateCallListStatic(InCallScreenActivity.this, confCallSize, confCalls);
                    }
                    if (callController.getResultState().getState() == CallState.CONFERENCE_ACTIVE_AND_CALL_HOLDING) {
                        getEndConferenceLayout(InCallScreenActivity.this).setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            holdOn = false;
        }
        conferenceCallMainLayout.startAnimation(conferenceAnimation);
    }

    /**
     * Connects or disconnects the same device on both the A2DP and headset profiles, each only if
     * its proxy is bound. If the A2DP call throws, the headset call is skipped. Any exception is
     * logged and clears isBluetoothConnecting; on success the flag is left untouched.
     */
    private void toggleBluetoothProfiles(BluetoothDevice device, Boolean disconnect) {
        try {
            String connectMethod = disconnect ? "disconnect" : "connect";
            // The profile connect/disconnect methods are hidden, so they are called by reflection.
            if (a2dpServiceListener.getProxy() != null) {
                final Method connect = BluetoothA2dp.class.getDeclaredMethod(connectMethod,
                        BluetoothDevice.class);
                connect.invoke(a2dpServiceListener.getProxy(), device);
            }
            if (headsetServiceListener.getProxy() != null) {
                final Method connect = BluetoothHeadset.class.getDeclaredMethod(connectMethod,
                        BluetoothDevice.class);
                connect.invoke(headsetServiceListener.getProxy(), device);
            }
        } catch (Exception e) {
            Logger.error(e);
            isBluetoothConnecting = false;
        }
    }

    /**
     * Answering and holding starts the pending conference counts again from zero.
     */
    private void onAnswerAndHoldClick(View view) {
        callController.answerAndHoldCall();
        conferenceRow.setVisibility(View.GONE);
        active = true;
        pendingCallCount = 0;
        pendingRecordCount = 0;
    }

    private void onAnswerDismissClick(View view) {
        conferenceRow.setVisibility(View.GONE);
        restoreCallScreen();
    }

    private void onButtonRowDismissClick(View view) {
        buttonRowLayout.setVisibility(View.GONE);
        restoreCallScreen();
    }

    /**
     * Nothing changes when shouldSkipUpdate is true, not even the flag reset below. States not
     * listed here are ignored without any UI change.
     */
    private void onCallStateChanged(CallListHolder list) {
        Logger.debug("Observer triggered");
        if (callController.shouldSkipUpdate()) return;
        CallStateResult result = callController.getResultState();
        CallState state = result.getState();

        Logger.debug("Observer event: %s", state.name());

        // Reset the call flags before handling the new state.
        dialing = false;
        connected = false;

        if (state == CallState.CALL_ENDED) {
            // A CALL_ENDED result can come without a call. It is then reported with the call
            // count, and onCallEnded receives null, so onCallEnded must accept null.
            CallInfo finishedCallInfo = null;
            if (result.getCall() == null) {
                CrashReporter.logException(new NullPointerException("resultState.getCall() is null; resultState.getCallsNr() is " + result.getCallsNr()));
            } else {
                finishedCallInfo = new CallInfo(result.getCall());
            }
            onCallEnded(finishedCallInfo);

        } else if (state == CallState.INCOMING_CALL) {
            CallInfo incomingCall = new CallInfo(result.getCall());
            // Only INCOMING_CALL treats the holding call as optional.
            CallInfo incomingCallOnHold = result.getHoldingCall() != null ? new CallInfo(result.getHoldingCall()) : null;
            onIncomingCall(incomingCall, incomingCallOnHold, result.getCallsNr());

        } else if (state == CallState.OUTGOING_CALL) {
            CallInfo outgoingCall = new CallInfo(result.getCall());
            onOutgoingCall(outgoingCall, result.getCallsNr());

        } else if (state == CallState.CALL_ACTIVE) {
            // These locals named active hide the active field, so the field is not changed here.
            CallInfo active = new CallInfo(result.getCall());
            onCallActive(active);

        } else if (state == CallState.CALL_HOLDING) {
            CallInfo holding = new CallInfo(result.getCall());
            onCallHolding(holding);

        } else if (state == CallState.CALL_ACTIVE_AND_HOLDING) {
            CallInfo active = new CallInfo(result.getCall());
            CallInfo holding = new CallInfo(result.getHoldingCall());
            onCallActiveAndHolding(active, holding);

        } else if (state == CallState.CALL_ACTIVE_AND_CONFERENCE_HOLDING) {
            CallInfo active = new CallInfo(result.getCall());
            onCallActiveAndConferenceHolding(active, result.getConferenceCallsNr());

        } else if (state == CallState.CONFERENCE_CALL) {
            // The conference states take their call list from the holder passed in, not from the
            // result.
            onConferenceCall(result.getCallsNr(), list.getCalls());

        } else if (state == CallState.SELECT_PHONE_ACCOUNT) {
            onSelectPhoneAccount(result.getCall(), new CallInfo(result.getCall()));

        } else if (state == CallState.CONFERENCE_ACTIVE_AND_CALL_HOLDING) {
            CallInfo activeCall = new CallInfo(result.getCall());
            onConferenceActiveAndCallHolding(activeCall, result.getCallsNr(), list.getCalls());
        }
    }

    private WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        // Pass the top and bottom system bar insets on to the layout.
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        applyWindowInsets(insets.top, insets.bottom);

        // Return CONSUMED so the window insets are not passed down to descendant views.
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * ended is true exactly when the contact lookup returned a result. Only unknown incoming
     * numbers start a business lookup, and outgoing unknown numbers do not. The notification is
     * refreshed in both cases.
     */
    private void updateCallDetails(boolean isIncomingCall, CallInfo activeCall, int callCount, CallerInfo callerInfo) {
        if (callerInfo != null) {
            ended = true;
        } else {
            ended = false;
            if (isIncomingCall) {
                PlacesManager.lookupBusiness(activeCall.number, false);
            }
        }
        showCallerInfo(activeCall, callerInfo);
        updateCallNotification(getApplicationContext(), callerInfo, activeCall, CallNotifier.muted, CallNotifier.fromCallLog, false, callCount);
    }

    /**
     * Reads the live speakerphone state from AudioManager rather than a stored flag, so the button
     * follows changes made outside this screen.
     */
    private void updateSpeakerButton() {
        styleDtmfCallButton(signalIcon, speakerCallIconBg, secondaryDetailText, mAudioManager.isSpeakerphoneOn());
    }

    /**
     * With a waiting call, the labels are filled only after the contact lookup finishes in the
     * background. The row is made visible right away and keeps its previous label text until then.
     * Without a waiting call, both labels use the unknown string at once.
     */
    public final void showAnswerOptions(CallInfo waitingCallInfo) {
        if (waitingCallInfo != null) {
            new TaskRunner().executeAsync(new ContactInfoLoader(InCallScreenActivity.this, waitingCallInfo.number), callerInfo -> {
               setHoldAndEndLabels(waitingCallInfo, callerInfo);
            });
        } else {
            TextView answerAndHoldButtonText;
            TextView answerAndEndButtonText = findViewById(R.id.answerAndEndFirstCallButtonText);
            answerAndHoldButtonText = findViewById(R.id.answerAndHoldFirstCallButtonText);
            String unknown = getString(R.string.unknown);
            answerAndHoldButtonText.setText(Html.fromHtml(String.format(getString(R.string.put_on_hold), unknown)));
            answerAndEndButtonText.setText(Html.fromHtml(String.format(getString(R.string.end_call), unknown)));
        }
        conferenceRow.setVisibility(View.VISIBLE);
        // The click listeners are set again each time the row is shown, replacing any earlier
        // ones.
        View answerAndEndFirstCallButton = findViewById(R.id.answerAndHoldFirstCallButton);
        answerAndEndFirstCallButton.setOnClickListener(this::onHangUpClick);

        View answerAndEndSecondCallButton = findViewById(R.id.answerAndEndFirstCallButton);
        answerAndEndSecondCallButton.setOnClickListener(this::onAnswerAndEndClick);

        View cancelButton = findViewById(R.id.answerCancelButton);
        cancelButton.setOnClickListener(this::onAnswerCancelClick);
    }


}
