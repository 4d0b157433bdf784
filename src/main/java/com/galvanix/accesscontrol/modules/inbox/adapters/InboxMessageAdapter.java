package com.galvanix.accesscontrol.modules.inbox.adapters;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.inbox.lib.OnMessageDeleted;
import com.galvanix.accesscontrol.modules.inbox.utils.InboxHelper;
import com.galvanix.accesscontrol.modules.inbox.utils.OnInboxMessageSelectListener;
import com.galvanix.accesscontrol.modules.inbox.utils.OnMessageClickListener;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.InboxMessage;
import com.galvanix.openitemsdk.utils.Crashlytics;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Adapter to manage and display {@link InboxMessage} in {@link androidx.recyclerview.widget.RecyclerView}.
 * <p>
 * Extends the {@link RealmRecyclerViewAdapter} adapter.
 */
public class InboxMessageAdapter extends RealmRecyclerViewAdapter<InboxMessage, InboxMessageAdapter.ViewHolder> {

    protected static final String TAG = "InboxMessageAdapter";

    private static final String FIELD_MESSAGE_GUID = "messageGuid";

    private OnMessageClickListener onClickListener;
    private OnInboxMessageSelectListener onInboxMessageSelectListener;
    private HashSet<String> selected = new HashSet<>();

    /**
     * Constructor.
     * @param messages
     */
    public InboxMessageAdapter(OrderedRealmCollection<InboxMessage> messages) {
        // Passing true lets RealmRecyclerViewAdapter listen to the collection and refresh the list
        // by itself whenever the underlying Realm data changes.
        super(messages, true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inbox_item, parent, false);
            return new ViewHolder(itemView);
        }catch (OutOfMemoryError outOfMemoryError) {
            //Log
            Crashlytics.getInstance().log(Log.ERROR, TAG, "Could not inflate view.");
            Crashlytics.getInstance().recordException(outOfMemoryError);
            // A collection is requested before the single retry. If the retry also fails, a blank
            // View is used so the list still gets a holder.
            System.gc();

            //Try again.
            try {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inbox_item, parent, false);
                return new ViewHolder(itemView);
            }catch (OutOfMemoryError outOfMemoryError2) {
                //Log
                Crashlytics.getInstance().log(Log.ERROR, TAG, "Could not inflate view a second time.");
                Crashlytics.getInstance().recordException(outOfMemoryError2);

                //Return the blank view.
               return new ViewHolder(new View(parent.getContext()));
            }
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        //Attempt to retrieve the item in this postion.
        final InboxMessage item = getItem(position);

        // getItem can return null, and such a row keeps whatever it showed before. So does a blank
        // row from onCreateViewHolder, which has none of the row's views.
        if(item == null || holder.message == null)
            return;

        try {

            // Selection is keyed by message guid, so it stays with its message when rows move.
            if(selected.contains(item.getMessageGuid())) {
                holder.message.setSelected(true);
            }else {
                holder.message.setSelected(false);
            }

            //Format Date
            holder.tvDate.setText(InboxHelper.dateFriendly(item.getCreationDate()));

            //Load Holder Body and Subject
            holder.tvBody.setText(item.realmGet$body());
            holder.tvSubject.setText(item.getSubject());

            //Display message subject only if available and is not of type Access Control Events such as "Door Opened".
            if (StringHelper.isNullOrEmpty(item.getSubject()) ||
                    item.realmGet$messageType().equalsIgnoreCase("Enter") ||
                    item.realmGet$messageType().equalsIgnoreCase("Exit")) {
                holder.tvSubject.setVisibility(View.GONE);
            } else {
                holder.tvSubject.setVisibility(View.VISIBLE);
            }

            //If unread, display ui variant these changes in the list.
            if (item.realmGet$isRead()) {
                holder.ivUnread.setVisibility(View.INVISIBLE);
                holder.tvSubject.setTypeface(null, Typeface.NORMAL);
                holder.tvBody.setTypeface(null, Typeface.NORMAL);
            } else {
                holder.ivUnread.setVisibility(View.VISIBLE);
                holder.tvSubject.setTypeface(null, Typeface.BOLD);
                holder.tvBody.setTypeface(null, Typeface.BOLD);
            }

            //If subject layout is gone, increase the lines of the body of the text message.
            if (StringHelper.isNullOrEmpty(item.getSubject()) || holder.tvSubject.getVisibility() == View.GONE) {
                holder.tvBody.setMaxLines(4);
            } else {
                holder.tvBody.setMaxLines(2);
            }

            holder.tvBody.setEllipsize(TextUtils.TruncateAt.END);

            //Load Holder Images
            //Default Icon
            int loadIcon = R.drawable.mail;

            //Default Icon set to the profile placeholder if this is a door event.
            if(item.realmGet$messageType().equalsIgnoreCase("Enter") ||
                    item.realmGet$messageType().equalsIgnoreCase("Exit")){
                //Set Default Icon
                loadIcon = R.drawable.missing_profile_portrait;
            }

            //If the thumbnail File is not empty, load it in the ImageView.
            if (!item.realmGet$thumbnail().isEmpty()) {
                Log.d("SUPPORT", item.realmGet$thumbnail());
                Glide.with(holder.ivIcon.getContext())
                        .load(item.realmGet$thumbnail())
                        .placeholder(loadIcon)
                        .into(holder.ivIcon);
            } else {
                //Load Default Icon here if the thumbnail file is empty or not set.
                Glide.with(holder.ivIcon.getContext())
                        .load(loadIcon)
                        .into(holder.ivIcon);
            }

                /*
                 * If this message is of person entering ...
                 */
            if (item.realmGet$messageType().equalsIgnoreCase("Enter")) {
                //Load the entered Icon image for this message.
                Glide.with(holder.ivIconSmall.getContext())
                        .load(R.drawable.enter_green)
                        .into(holder.ivIconSmall);

                //Set the visibility for the entry icon.
                holder.ivIconSmall.setVisibility(View.VISIBLE);

                 /*
                 * If this message is of person leaving ...
                 */
            } else if (item.realmGet$messageType().equalsIgnoreCase("Exit")) {
                //Load the exited Icon image for this message.
                Glide.with(holder.ivIconSmall.getContext())
                        .load(R.drawable.exit_red)
                        .into(holder.ivIconSmall);

                //Set the visibility for the exit icon.
                holder.ivIconSmall.setVisibility(View.VISIBLE);
            } else if (!item.realmGet$fileURL().isEmpty() && !item.realmGet$fileURL().equals("null")) {
                //Download the paper clip icon and show this icon only if the message contains an attachment.
                Glide.with(holder.ivIconSmall.getContext())
                        .load(R.drawable.paperclip)
                        .into(holder.ivIconSmall);

                //Set the visibility for the paper clip icon.
                holder.ivIconSmall.setVisibility(View.VISIBLE);
            } else {
                //Load Nothing because there is no icon to load and this is not an enter or exit message.
                holder.ivIconSmall.setImageResource(android.R.color.transparent);

                //Hide View of this Icon
                holder.ivIconSmall.setVisibility(View.INVISIBLE);
            }

            // The listener keeps the position and item from this bind. Tapping an unselected row
            // drops the whole selection and opens the message. Tapping a selected row only
            // deselects that row.
            holder.message.setOnClickListener((view) -> {
                if (!selected.contains(item.getMessageGuid())) {
                    holder.message.setSelected(true);
                    clearSelection();
                    if (onClickListener != null) {
                        onClickListener.OnClick(view, item);
                    }
                } else {
                    selected.remove(item.getMessageGuid());

                    if (onInboxMessageSelectListener != null)
                        onInboxMessageSelectListener.onItemDeselect(item, position);
                }
                notifyDataSetChanged();
            });

            // A long press adds this row to the selection without touching the others, which is
            // how several rows get selected. Returning true consumes the event so the click
            // listener does not also fire.
            holder.message.setOnLongClickListener((view) -> {
                if (!selected.contains(item.getMessageGuid())) {
                    holder.message.setSelected(true);
                    selected.add(item.getMessageGuid());

                    if (onInboxMessageSelectListener != null)
                        onInboxMessageSelectListener.OnItemSelect(item, position);

                    notifyDataSetChanged();
                }
                return true;
            });
        }catch (OutOfMemoryError outOfMemoryError) {
            //Log
            Crashlytics.getInstance().log(Log.ERROR, TAG, "Could not bind viewholder.");
            // Only OutOfMemoryError is caught here. The row then keeps whatever it showed from its
            // previous bind.
            Crashlytics.getInstance().recordException(outOfMemoryError);
            System.gc();
        }
    }

    /**
     * Sets Inbox message select listener.
     * @param onInboxMessageSelectListener
     */
    public void addOnInboxMessageSelectListener(OnInboxMessageSelectListener onInboxMessageSelectListener) {
        this.onInboxMessageSelectListener = onInboxMessageSelectListener;
    }

    /**
     * Sets on click listener
     * @param onClick
     */
    public void addOnClickListener(OnMessageClickListener onClick) {
        this.onClickListener = onClick;
    }

    /**
     * Returns an array list of all the selected items.
     * @return
     */
    public ArrayList<InboxMessage> getMessageSelection() {
        ArrayList<InboxMessage> messages = new ArrayList<>();

        // The rows are read in order, so the list follows the order of the rows.
        for(int i=0; i < getItemCount(); i++) {
            if(selected.contains(getItem(i).getMessageGuid())) {
                messages.add(getItem(i));
            }
        }

        return messages;
    }

    /**
     * Clears all selections made in the recycler view.
     */
    public void clearSelection() {
        // Entries are reset only when a select listener is set. Without one, they survive and only
        // the refresh below runs.
        if(onInboxMessageSelectListener != null) {
            for(int position=0; position < getItemCount(); position++) {
                if(selected.remove(getItem(position).getMessageGuid())) {
                    onInboxMessageSelectListener.onItemDeselect(getItem(position), position);
                }
            }

            // Selected messages that are no longer shown, such as ones just deleted, have no row.
            if(!selected.isEmpty()) {
                selected.clear();
                onInboxMessageSelectListener.onItemDeselect(null, RecyclerView.NO_POSITION);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Deletes all selections of messages. And provides the packed inbox messages to
     * the delete callback.
     * @param callback
     */
    public void delete(OnDeleteCallback callback) {
        // The callback reads the selection before it is cleared.
        callback.onDelete(getMessageSelection());
        clearSelection();
        // Clearing leaves the entries of rows no longer shown, and a fresh set drops them as well.
        selected = new HashSet<>();
    }

    /**
     * Deletes a single message and provides a packed inbox message list to
     * the delete callback.
     * @param position
     * @param callback
     */
    public void delete(int position, OnDeleteCallback callback) {
        ArrayList<InboxMessage> messages = new ArrayList<>();
        // Only the message at position is passed on, but the whole selection is cleared
        // afterwards.
        messages.add(getItem(position));
        callback.onDelete(messages);
        clearSelection();
        selected = new HashSet<>();
    }

    /**
     * Marks all messages for deletion.
     * @param callback
     */
    public void markAllAsDeleted(OnMessageDeleted callback) {
        callback.onDelete();
        clearSelection();
    }

    /**
     * Marks all selections of messages as read.
     * @param callback
     */
    public void markAsRead(OnMarkAsReadCallback callback) {
        // The callback receives the selection before it is cleared.
        callback.onRead(getMessageSelection());
        clearSelection();
     }

    /**
     * Marks all messages as read.
     * @param callback
     */
    public void markAllAsRead(OnMarkAllAsReadCallback callback) {
        callback.onRead();
        clearSelection();
    }

    /**
     * Caches the child views of one inbox row so binding does not look them up again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvSubject;
        TextView tvBody;
        TextView tvDate;
        ImageView ivUnread;
        ImageView ivIcon;
        ImageView ivIconSmall;
        ImageView ivDelete;
        RelativeLayout message;

        ViewHolder(View itemView) {
            super(itemView);

            try {
                //Retrieve element references from XML file.
                tvSubject = itemView.findViewById(R.id.tv_subject);
                tvBody = itemView.findViewById(R.id.tv_body);
                tvDate = itemView.findViewById(R.id.tv_date);
                ivUnread = itemView.findViewById(R.id.iv_unread);
                ivIcon = itemView.findViewById(R.id.iv_icon);
                ivIconSmall = itemView.findViewById(R.id.iv_icon_small);
                ivDelete = itemView.findViewById(R.id.iv_delete);
                // findViewById returns null for ids the view lacks, so a holder built on the blank
                // view from onCreateViewHolder has all fields null.
                message = itemView.findViewById(R.id.inbox_message);
            } catch (Exception e) {
                Log.e(TAG, "Could not attach view from viewholder.", e);
            }
        }
    }

    //<editor-fold> Inbox Message Adapter Callbacks.

    public interface OnMarkAllAsReadCallback {
        void onRead();
    }

    public interface OnMarkAllAsDeletedCallback {
        void onDelete();
    }

    public interface OnMarkAsReadCallback {
        void onRead(ArrayList<InboxMessage> messages);
    }

    public interface OnDeleteCallback {
        void onDelete(ArrayList<InboxMessage> messages);
    }

    //</editor-fold>
}
