/*
 * Turns a list of conversation maps into RecyclerView rows and opens the chat screen when a row is
 * tapped. Null entries become placeholder rows, and every other entry is cast to a HashMap of
 * strings that onBindViewHolder reads to fill the avatar, name, booking status, last message and
 * times. The item holder's click handler reads the same list by adapter position and starts
 * ConversationActivity with the message and booking ids. The list must therefore keep the same map
 * at a position for as long as its row is shown.
 */
package chat;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;
import util.SessionManager;

import app.parse.AppConstants;
import com.app.mobichikitsa.ColorIds;
import com.app.mobichikitsa.ConversationActivity;
import com.app.mobichikitsa.DrawableIds;
import com.app.mobichikitsa.LayoutIds;
import com.app.mobichikitsa.MeetDocApplication;
import com.app.mobichikitsa.StringIds;
import com.app.mobichikitsa.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;

public class ConversationListAdapter extends RecyclerView.Adapter {
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    /**
     * Used for null list entries, so the list can hold slots that show the placeholder layout
     * instead of a conversation.
     */
    private static final int VIEW_TYPE_PLACEHOLDER = 2;
    /**
     * context supplies resources and localization and starts activities, while imageContext is
     * handed only to ImageLoader.
     */
    private Context context, imageContext;
    /**
     * Held by reference from the caller, so changes made there show up here. Each element is
     * either null or a HashMap whose string values are read by key during binding and clicks.
     */
    ArrayList items;
    /**
     * userType picks the header title and is sent as the "from" extra. statusText is overwritten
     * on every bind and only holds the status of the last row bound.
     */
    String userType, statusText = "";


    public ConversationListAdapter(Context context, ArrayList items, String type, Context imageContext) {
        this.userType = type;
        this.context = context;
        this.items = items;
        this.imageContext = imageContext;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only null entries get the placeholder type, so any non-null element is later cast to
        // HashMap.
        if (items.get(position) != null) {
            return VIEW_TYPE_ITEM;
        } else {
            return VIEW_TYPE_PLACEHOLDER;
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ConversationListAdapter.ItemViewHolder) {

            final ConversationListAdapter.ItemViewHolder itemViewHolder = (ConversationListAdapter.ItemViewHolder) holder;
            // Holders are recycled, so every field is reset first. Otherwise a row that throws
            // partway through binding would keep text from the conversation it showed before.
            itemViewHolder.avatarView.setImageResource(DrawableIds.defaultAvatar);
            itemViewHolder.nameView.setText("");
            itemViewHolder.bookingView.setText("");
            itemViewHolder.lastMessageView.setText("");
            itemViewHolder.bookingTimeView.setText("");
            itemViewHolder.timeView.setText("");
            itemViewHolder.unreadBadge.setVisibility(View.GONE);
            // A missing key makes equalsIgnoreCase throw NullPointerException, and a non-numeric
            // timestamp makes parseLong throw NumberFormatException. Either one is logged, and the
            // row keeps the blanks plus whatever was set before the failure.
            try {
                final HashMap hashMap = (HashMap) items.get(position);

                statusText = MeetDocApplication.localizeValue(context, (String) hashMap.get("status"), "status");

                // An empty image URL keeps the default avatar. Otherwise the image is fetched with
                // the session token, and the placeholder drawable depends on the logged-in user
                // type.
                if (((String) hashMap.get("user_image")).equalsIgnoreCase("")) {
                    itemViewHolder.avatarView.setImageResource(DrawableIds.defaultAvatar);
                } else {
                    int dummy = MeetDocApplication.getUserType(SessionManager.getUserType());
                    new ImageLoader(SessionManager.getToken(), imageContext).getPicasso()
                            .load((String) hashMap.get("user_image")).placeholder(dummy).
                            fit().centerCrop().into(itemViewHolder.avatarView);
                }
                // When the logged-in account type is "user" in any case, the other party is shown
                // with a prefix and no space, so "Name" becomes "Dr.Name".
                if(SessionManager.getUserType().equalsIgnoreCase("user")){
                    itemViewHolder.nameView.setText("Dr."+(String) hashMap.get("user_name"));
                } else  {
                    itemViewHolder.nameView.setText((String) hashMap.get("user_name"));
                }
                // Hourly bookings show the status, the start as "dd MMM hh:mm aa", a dash, then
                // the end as "hh:mm aa". Any other duration type shows only the status followed by
                // a space.
                if(((String) hashMap.get("duration_type")).equalsIgnoreCase("perhour")) {
                    itemViewHolder.bookingView.setText(statusText+" "
                            + MeetDocApplication.formatUtc(Long.parseLong((String) hashMap.get("start_date")),"dd MMM hh:mm aa")
                            + " - " + MeetDocApplication.formatUtc(Long.parseLong((String) hashMap.get("end_date")),"hh:mm aa"));
                }  else {
                    itemViewHolder.bookingView.setText(statusText+" ");
                }
                // A read flag of "0" hides the unread badge, and any other value shows it. Both
                // branches set the same colors.
                if (((String) hashMap.get("read")).equalsIgnoreCase("0")) {
                    itemViewHolder.lastMessageView.setTextColor(context.getResources().getColor(ColorIds.lastMessageText));
                    itemViewHolder.nameView.setTextColor(context.getResources().getColor(ColorIds.nameText));
                    itemViewHolder.unreadBadge.setVisibility(View.GONE);
                } else {
                    itemViewHolder.lastMessageView.setTextColor(context.getResources().getColor(ColorIds.lastMessageText));
                    itemViewHolder.nameView.setTextColor(context.getResources().getColor(ColorIds.nameText));
                    itemViewHolder.unreadBadge.setVisibility(View.VISIBLE);
                }
                // The two fixed last-message texts are checked before chat_type. An audio or gif
                // chat whose last_message is one of them therefore shows the appointment or
                // booking string.
                if (((String) hashMap.get("last_message")).equalsIgnoreCase("Appointment created")) {
                    itemViewHolder.lastMessageView.setText(context.getResources().getString(StringIds.appointmentCreated));
                } else if (((String) hashMap.get("last_message")).equalsIgnoreCase("Booking requested")) {
                    itemViewHolder.lastMessageView.setText(context.getResources().getString(StringIds.bookingRequested));
                } else if (((String) hashMap.get("chat_type")).equalsIgnoreCase("audio")) {
                    itemViewHolder.lastMessageView.setText(context.getResources().getString(StringIds.audioMessage));
                } else if (((String) hashMap.get("chat_type")).equalsIgnoreCase("gif")) {
                    itemViewHolder.lastMessageView.setText(context.getResources().getString(StringIds.gifMessage));
                } else {
                    itemViewHolder.lastMessageView.setText((String) hashMap.get("last_message"));
                }
                // The "date" value is epoch-based and formatted as "dd MMM yyyy", then the raw
                // booking_time string is appended after a space.
                String date = MeetDocApplication.formatUtc(Long.parseLong((String) hashMap.get("date")),"dd MMM yyyy")
                        +" "+(String) hashMap.get("booking_time");
                itemViewHolder.bookingTimeView.setText(date);
                final TimeAgoFormatter formatter = new TimeAgoFormatter(context);
                // chat_time and time are both parsed as longs and given to the formatter, which
                // builds the relative-time label.
                itemViewHolder.timeView.setText(formatter.format(Long.parseLong((String) hashMap.get("chat_time")),Long.parseLong((String) hashMap.get("time"))));
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Each view type inflates its own layout without attaching it to parent. An unrecognised
        // type falls through to the final return.
        if (viewType == VIEW_TYPE_HEADER) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(LayoutIds.conversationHeader, parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == VIEW_TYPE_PLACEHOLDER) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(LayoutIds.placeholderItem, parent, false);
            return new PlaceholderViewHolder(view);
        } else if (viewType == VIEW_TYPE_ITEM) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(LayoutIds.conversationItem, parent, false);
            return new ItemViewHolder(view);
        }
        return null;

    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView,unreadBadge;
        TextView nameView,timeView, bookingView, lastMessageView,bookingTimeView;
        RelativeLayout itemLayout;


        public ItemViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(ViewIds.avatarImage);
            nameView = (TextView) itemView.findViewById(ViewIds.nameText);
            timeView = (TextView) itemView.findViewById(ViewIds.timeText);
            lastMessageView = (TextView) itemView.findViewById(ViewIds.lastMessageText);
            bookingView = (TextView) itemView.findViewById(ViewIds.bookingText);
            itemLayout = (RelativeLayout) itemView.findViewById(ViewIds.itemLayout);
            unreadBadge = (ImageView) itemView.findViewById(ViewIds.unreadBadge);
            bookingTimeView = (TextView) itemView.findViewById(ViewIds.bookingTimeText);

            // The listener is set once per holder, and the list entry is looked up at click time,
            // so a recycled holder opens whichever conversation it currently shows.
            itemLayout.setOnClickListener(this::openConversation);
        }
        private void openConversation(View v) {
            // The row is disabled before the position check, so a quick second tap cannot start a
            // second activity even when the click then returns early.
            MeetDocApplication.disableViewTemporarily(itemLayout);
            // NO_POSITION occurs while the row is being removed or re-laid out, and indexing items
            // with it would throw.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            final HashMap map = (HashMap) items.get(getAdapterPosition());
            Intent i = new Intent(context, ConversationActivity.class);
            i.putExtra("id", (String) map.get("message_id"));
            i.putExtra("from", userType);
            String date = MeetDocApplication.formatUtc(Long.parseLong((String) map.get("booking_date")),"dd MMM yyyy");
            String time = (String) map.get("booking_time");
            // Produces a string of the form " <date label>: dd MMM yyyy - <time label>:
            // booking_time", built from booking_date rather than the "date" key used in binding.
            String sts = " "+context.getResources().getString(StringIds.bookingDateLabel)+": "+date+" - "
                    +context.getResources().getString(StringIds.bookingTimeLabel)+": "+time;
            i.putExtra("StringBookedDateTime", sts);
            i.putExtra("booking_id", (String) map.get("booking_id"));
            // If ConversationActivity is already in the task, the activities above it are cleared
            // rather than another copy being stacked on top.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(ViewIds.titleText);

            // The title is set once at creation from userType, using a case-sensitive comparison.
            if(userType.equals(AppConstants.primaryType)) {
                titleView.setText(context.getString(StringIds.primaryTypeTitle));
            } else {
                titleView.setText(context.getString(StringIds.defaultTitle));
            }
        }
    }
    /**
     * Has no views to fill, which is why onBindViewHolder does nothing for it.
     */
    public class PlaceholderViewHolder extends RecyclerView.ViewHolder {

        public PlaceholderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
