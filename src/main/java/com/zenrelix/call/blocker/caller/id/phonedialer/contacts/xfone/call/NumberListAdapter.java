/*
 * Lists number strings, each shown wrapped in quotes, and marks the one equal to selectedNumber
 * with a highlight colour and a check icon. Every row's click goes to the InCallScreenActivity,
 * with the row's holder stored as the view's tag. setSelectedNumber changes the selection and
 * redraws all rows 100 ms later.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.call;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;

import java.util.List;

import logging.Logger;
import androidx.core.content.ContextCompat;

public class NumberListAdapter extends RecyclerView.Adapter<NumberListAdapter.ItemViewHolder> {
    public final List<String> numbers;
    public final Context context;
    public final InCallScreenActivity activity;
    /**
     * Starts empty, so no row is selected unless a listed number is itself empty. Rows are
     * compared with equals, so duplicate numbers all highlight together.
     */
    public String selectedNumber = "";


    public NumberListAdapter(Context context, List<String> numbers, InCallScreenActivity callSMSActivity) {
        this.context = context;
        this.numbers = numbers;
        this.activity = callSMSActivity;
    }

    @Override
    public NumberListAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.default_messages_list_item, parent, false);
        return new NumberListAdapter.ItemViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(NumberListAdapter.ItemViewHolder holder, int position) {
        String number = numbers.get(position);

        holder.messageText.setText("\"" + number + "\"");
        holder.itemHolder.setOnClickListener(activity);
        holder.itemHolder.setTag(holder);
        bindItemSelection(holder, number, position);
    }


    /**
     * An unchanged value triggers no redraw. A new Handler is created on each call, so the calling
     * thread must have a Looper, and any exception is logged instead of thrown.
     */
    public void setSelectedNumber(String number) {

     try {
         if (!selectedNumber.equals(number)) {
             selectedNumber = number;
             Handler handler = new Handler();
             handler.postDelayed(createNotifyRunnable(), 100);
         }
     } catch (Exception e) {
        Logger.logException(e);
     }
    }

    /**
     * Unselected rows alternate backgrounds by position. Positions 0, 2, and so on get
     * call_themes_contacts_select_odd_item_bg, and odd positions get selectable_item_bg. An
     * exception is logged and can leave the row only partly styled.
     */
    public final void bindItemSelection(NumberListAdapter.ItemViewHolder holder, String number, int position) {
        try {
            if (selectedNumber.equals(number)) {
                holder.itemHolder.setBackgroundColor(ContextCompat.getColor(context, R.color.recordings_wheel_bg));
                holder.messageText.setTextColor(ContextCompat.getColor(context, R.color.call_history_blue));
                holder.checkedIcon.setVisibility(View.VISIBLE);
            } else {
                if (position % 2 == 0) {
                    holder.itemHolder.setBackground(ContextCompat.getDrawable(context, R.drawable.call_themes_contacts_select_odd_item_bg));
                } else {
                    holder.itemHolder.setBackground(ContextCompat.getDrawable(context, R.drawable.selectable_item_bg));
                }
                holder.messageText.setTextColor(ContextCompat.getColor(context, R.color.default_messages_list_item_text));
                holder.checkedIcon.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public String getSelectedNumber() {
        return selectedNumber;
    }

    /**
     * notifyDataSetChanged rebinds every row, so both the old and the new selection are restyled.
     */
    public final Runnable createNotifyRunnable() {
        return this::notifyDataSetChanged;
    }

    @Override
    public int getItemCount() {
        return numbers.size();
    }

    /**
     * Holds the row container, the text and the check icon looked up once from the item layout.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemHolder;
        public TextView messageText;
        public FrameLayout checkedIcon;

        public ItemViewHolder(View itemView) {
            super(itemView);
            itemHolder = itemView.findViewById(R.id.item_holder);
            messageText = itemView.findViewById(R.id.message);
            checkedIcon = itemView.findViewById(R.id.checked);
        }
    }

}
