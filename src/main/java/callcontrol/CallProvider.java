package callcontrol;

import android.telecom.Call;

import java.util.List;

/**
 * What CallManager needs from the bound in-call service: its calls, their tracked states and
 * quick replies, and the microphone and speaker. The app's InCallService implements it;
 * getCalls and setMuted are InCallService's own methods.
 */
public interface CallProvider {
    List<Call> getCalls();

    List<Call> getCallList();

    void setCallState(Call call, int state);

    List<String> getCannedResponses(Call call);

    void setMuted(boolean muted);

    void setSpeakerphoneOn(boolean isEnable);
}
