package incall;

import android.content.Context;
import android.telecom.Call;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;

import java.util.List;

import app.dialer.NumberHelper;

/**
 * One row per participant of the conference, offering to end that participant's call. Each row
 * is tagged with its Call, and clicks go to the given listener (the in-call screen ends the call).
 */
public class ConferenceAdapter extends RecyclerView.Adapter<ConferenceAdapter.ParticipantViewHolder> {

    public final Context context;
    public final List<Call> calls;
    public final View.OnClickListener listener;

    public ConferenceAdapter(Context context, List<Call> calls, View.OnClickListener listener) {
        this.context = context;
        this.calls = calls;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ParticipantViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.end_calls_layout_list_item, parent, false);
        return new ParticipantViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ParticipantViewHolder holder, int position) {
        Call call = calls.get(position);
        holder.text.setText(Html.fromHtml(String.format(context.getString(R.string.end_call), NumberHelper.getNumber(call))));
        holder.holder.setOnClickListener(listener);
        holder.holder.setTag(call);
    }

    @Override
    public int getItemCount() {
        return calls.size();
    }

    public static class ParticipantViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout holder;
        public TextView text;

        public ParticipantViewHolder(@NonNull View itemView) {
            super(itemView);
            holder = itemView.findViewById(R.id.item_holder);
            text = itemView.findViewById(R.id.end_call_text);
        }
    }
}
