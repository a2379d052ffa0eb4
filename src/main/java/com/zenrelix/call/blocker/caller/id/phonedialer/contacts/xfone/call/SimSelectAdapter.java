/*
 * Lists one row per SIM that SimManager reports, labelled with its number counted from 1, for the
 * in-call activity to choose from. The activity is every row's click listener. Each row's tag is
 * its own view holder, so the listener can read which position was tapped.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.call;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;

import app.call.AppUtils;
import sim.SimManager;

public class SimSelectAdapter extends RecyclerView.Adapter<SimSelectAdapter.SimViewHolder> {

    public final Context context;
    public final InCallScreenActivity listener;

    public SimSelectAdapter(Context context, InCallScreenActivity listener) {
        this.context = context;
        this.listener = listener;
    }


    @NonNull
    @Override
    public SimSelectAdapter.SimViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.select_sim_layout_list_item, parent, false);
        return new SimSelectAdapter.SimViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull SimViewHolder holder, int position) {
        // Positions start at 0, so the row at position 0 is labelled with 1.
        holder.label.setText(String.format(context.getString(R.string.sim), position + 1));
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.holder.getLayoutParams();
        // The first row gets no top margin and every later row gets default_margin. Both branches
        // set the margin because holders are reused across positions.
        if (position == 0) {
            params.setMargins(params.getMarginStart(), 0, params.getMarginEnd(), params.bottomMargin);
        } else {
            int topMargin = (int) AppUtils.getDimensionPx(context.getResources(), R.dimen.default_margin);
            params.setMargins(params.getMarginStart(), topMargin, params.getMarginEnd(), params.bottomMargin);
        }
        holder.holder.setOnClickListener(listener);
        // Tagging the view with its holder lets the click handler reach the holder and its adapter
        // position.
        holder.holder.setTag(holder);
    }

    @Override
    public int getItemCount() {
        // The count is read from SimManager on every call rather than stored in this adapter.
        return SimManager.getInstance(context).getSimCount();
    }

    public static class SimViewHolder extends RecyclerView.ViewHolder {
        public TextView label;
        public LinearLayout holder;

        public SimViewHolder(@NonNull View itemView) {
            super(itemView);
            holder = (LinearLayout) itemView.findViewById(R.id.item_holder);
            label = itemView.findViewById(R.id.sim_text);
        }
    }
}
