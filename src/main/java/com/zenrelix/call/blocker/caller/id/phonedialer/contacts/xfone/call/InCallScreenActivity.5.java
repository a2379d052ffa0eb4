package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.call;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.utils.ClickableLinearLayout;
import app.calls.ConfirmListener;
import app.calls.NumberActionListener;

/**
 * The suppressed lint check warns when a touch listener is set on a view that does not also call
 * performClick.
 */
@SuppressLint("ClickableViewAccessibility")
public class InCallScreenActivity extends BaseDtmfCallActivity implements sk.CallStateManager.CallListener, View.OnClickListener, NumberActionListener, ConfirmListener {

    /**
     * None of these fields is assigned anywhere in this class except findDtmfViews. Each one is
     * null until that method runs, and stays null when the inflated layout has no view with its
     * id.
     */
    public ImageView rejectCallButtonAnim1;
    public TextView conferenceCallMainLayoutTitle;
    public FrameLayout rejectCallButtonInCall;
    public ImageView rejectCallButtonAnim2;
    public TextView conferenceCall1FirstLetter;
    public FrameLayout answerCallButton;
    public ImageView answerCallButtonIcon;
    public TextView conferenceCall1SecondLetter;
    public FrameLayout conferenceCallBtnClose;
    public ImageView rejectCallButtonIcon;
    public TextView conferenceCall2FirstLetter;
    public FrameLayout sendMessageBtnCancelMessage;
    public ImageView secondCallDetailsAvatarImageView;
    public TextView conferenceCall2SecondLetter;
    public FrameLayout sendMessageBtnSendMessage;
    public ImageView onHoldCallDetailsAvatarImageView;
    public TextView conferenceCall3FirstLetter;
    public FrameLayout callEndedMessageButton;
    public ImageView conferenceCall1AvatarImageView;
    public TextView conferenceCall3SecondLetter;
    public FrameLayout callEndedCallAgainButton;
    public ImageView conferenceCall2AvatarImageView;
    public TextView conferenceCall4FirstLetter;
    public FrameLayout callEndedCountryIconBg;
    public ImageView conferenceCall3AvatarImageView;
    public TextView conferenceCall4SecondLetter;
    public FrameLayout callEndedDurationIconBg;
    public ImageView conferenceCall4AvatarImageView;
    public TextView recordCallText;
    public FrameLayout manualMergeCallIconBg;
    public ImageView conferenceCallSeeContactsArrow;
    public LinearLayout callActionsLayout;
    public FrameLayout swapCallButtonIconBg;
    public ImageView simSlotIcon;
    public LinearLayout addCallLayout;
    public FrameLayout answerCallButtonCircularReveal;
    public ImageView addCallIcon;
    public LinearLayout dtmfButtonLayout;
    public FrameLayout recordCallButtonBg;
    public ImageView businessCollapsedContainerIcon;
    public LinearLayout bluetoothButtonLayout;
    public RelativeLayout answerCommands;
    public ImageView callEndedCountryIcon;
    public LinearLayout muteButtonLayout;
    public RelativeLayout avatarBg;
    public ImageView callEndedDurationIcon;
    public LinearLayout speakerCallLayout;
    public RelativeLayout conferenceCall1Background;
    public ImageView manualMergeCallIcon;
    public LinearLayout holdButtonLayout;
    public RelativeLayout conferenceCall2Background;
    public ImageView swapCallButtonIcon;
    public LinearLayout secondCallLayout;
    public RelativeLayout conferenceCall3Background;
    public ImageView recordCallButtonIcon;
    public LinearLayout manualMergeCallButton;
    public RelativeLayout conferenceCall4Background;
    public TextView callerNameText;
    public LinearLayout callDetailsLayout;
    public RelativeLayout secondCallDetailsAvatarBg;
    public ImageView avatarImage;
    public TextView simSlotText;
    public LinearLayout secondCallDetailsLayout;
    public RelativeLayout onHoldCallDetailsAvatarBg;
    public ImageView rejectWithMessageButton;
    public TextView statusText;
    public LinearLayout onHoldCallDetailsLayout;
    public EditText customMessageEdit;
    public ImageView backgroundImage;
    public TextView holdCallLabel;
    public LinearLayout swapCallButton;
    public View endCallsHorizontalLine;
    public ImageView speakerCallIcon;
    public TextView bluetoothCallLabel;
    public LinearLayout conferenceCallDetailsLayout;
    public Space callActionsHorizontalGap1;
    public ImageView muteCallIcon;
    public TextView speakerCallLabel;
    public LinearLayout conferenceCall1Letters;
    public Space callActionsHorizontalGap2;
    public ImageView holdCallIcon;
    public TextView muteCallLabel;
    public LinearLayout conferenceCall2Letters;
    public ImageButton closeBusinessInfo;
    public TextView durationText;
    public LinearLayout conferenceCall3Letters;
    /**
     * ClickableLinearLayout comes from this app's utils package. The ad_parent and
     * ad_parent_banner views must be declared in XML as that class or a subclass, or binding them
     * throws ClassCastException.
     */
    public ClickableLinearLayout adParent;
    public TextView secondCallDetailsContactName;
    public LinearLayout conferenceCall4Letters;
    public ClickableLinearLayout adParentBanner;
    public TextView secondCallDetailsPhoneNumber;
    public LinearLayout conferenceCallSeeContacts;
    public RecyclerView conferenceCallList;
    public TextView secondCallDetailsCallDuration;
    public LinearLayout conferenceCallMainLayout;
    public RecyclerView defaultMessagesList;
    public TextView onHoldCallDetailsContactName;
    public LinearLayout conferenceCallButtons;
    public RecyclerView endCallsList;
    public TextView onHoldCallDetailsPhoneNumber;
    public LinearLayout conferenceCallBtnAdd;
    public RecyclerView selectSimList;
    public TextView conferenceCallSeeContactsText;
    public LinearLayout sendMessageLayout;
    public TextView conferenceCallDuration;
    public LinearLayout defaultMessagesLayout;
    public PlayerView playerView;
    public TextView conferenceCallTitle;
    public LinearLayout endCallsLayout;
    public TextView phoneNumber;
    public LinearLayout simSlotLayout;
    public TextView callEndedMessageText;
    public LinearLayout callEndedCommands;
    public TextView callEndedCallAgainText;
    public LinearLayout callEndedInfo;
    public TextView callEndedCountry;
    public LinearLayout businessCollapsedContainer;
    public TextView businessInfoTitle;
    public LinearLayout businessExpandedContainer;
    public TextView addCallText;
    public LinearLayout callRecordedLayout;
    public TextView businessCollapsedContainerText;
    public LinearLayout btnPlayRecording;
    public TextView callEndedCountryTitle;
    public LinearLayout secondCallDetailsBg;
    public TextView callEndedDurationTitle;
    public LinearLayout onHoldCallDetailsBg;
    public TextView secondCallDetailsTitle;
    public LinearLayout recordCallButtonLayout;
    public TextView onHoldCallDetailsTitle;
    public LinearLayout recordCallButton;
    public TextView secondCallDetailsFirstLetter;
    public LinearLayout selectSimLayout;
    public TextView secondCallDetailsSecondLetter;
    public FrameLayout speakerCallIconBg;
    public TextView onHoldCallDetailsFirstLetter;
    public FrameLayout muteCallIconBg;
    public ImageView bluetoothCallIcon;
    public TextView onHoldCallDetailsSecondLetter;
    public FrameLayout bluetoothCallIconBg;
    public ImageView answerCallButtonAnim1;
    public TextView manualMergeCallText;
    public FrameLayout holdCallIconBg;
    public ImageView answerCallButtonAnim2;
    public TextView swapCallButtonText;
    public FrameLayout rejectCallButton;

    /**
     * Binds every view field of this screen by id from the layout already set as the content view.
     * It has to run after setContentView, because before that findViewById finds nothing and every
     * field stays null. Each assignment casts to the field's declared type, so a view whose XML
     * class differs from its field throws ClassCastException on its own line.
     */
    @Override
    public void findDtmfViews() {
        // The base class binds its own views first. Removing this call leaves the base fields null
        // even though the lookups below still succeed.
        super.findDtmfViews();

        answerCommands = findViewById(R.id.answer_commands);
        playerView = findViewById(R.id.player_view);
        // The field and id names differ here (callerNameText and contactName). Several bindings
        // below differ in the same way, such as addCallText to addCallLabel and the two
        // send-message buttons to btnCancelMessage and btnSendMessage.
        callerNameText = findViewById(R.id.contactName);
        muteButtonLayout = findViewById(R.id.muteButtonLayout);
        addCallLayout = findViewById(R.id.addCallLayout);
        avatarImage = findViewById(R.id.avatarImageView);
        holdButtonLayout = findViewById(R.id.holdButtonLayout);
        dtmfButtonLayout = findViewById(R.id.dtmfButtonLayout);
        answerCallButton = findViewById(R.id.answerCallButton);
        // There are two separate reject buttons, rejectCallButton and rejectCallButtonInCall, each
        // with its own id. A change to one does not carry over to the other.
        rejectCallButton = findViewById(R.id.rejectCallButton);
        rejectCallButtonInCall = findViewById(R.id.rejectCallButtonInCall);
        simSlotText = findViewById(R.id.simSlotTextView);
        simSlotLayout = findViewById(R.id.simSlotLayout);
        speakerCallLayout = findViewById(R.id.speakerCallLayout);
        secondCallLayout = findViewById(R.id.secondCallLayout);
        callActionsLayout = findViewById(R.id.callActionsLayout);
        statusText = findViewById(R.id.callStatusTextView);
        bluetoothButtonLayout = findViewById(R.id.bluetoothButtonLayout);
        manualMergeCallButton = findViewById(R.id.manualMergeCallButton);
        // The manual-merge ids carry a Button infix that the field names drop.
        manualMergeCallIconBg = findViewById(R.id.manualMergeCallButtonIconBg);
        manualMergeCallIcon = findViewById(R.id.manualMergeCallButtonIcon);
        manualMergeCallText = findViewById(R.id.manualMergeCallButtonText);
        backgroundImage = findViewById(R.id.call_background_img);
        rejectWithMessageButton = findViewById(R.id.rejectWithMessageButton);
        speakerCallIcon = findViewById(R.id.speakerCallIcon);
        muteCallIcon = findViewById(R.id.muteCallIcon);
        holdCallIcon = findViewById(R.id.holdCallIcon);
        bluetoothCallIcon = findViewById(R.id.bluetoothCallIcon);
        speakerCallIconBg = findViewById(R.id.speakerCallIconBg);
        muteCallIconBg = findViewById(R.id.muteCallIconBg);
        bluetoothCallIconBg = findViewById(R.id.bluetoothCallIconBg);
        holdCallIconBg = findViewById(R.id.holdCallIconBg);
        holdCallLabel = findViewById(R.id.holdCallLabel);
        bluetoothCallLabel = findViewById(R.id.bluetoothCallLabel);
        speakerCallLabel = findViewById(R.id.speakerCallLabel);
        muteCallLabel = findViewById(R.id.muteCallLabel);
        durationText = findViewById(R.id.durationTextView);
        answerCallButtonAnim1 = findViewById(R.id.answerCallButtonAnim1);
        answerCallButtonAnim2 = findViewById(R.id.answerCallButtonAnim2);
        rejectCallButtonAnim1 = findViewById(R.id.rejectCallButtonAnim1);
        rejectCallButtonAnim2 = findViewById(R.id.rejectCallButtonAnim2);
        answerCallButtonIcon = findViewById(R.id.answerCallButtonIcon);
        rejectCallButtonIcon = findViewById(R.id.rejectCallButtonIcon);
        avatarBg = findViewById(R.id.avatarBg);
        callDetailsLayout = findViewById(R.id.callDetailsLayout);
        secondCallDetailsLayout = findViewById(R.id.secondCallDetailsLayout);
        onHoldCallDetailsLayout = findViewById(R.id.onHoldCallDetailsLayout);
        secondCallDetailsContactName = findViewById(R.id.secondCallDetailsContactName);
        secondCallDetailsPhoneNumber = findViewById(R.id.secondCallDetailsPhoneNumber);
        secondCallDetailsAvatarImageView = findViewById(R.id.secondCallDetailsAvatarImageView);
        secondCallDetailsCallDuration = findViewById(R.id.secondCallDetailsCallDuration);
        secondCallDetailsTitle = findViewById(R.id.secondCallDetailsTitle);
        secondCallDetailsBg = findViewById(R.id.secondCallDetailsBg);
        secondCallDetailsAvatarBg = findViewById(R.id.secondCallDetailsAvatarBg);
        secondCallDetailsFirstLetter = findViewById(R.id.secondCallDetailsFirstLetter);
        secondCallDetailsSecondLetter = findViewById(R.id.secondCallDetailsSecondLetter);
        onHoldCallDetailsContactName = findViewById(R.id.onHoldCallDetailsContactName);
        onHoldCallDetailsPhoneNumber = findViewById(R.id.onHoldCallDetailsPhoneNumber);
        onHoldCallDetailsAvatarImageView = findViewById(R.id.onHoldCallDetailsAvatarImageView);
        onHoldCallDetailsTitle = findViewById(R.id.onHoldCallDetailsTitle);
        onHoldCallDetailsBg = findViewById(R.id.onHoldCallDetailsBg);
        onHoldCallDetailsAvatarBg = findViewById(R.id.onHoldCallDetailsAvatarBg);
        onHoldCallDetailsFirstLetter = findViewById(R.id.onHoldCallDetailsFirstLetter);
        onHoldCallDetailsSecondLetter = findViewById(R.id.onHoldCallDetailsSecondLetter);
        swapCallButton = findViewById(R.id.swapCallButton);
        swapCallButtonIconBg = findViewById(R.id.swapCallButtonIconBg);
        swapCallButtonIcon = findViewById(R.id.swapCallButtonIcon);
        swapCallButtonText = findViewById(R.id.swapCallButtonText);
        conferenceCallDetailsLayout = findViewById(R.id.conferenceCallDetailsLayout);
        // The fields for the four conference slots are named Background while their ids are named
        // AvatarBg. Search by id when changing the layout.
        conferenceCall1Background = findViewById(R.id.conferenceCall1AvatarBg);
        conferenceCall2Background = findViewById(R.id.conferenceCall2AvatarBg);
        conferenceCall3Background = findViewById(R.id.conferenceCall3AvatarBg);
        conferenceCall4Background = findViewById(R.id.conferenceCall4AvatarBg);
        conferenceCall1Letters = findViewById(R.id.conferenceCall1Letters);
        conferenceCall2Letters = findViewById(R.id.conferenceCall2Letters);
        conferenceCall3Letters = findViewById(R.id.conferenceCall3Letters);
        conferenceCall4Letters = findViewById(R.id.conferenceCall4Letters);
        conferenceCall1AvatarImageView = findViewById(R.id.conferenceCall1AvatarImageView);
        conferenceCall2AvatarImageView = findViewById(R.id.conferenceCall2AvatarImageView);
        conferenceCall3AvatarImageView = findViewById(R.id.conferenceCall3AvatarImageView);
        conferenceCall4AvatarImageView = findViewById(R.id.conferenceCall4AvatarImageView);
        conferenceCallSeeContacts = findViewById(R.id.conferenceCallSeeContacts);
        conferenceCallSeeContactsText = findViewById(R.id.conferenceCallSeeContactsText);
        conferenceCallSeeContactsArrow = findViewById(R.id.conferenceCallSeeContactsArrow);
        conferenceCallDuration = findViewById(R.id.conferenceCallDuration);
        conferenceCallList = findViewById(R.id.conferenceCallList);
        conferenceCallMainLayout = findViewById(R.id.conferenceCallMainLayout);
        conferenceCallMainLayoutTitle = findViewById(R.id.conferenceCallMainLayoutTitle);
        conferenceCallTitle = findViewById(R.id.conferenceCallTitle);
        conferenceCallButtons = findViewById(R.id.conferenceCallButtons);
        conferenceCallBtnClose = findViewById(R.id.conferenceCallBtnClose);
        conferenceCallBtnAdd = findViewById(R.id.conferenceCallBtnAdd);
        conferenceCall1FirstLetter = findViewById(R.id.conferenceCall1FirstLetter);
        conferenceCall1SecondLetter = findViewById(R.id.conferenceCall1SecondLetter);
        conferenceCall2FirstLetter = findViewById(R.id.conferenceCall2FirstLetter);
        conferenceCall2SecondLetter = findViewById(R.id.conferenceCall2SecondLetter);
        conferenceCall3FirstLetter = findViewById(R.id.conferenceCall3FirstLetter);
        conferenceCall3SecondLetter = findViewById(R.id.conferenceCall3SecondLetter);
        conferenceCall4FirstLetter = findViewById(R.id.conferenceCall4FirstLetter);
        conferenceCall4SecondLetter = findViewById(R.id.conferenceCall4SecondLetter);
        sendMessageLayout = findViewById(R.id.sendMessageLayout);
        defaultMessagesList = findViewById(R.id.defaultMessagesList);
        defaultMessagesLayout = findViewById(R.id.defaultMessagesLayout);
        customMessageEdit = findViewById(R.id.customMessageEdit);
        sendMessageBtnCancelMessage = findViewById(R.id.btnCancelMessage);
        sendMessageBtnSendMessage = findViewById(R.id.btnSendMessage);
        endCallsLayout = findViewById(R.id.endCallsLayout);
        endCallsList = findViewById(R.id.endCallsList);
        endCallsHorizontalLine = findViewById(R.id.endCallsHorizontalLine);
        callActionsHorizontalGap1 = findViewById(R.id.callActionsHorizontalGap1);
        callActionsHorizontalGap2 = findViewById(R.id.callActionsHorizontalGap2);
        phoneNumber = findViewById(R.id.phoneNumber);
        callEndedCommands = findViewById(R.id.callEndedCommands);
        callEndedMessageButton = findViewById(R.id.callEndedMessageButton);
        callEndedCallAgainButton = findViewById(R.id.callEndedCallAgainButton);
        callEndedMessageText = findViewById(R.id.callEndedMessageText);
        callEndedCallAgainText = findViewById(R.id.callEndedCallAgainText);
        callEndedInfo = findViewById(R.id.callEndedInfo);
        callEndedCountry = findViewById(R.id.callEndedCountry);
        callEndedCountryIconBg = findViewById(R.id.callEndedCountryIconBg);
        callEndedCountryIcon = findViewById(R.id.callEndedCountryIcon);
        callEndedCountryTitle = findViewById(R.id.callEndedCountryTitle);
        callEndedDurationIconBg = findViewById(R.id.callEndedDurationIconBg);
        callEndedDurationIcon = findViewById(R.id.callEndedDurationIcon);
        callEndedDurationTitle = findViewById(R.id.callEndedDurationTitle);
        // These ids use snake case, unlike most of the others, so search for them in that form.
        businessCollapsedContainer = findViewById(R.id.business_collapsed_container);
        businessCollapsedContainerText = findViewById(R.id.business_collapsed_container_text);
        businessCollapsedContainerIcon = findViewById(R.id.business_collapsed_container_icon);
        businessExpandedContainer = findViewById(R.id.business_expanded_container);
        closeBusinessInfo = findViewById(R.id.close_business_info);
        businessInfoTitle = findViewById(R.id.business_info_title);
        callRecordedLayout = findViewById(R.id.callRecordedLayout);
        btnPlayRecording = findViewById(R.id.btnPlayRecording);
        simSlotIcon = findViewById(R.id.simSlotIcon);
        addCallIcon = findViewById(R.id.addCallIcon);
        addCallText = findViewById(R.id.addCallLabel);
        answerCallButtonCircularReveal = findViewById(R.id.answerCallButtonCircularReveal);
        recordCallButtonLayout = findViewById(R.id.recordCallButtonLayout);
        recordCallButton = findViewById(R.id.recordCallButton);
        recordCallButtonIcon = findViewById(R.id.recordCallButtonIcon);
        recordCallButtonBg = findViewById(R.id.recordCallButtonBg);
        recordCallText = findViewById(R.id.recordCallText);
        selectSimLayout = findViewById(R.id.selectSimLayout);
        selectSimList = findViewById(R.id.selectSimList);

        // Ad containers start hidden
        adParent = findViewById(R.id.ad_parent);
        // adParent is the first bound field this method dereferences, so a layout without
        // R.id.ad_parent throws NullPointerException here instead of leaving the field null. GONE
        // also drops the container from layout measurement, so nearby views leave no gap for it
        // until it is shown.
        adParent.setVisibility(View.GONE);
        adParentBanner = findViewById(R.id.ad_parent_banner);
        // The same rule applies to R.id.ad_parent_banner: the layout must contain it, or this call
        // throws.
        adParentBanner.setVisibility(View.GONE);
    }

}
