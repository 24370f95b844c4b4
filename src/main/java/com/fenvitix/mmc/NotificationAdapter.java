/*
 * Shows a list of NotificationItem entries in a RecyclerView, one row_notification_listview row
 * per item with its date and message. The caller's list is stored as given, not copied, and each
 * bind reads it by position.
 */
package com.fenvitix.mmc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

    private List<NotificationItem> items;

    public NotificationAdapter(Context context, List<NotificationItem> items) {
        this.items = items;
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_notification_listview, parent, false);

        return new NotificationViewHolder(itemView);
    }

    /**
     * Fills a recycled row's two text views from the item at this position; both are set on every
     * bind, so no text from a previous item remains.
     */
    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        holder.dateText.setText(items.get(position).getDate());
        holder.messageText.setText(items.get(position).getMessage());

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Caches the two TextViews once per inflated row, so binding needs no further view lookups.
     */
    static class NotificationViewHolder extends RecyclerView.ViewHolder {

        TextView dateText, messageText;

        NotificationViewHolder(View view) {
            super(view);

            dateText = view.findViewById(R.id.dateTV);
            messageText = view.findViewById(R.id.msgTV);
        }
    }
}
