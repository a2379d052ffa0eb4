/*
 * Shows one row per call in a list whose row clicks go to the in-call activity. Each row first
 * shows the call's display name in the end-call text, then starts a caller lookup for that
 * position. When the lookup returns, bindCallerName swaps in a better name, but only if the row
 * still shows the same position. Each row's tag is its call's state, so the click listener can
 * tell which call was tapped.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.call;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;

import app.call.AppUtils;
import app.places.PlacesManager;
import tasks.TaskRunner;
import lookup.CallerLookupResult;
import lookup.CallerLookupTask;

import java.util.ArrayList;

public class EndCallsAdapter extends RecyclerView.Adapter<EndCallsAdapter.EndCallViewHolder> {

    public final ArrayList<CallInfo> calls;
    public final Context context;
    public final InCallScreenActivity clickListener;

    public EndCallsAdapter(Context context, ArrayList<CallInfo> calls, InCallScreenActivity listener){
        this.context = context;
        this.calls = calls;
        this.clickListener = listener;
    }

    @NonNull
    @Override
    public EndCallViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.end_calls_layout_list_item, parent, false);
        return new EndCallViewHolder(v);
    }

    private void bindCallerName(EndCallViewHolder holder, CallInfo call,
                                CallerLookupResult result) {

        // The holder may have been recycled for another position while the lookup ran
        if (result.getPosition() != holder.getBindingAdapterPosition())
        {
            return;
        }
        // A found caller name wins. Otherwise the place name for the display name is tried, and if
        // that is null the text set at bind time stays unchanged.
        if (result.getCallerInfo() != null) {
            holder.text.setText(Html.fromHtml(String.format(context.getString(R.string.end_call), result.getCallerInfo().getName())));
        } else {
            String name = PlacesManager.getPlaceNameFor(call.displayName);
            if (name != null) {
                holder.text.setText(Html.fromHtml(String.format(context.getString(R.string.end_call), name)));
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull EndCallViewHolder holder, int position) {
        CallInfo call = calls.get(position);
        // Set right away so the row has text before the lookup returns; the lookup may overwrite
        // it later.
        holder.text.setText(Html.fromHtml(String.format(context.getString(R.string.end_call), call.displayName)));

        // A new lookup starts on every bind, so a row scrolled back into view looks its caller up
        // again. The position passed here is the one that bindCallerName compares with the
        // holder's current position.
        new TaskRunner()
            .execute(
                new CallerLookupTask(context, position, call.displayName),
                callerInfo -> {
                    bindCallerName(holder, call, callerInfo);
                });

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.holder.getLayoutParams();
        // The first row gets no top margin and every later row gets default_margin, so gaps fall
        // only between rows. Both branches set the margin because holders are reused across
        // positions.
        if (position == 0) {
            params.setMargins(params.getMarginStart(), 0, params.getMarginEnd(), params.bottomMargin);
        } else {
            int topMargin = (int)AppUtils.getDimensionPx(context.getResources(), R.dimen.default_margin);
            params.setMargins(params.getMarginStart(), topMargin, params.getMarginEnd(), params.bottomMargin);
        }
        holder.holder.setOnClickListener(clickListener);
        // The tag carries the call state to the activity's click handler.
        holder.holder.setTag(call.state);
    }

    @Override
    public int getItemCount() {
        return calls.size();
    }

    public static class EndCallViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout holder;
        public TextView text;

        public EndCallViewHolder(@NonNull View itemView) {
            super(itemView);
            holder = (LinearLayout) itemView.findViewById(R.id.item_holder);
            text = itemView.findViewById(R.id.end_call_text);
        }
    }
}
