/*
 * Shows the conversation list as swipe-to-delete rows and supports a search by name. Two lists are
 * kept: conversationList is the list handed to the ArrayAdapter base and is what the rows show,
 * and copyConversationList is a snapshot of the full set. Every ordinary notifyDataSetChanged
 * copies the shown list into the snapshot. Filter publishes and row deletes raise notiyfyByFilter
 * so that a search subset never overwrites the snapshot. The filter searches the snapshot and
 * rewrites the shown list in place, and onSlide closes the previously opened row when another row
 * slides.
 */
package com.zenronix.easeim.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenronix.easeim.R;
import com.zenronix.easeim.db.ImDbManager;
import com.zenronix.easeim.emoji.EmojiUtil;
import com.zenronix.easeim.model.ImConversationModel;
import com.zenronix.easeim.view.ImSlideView;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.utils.StringUtils;

/**
 * 适配器
 *
 */
public class ImConversationListAdapter extends ArrayAdapter<ImConversationModel> implements ImSlideView.OnSlideListener {
    private static final String TAG = "ChatAllHistoryAdapter";
    /**
     * This is the caller's objects list, also held by the ArrayAdapter base. Rows, getCount and
     * getItem read it, and update, delete and the filter change it in place.
     */
    private List<ImConversationModel> conversationList;
    /**
     * Holds the full set of conversations whatever the search is. getFilter hands this same list
     * object to MyFilter, so later refills here are seen by the search.
     */
    private List<ImConversationModel> copyConversationList;
    /**
     * True while a notify must not refresh the snapshot from the shown list. It is raised only
     * around filter publishes and deletes.
     */
    private boolean notiyfyByFilter;

    /**
     * Style values from the setters below, applied to each row as it binds.
     */
    protected int primaryColor;
    protected int secondaryColor;
    protected int timeColor;
    protected int primarySize;
    protected int secondarySize;
    protected float timeSize;

    private MyFilter myFilter;
    private Context mContext;
    /**
     * The row last reported as slid open. onSlide shrinks it when a different row slides.
     */
    private ImSlideView mLastSlideViewWithStatusOn;

    public ImConversationListAdapter(Context context, int textViewResourceId,
                                     List<ImConversationModel> objects) {
        super(context, textViewResourceId, objects);
        this.mContext = context;
        conversationList = objects;
        // The snapshot starts as a separate copy, so later changes to the shown list reach it only
        // through notifyDataSetChanged.
        copyConversationList = new ArrayList<ImConversationModel>();
        copyConversationList.addAll(objects);
    }

    /**
     * Shows the given conversations: the snapshot takes them first, so objects may also be the
     * shown list itself, then the shown list is refilled from it.
     */
    public void update(List<ImConversationModel> objects) {
        copyConversationList.clear();
        copyConversationList.addAll(objects);
        conversationList.clear();
        conversationList.addAll(copyConversationList);
        notifyDataSetChanged();
    }

    @Override public int getCount() {
        return conversationList.size();
    }

    @Override
    public ImConversationModel getItem(int position) {
        // A position at or past the end gives null instead of throwing.
        return position < conversationList.size() ? conversationList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are ImSlideView instances because this method only returns those. A new
        // row wraps the inflated layout as its content.
        ImSlideView imSlideView = (ImSlideView) convertView;
        if (imSlideView == null) {
            imSlideView = new ImSlideView(mContext);
            View itemView = LayoutInflater.from(getContext()).inflate(
                    R.layout.im_row_chat_history, parent, false);
            imSlideView.setContentView(itemView);
        }

        // Child views are looked up once per row and kept in its tag. The slide listener and the
        // background are set only at that point.
        ViewHolder holder = (ViewHolder) imSlideView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.name = (TextView) imSlideView.findViewById(R.id.name);
            holder.unreadLabel = (TextView) imSlideView
                    .findViewById(R.id.unread_msg_number);
            holder.message = (TextView) imSlideView.findViewById(R.id.message);
            holder.time = (TextView) imSlideView.findViewById(R.id.time);
            holder.avatar = (ImageView) imSlideView.findViewById(R.id.avatar);
            holder.msgState = imSlideView.findViewById(R.id.msg_state);
            holder.list_itease_layout = (RelativeLayout) imSlideView.findViewById(R.id.list_itease_layout);
            holder.motioned = (TextView) imSlideView.findViewById(R.id.mentioned);
            holder.deleteHolder = (ViewGroup) imSlideView
                    .findViewById(R.id.holder);
            holder.list_itease_layout.setBackgroundResource(R.drawable.ease_mm_listitem);
            imSlideView.setOnSlideListener(this);
            imSlideView.setTag(holder);
        }

        final ImConversationModel conversation = getItem(position);
        // Attaches this row to the model and shrinks it, so a recycled row that was slid open for
        // another conversation appears closed.
        conversation.setSlideView(imSlideView);
        conversation.getSlideView().shrink();
        holder.name.setText(conversation.getConversationName());

        // Picks the preview by the latest message type. Text goes through EmojiUtil to show emoji,
        // and other types show a fixed label. For empty text or an unlisted type the TextView
        // keeps what it showed before.
        switch (conversation.getConversationLatestMsgType()) {
            case SYSTEM_INFO:
                holder.message.setText("[系统消息]");
                break;
            case TXT:
                if (!TextUtils.isEmpty(conversation.getConversationLatestMsgContent())) {
                    holder.message.setText(EmojiUtil
                            .getSmiledText(
                                    getContext(),
                                    (conversation.getConversationLatestMsgContent())));
                }
                break;
            case IMAGE:
                holder.message.setText("[图片]");
                break;
            case VOICE:
                holder.message.setText("[语音]");
                break;
            case FILE:
                holder.message.setText("[文件]");
                break;
            default:
                break;
        }
        holder.time.setText(StringUtils.friendlyTime(conversation.getConversationLatestMsgTime()));
        // INVISIBLE hides the badge but keeps its space in the layout.
        if (conversation.getConversationUnReadCount() > 0) {
            holder.unreadLabel.setText(String.valueOf(conversation
                    .getConversationUnReadCount()));
            holder.unreadLabel.setVisibility(View.VISIBLE);
        } else {
            holder.unreadLabel.setVisibility(View.INVISIBLE);
        }

        holder.name.setTextColor(primaryColor);
        holder.message.setTextColor(secondaryColor);
        holder.time.setTextColor(timeColor);
        // A size of 0 leaves the layout's size unchanged. Nonzero sizes are in pixels.
        if (primarySize != 0)
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, primarySize);
        if (secondarySize != 0)
            holder.message.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondarySize);
        if (timeSize != 0)
            holder.time.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeSize);

        // A new listener is set on every bind, so it captures this bind's position and
        // conversation.
        holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by the position captured at bind time, so the list must not change
                // between binding and the click. The snapshot loses the same conversation and is
                // not refilled from the shown list, which may be a search's subset.
                conversationList.remove(position);
                copyConversationList.remove(conversation);
                ImDbManager.deleteConversationById(conversation.getConversationToId());
                // The flag stops the override from copying the shown list, which may be a search
                // subset, over the snapshot.
                notiyfyByFilter = true;
                notifyDataSetChanged();
                notiyfyByFilter = false;

            }

        });

        return imSlideView;
    }

    @Override
    public Filter getFilter() {
        // The filter is created once over the unfiltered snapshot; it rewrites conversationList.
        if (myFilter == null) {
            myFilter = new MyFilter(copyConversationList);
        }
        return myFilter;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        // Skipped during a filter publish or a delete so the snapshot keeps the full list instead
        // of the filtered subset.
        if (!notiyfyByFilter) {
            // Plain notifies, such as the one from update, make the snapshot equal to what is
            // shown.
            copyConversationList.clear();
            copyConversationList.addAll(conversationList);
            notiyfyByFilter = false;
        }
    }

    /**
     * Created once by getFilter. Its mOriginalList is the same object as copyConversationList.
     */
    protected class MyFilter extends Filter {
        List<ImConversationModel> mOriginalList = null;

        public MyFilter(List<ImConversationModel> myList) {
            this.mOriginalList = myList;
        }

        @Override
        protected synchronized FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            if (mOriginalList == null) {
                mOriginalList = new ArrayList<ImConversationModel>();
            }
            Log.d(TAG, "contacts original size: " + mOriginalList.size());
            Log.d(TAG, "contacts copy size: " + copyConversationList.size());

            // An empty query returns the snapshot itself, so publishing the result brings back
            // every conversation.
            if (prefix == null || prefix.length() == 0) {
                results.values = copyConversationList;
                results.count = copyConversationList.size();
            } else {
                String prefixString = prefix.toString();
                final int count = mOriginalList.size();
                final ArrayList<ImConversationModel> newValues = new ArrayList<ImConversationModel>();

                for (int i = 0; i < count; i++) {
                    final ImConversationModel user = mOriginalList
                            .get(i);
                    // This is a substring match, not a prefix match: the trimmed query may appear
                    // anywhere in the name and case must match. For example, " li " becomes "li",
                    // which matches "chatlist" but not "LIST".
                    if (user.getConversationName().indexOf(prefixString.trim()) != -1) {
                        newValues.add(user);
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }
            Log.d(TAG, "contacts filter results size: " + results.count);
            return results;
        }

        @Override
        protected synchronized void publishResults(CharSequence constraint,
                                                   FilterResults results) {
            // Clears and refills the shown list in place; searches look in the snapshot
            // (mOriginalList), so each search sees every conversation.
            conversationList.clear();
            conversationList.addAll((List<ImConversationModel>) results.values);
            Log.d(TAG, "publish contacts filter results size: " + results.count);
            // When there are matches, the base is notified under the flag. With no matches,
            // notifyDataSetInvalidated is used, and it does not pass through the overridden
            // notifyDataSetChanged, so the snapshot stays intact in both cases.
            if (results.count > 0) {
                notiyfyByFilter = true;
                notifyDataSetChanged();
                notiyfyByFilter = false;
            } else {
                notifyDataSetInvalidated();
            }

        }

    }

    @Override
    public void onSlide(View view, int status) {
        // A slide event from any other row closes the previously opened row, and then a row that
        // reports it is open is recorded.
        if (mLastSlideViewWithStatusOn != null
                && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
        }

        // 已滑开
        if (status == ImSlideView.SLIDE_STATUS_ON) {
            mLastSlideViewWithStatusOn = (ImSlideView) view;
        }
    }

    /**
     * Child views of one row, found once and kept as the row's tag.
     */
    private static class ViewHolder {
        TextView name;
        TextView unreadLabel;
        TextView message;
        TextView time;
        TextView motioned;
        ImageView avatar;
        View msgState;
        RelativeLayout list_itease_layout;
        ViewGroup deleteHolder;
    }

    /**
     * The setters only store values, and rows pick them up on their next bind.
     */
    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
    }

    public void setSecondaryColor(int secondaryColor) {
        this.secondaryColor = secondaryColor;
    }

    public void setTimeColor(int timeColor) {
        this.timeColor = timeColor;
    }

    public void setPrimarySize(int primarySize) {
        this.primarySize = primarySize;
    }

    public void setSecondarySize(int secondarySize) {
        this.secondarySize = secondarySize;
    }

    public void setTimeSize(float timeSize) {
        this.timeSize = timeSize;
    }

}
