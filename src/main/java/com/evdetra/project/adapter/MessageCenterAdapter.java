/*
 * Shows stored messages as swipeable rows in a load-more list and gates image loading by scroll
 * state. The constructor hooks the scroll listener onto the list. When scrolling stops, loadImage
 * passes the visible range to the SyncImageLoader and unlocks it; touching or flinging locks it
 * again. Row data live in the inherited alObjects list, which update replaces by reference and the
 * delete handler shrinks in place.
 */
package com.evdetra.project.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinatelecom.xinjiang.portal.R;
import com.zenronix.adapter.MyBaseAdapter;
import com.zenronix.core.FinalDb;
import com.zenronix.core.FinalLogger;
import com.zenronix.core.common.SyncImageLoader;
import com.zenronix.customview.LoadMoreListView;
import com.zenronix.customview.MessageVO;
import com.zenronix.customview.SlideView;
import com.evdetra.project.activity.MessageCenterActivity;

import java.util.ArrayList;

@SuppressLint({ "NewApi", "ResourceAsColor" })
public class MessageCenterAdapter extends MyBaseAdapter {
	private static final String TAG = "MessageCenterAdapter";
	private LayoutInflater inflater = null;
	private FinalDb finalDb = null;

	@SuppressWarnings("unused")
	private LoadMoreListView mListView;

	@Override
	public void setAbsListView(AbsListView absListView) {
		// Stores the view in the inherited field; the list given to the constructor is kept
		// separately in mListView.
		this.absListView = absListView;
	}

	public MessageCenterAdapter(Context context, LoadMoreListView mlistview) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		this.mListView = mlistview;
		syncImageLoader = new SyncImageLoader();
		// onScrollListener is a field initializer, so it already exists here, because field
		// initializers run before the constructor body; syncImageLoader has to be created before
		// it because the listener's callbacks call it.
		mListView.setOnScrollListener(onScrollListener);
		finalDb = FinalDb.create(mContext);
	}

	public void clear() {
		alObjects.clear();
		notifyDataSetChanged();
	}

	public void update(ArrayList<Object> array) {
		// The old list is emptied before the reference is swapped, unless it is the list passed in.
		if (alObjects != array) {
			alObjects.clear();
		}
		// From here the adapter holds the caller's list object itself, so later changes the caller
		// makes to it, and rows deleted here, are seen on both sides.
		alObjects = array;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return alObjects.size();
	}

	@Override
	public Object getItem(int position) {
		return alObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		TextView msgTitle;
		ImageView msgImportant;
		TextView msgDate;
		TextView msgContent;
		ViewGroup deleteHolder;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// This method only ever returns SlideViews, so a reused view always casts to one; the list
		// passes null when it has nothing to reuse.
		SlideView slideView = (SlideView) view;
		final ViewHolder viewHolder;
		if (slideView == null) {
			viewHolder = new ViewHolder();
			// 获取SlideView实例
			slideView = new SlideView(this.mContext);
			View layoutView = inflater.inflate(R.layout.message_item_layout,
					parent, false);
			slideView.setContentView(layoutView);
			// 初始化控件
			viewHolder.msgTitle = (TextView) slideView
					.findViewById(R.id.msg_title);
			viewHolder.msgImportant = (ImageView) slideView
					.findViewById(R.id.msg_important);
			viewHolder.msgDate = (TextView) slideView.findViewById(R.id.msg_date);
			viewHolder.msgContent = (TextView) slideView.findViewById(R.id.msg_content);
			viewHolder.deleteHolder = (ViewGroup) slideView
					.findViewById(com.zenronix.commonlibrary.R.id.holder);
			slideView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) slideView.getTag();
		}
		final MessageVO msgVO = (MessageVO) this.getItem(position);
		// The message keeps a link to the row now showing it, and shrink() runs on every bind, for
		// new and reused rows alike.
		msgVO.setSlideView(slideView);
		msgVO.getSlideView().shrink();
		// 设置控件中的值
		viewHolder.msgContent.setText(msgVO.getMsgContent());
		viewHolder.msgDate.setText(msgVO.getCreate_date());
		viewHolder.msgTitle.setText(msgVO.getMsgTitle());

		if(msgVO.isRead()) {
			viewHolder.msgImportant.setVisibility(View.GONE);
		} else {
			viewHolder.msgImportant.setVisibility(View.VISIBLE);
		}

		// 设置删除按钮监听
		viewHolder.deleteHolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An unread message is first handed to the message center screen's readMessage,
				// through its static instance, before it is deleted.
				if(!msgVO.isRead()) {
					MessageCenterActivity.messageCenterActivity.readMessage(msgVO);
				}
				// 数据库中删除
				try {
					// If the database delete throws, the catch skips the list removal, so the row
					// stays on screen.
					finalDb.deleteById(MessageVO.class, msgVO.getId());
					// 移除数据
					alObjects.remove(position);
					notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return slideView;
	}

	/**
	 * 分页加载监听
	 */
	SyncImageLoader syncImageLoader;
	SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {
		@Override
		public void onImageLoad(Integer t, Drawable drawable) {
			// t is taken as a child index of the list view, so an index with no child gives null
			// and the image is dropped.
			View view = mListView.getChildAt(t);
			if (view != null) {
				ImageView iv = (ImageView) view.findViewById(R.id.app_icon);
				iv.setImageDrawable(drawable);
			}
		}

		@Override
		public void onError(Integer t) {
			View view = mListView.getChildAt(t);
			if (view != null) {
				ImageView iv = (ImageView) view.findViewById(R.id.app_icon);
				iv.setImageResource(R.drawable.app_icon_d);
			}
		}
	};
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Touch scrolling and flinging lock the loader; only the idle state unlocks it,
			// through loadImage.
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				FinalLogger.d(TAG, "SCROLL_STATE_IDLE");
				loadImage();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				syncImageLoader.lock();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				FinalLogger.d(TAG, "SCROLL_STATE_FLING");
				syncImageLoader.lock();
				break;
			}
		}
	};

	public void loadImage() {
		int start = mListView.getFirstVisiblePosition();
		int end = mListView.getLastVisiblePosition();
		// The last visible position is clamped to the last data index, e.g. visible positions
		// 0..12 with 10 items give the range 0..9.
		if (end >= getCount()) {
			end = getCount() - 1;
		}
		syncImageLoader.setLoadLimit(start, end);
		syncImageLoader.unlock();
	}

}
