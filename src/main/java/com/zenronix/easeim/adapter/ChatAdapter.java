/*
 * Adapts a list of chat messages to a ListView using two row layouts: right for messages the user
 * sent, left for received ones. getItemViewType picks the layout, so recycled rows always match
 * their side. getView builds or reuses a ViewHolder, swaps each in-progress message for its latest
 * database copy, then calls fillHolder. fillHolder resets the row's visibility and fills it by
 * message type: system info, text with emoji, a voice bubble sized by duration, image, or file. A
 * date header appears on the first row and wherever at least five minutes separate a row from the
 * one before it.
 */
package com.zenronix.easeim.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenronix.easeim.R;
import com.zenronix.easeim.db.ImDbManager;
import com.zenronix.easeim.emoji.EmojiUtil;
import com.zenronix.easeim.entity.ImEnums;
import com.zenronix.easeim.entity.ImMessage;
import com.zenronix.easeim.listener.OnChatItemClickListener;
import com.zenronix.easeim.util.FileUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.StringUtils;

/**
 *
 * 类说明  消息显示的adapter
 */
public class ChatAdapter extends BaseAdapter {
	/**
	 * Never null, because a null list passed in becomes an empty one. Writes made in getView go
	 * into the caller's list.
	 */
	private List<ImMessage> datas = null;
	private final Context cxt;
	private KJBitmap kjb;
	/**
	 * Stays null, leaving the default typeface, when Build.MANUFACTURER is "smartisan" or the
	 * asset fails to load.
	 */
	private Typeface emojitf;
	private OnChatItemClickListener listener;

	public ChatAdapter(Context cxt, List<ImMessage> datas, OnChatItemClickListener listener) {
		super();
		this.cxt = cxt;
		this.datas = (datas == null ? new ArrayList<ImMessage>(0) : datas);
		this.kjb = new KJBitmap();
		this.listener=listener;
        if (!"smartisan".equals(Build.MANUFACTURER)) {
            try {
                emojitf = Typeface.createFromAsset(cxt.getAssets(),
                        "fonts/emoji.ttf");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}

	public void refresh(List<ImMessage> datas) {
		this.datas = (datas == null ? new ArrayList<ImMessage>(0) : datas);
		notifyDataSetChanged();
	}

	/**
	 * Refills the row only when itemIndex is on screen. The child index is counted from the first
	 * visible position: if the first visible row is 10 and itemIndex is 12, the child is 2. The
	 * datas list is not changed.
	 */
	public void refreshSingleItem(ListView listView,ImMessage imMessage,int itemIndex){
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int lastVisiblePosition = listView.getLastVisiblePosition();
		if(itemIndex-firstVisiblePosition>=0&&lastVisiblePosition-itemIndex>=0){
			View view = listView.getChildAt(itemIndex - firstVisiblePosition);
			ViewHolder holder=(ViewHolder) view.getTag();
			fillHolder(holder,itemIndex,imMessage);
		}
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Must match the count of 2 in getViewTypeCount and the layout choice in getView; otherwise a
	 * recycled row could come from the wrong side.
	 */
	@Override
	public int getItemViewType(int position) {
		return (datas.get(position).isMsgSender() ? 1 : 0);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		ImMessage data = datas.get(position);
		ViewHolder holder;
		if (v == null) {
			holder = new ViewHolder();

            if(data.isMsgSender()){
                v = View.inflate(cxt, R.layout.chat_item_list_right, null);
            }else{
                v = View.inflate(cxt, R.layout.chat_item_list_left, null);
            }

			holder.layout_chat_item = (LinearLayout) v
					.findViewById(R.id.chat_item_rl);
			holder.tv_info=(TextView)v.findViewById(R.id.chat_item_info);
			holder.layout_content = (RelativeLayout) v
					.findViewById(R.id.chat_item_layout_content);
			holder.tv_user_name = (TextView) v
					.findViewById(R.id.chat_user_name);
			holder.img_avatar = (ImageView) v
					.findViewById(R.id.chat_item_avatar);
			holder.img_chatimage = (ImageView) v
					.findViewById(R.id.chat_item_content_image);
			holder.img_sendfail = (ImageView) v.findViewById(R.id.chat_item_fail);
			holder.progress = (ProgressBar) v.findViewById(R.id.chat_item_progress);
			holder.tv_chatcontent = (TextView) v
					.findViewById(R.id.chat_item_content_text);
			holder.tv_date = (TextView) v.findViewById(R.id.chat_item_date);
			holder.llChatVoice = (LinearLayout) v.findViewById(R.id.ll_chat_voice);
			holder.tvDuration = (TextView) v.findViewById(R.id.tv_duration);

			holder.layout_file = (RelativeLayout) v.findViewById(R.id.chat_item_content_file);
			holder.tv_filename=(TextView)v.findViewById(R.id.chat_item_content_file_name);
			holder.tv_filesize=(TextView)v.findViewById(R.id.chat_item_content_file_size);
			holder.img_fileicon=(ImageView)v.findViewById(R.id.chat_item_content_file_icon);
			holder.viewAnim =v.findViewById(R.id.id_recorder_anim);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		//获取数据库中消息数据，替换掉adapterList的对应数据，让onstatus随时刷新进度
		if(data.getMsgStatus()==ImEnums.Status.INPROGRESS){
			//获取数据库中的数据
			ImMessage imMessage=ImDbManager.getMsgById(data.getMsgId());
			// A null result means the message is not in the database, and the list entry is kept.
			// Storing the copy in datas lets later binds and date checks see the stored status.
			if(imMessage!=null){
				data=imMessage;
				datas.set(position,imMessage);
			}
		}

		fillHolder(holder,position,data);

		return v;
	}

	/**
	 * Hides every part a recycled row may have shown for another message type, so nothing stale
	 * remains; fillHolder then turns on only what the current type needs.
	 */
	private void dealHolder(ViewHolder holder) {

		holder.layout_chat_item.setVisibility(View.VISIBLE);
        holder.llChatVoice.setVisibility(View.GONE);
        holder.img_chatimage.setVisibility(View.GONE);
        holder.layout_file.setVisibility(View.GONE);

		holder.layout_content.setVisibility(View.VISIBLE);
        holder.tv_chatcontent.setVisibility(View.GONE);
		holder.img_sendfail.setVisibility(View.GONE);
		holder.tv_info.setVisibility(View.GONE);
	}

	private void fillHolder(final ViewHolder holder, final int position, final ImMessage data) {

		dealHolder(holder);

		// The first row always shows its date; later rows show a date only if compareDate returns
		// true against the row before.
		if (position == 0) {
			holder.tv_date.setText(StringUtils.friendlyTime(data.getMsgTime()));
			holder.tv_date.setVisibility(View.VISIBLE);
		} else if (position > 0) {
			if (compareDate(datas.get(position - 1).getMsgTime(), data.getMsgTime())) {
				holder.tv_date.setText(StringUtils.friendlyTime(data.getMsgTime()));
				holder.tv_date.setVisibility(View.VISIBLE);
			} else {
				holder.tv_date.setVisibility(View.GONE);
			}
		}

		if (data.isMsgSender()) {
			holder.tv_user_name.setText(data.getFromName() == null ? "" : data.getFromName());
		} else {
			holder.tv_user_name.setText(data.getFromName() == null ? "" : data.getFromName());
		}

		if (emojitf != null)
			holder.tv_chatcontent.setTypeface(emojitf);
		// A system message hides the date and the whole bubble, and shows its text only when that
		// text is not empty.
		if (data.getMsgType()==ImEnums.Type.SYSTEM_INFO) {
			holder.tv_date.setVisibility(View.GONE);
			holder.layout_chat_item.setVisibility(View.GONE);
			if(!TextUtils.isEmpty(data.getMsgContent())){
				holder.tv_info.setVisibility(View.VISIBLE);
				holder.tv_info.setText(data.getMsgContent());
			}
		} else if (data.getMsgType()==ImEnums.Type.TXT) {
			holder.tv_chatcontent.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(data.getMsgContent())){
				holder.tv_chatcontent.setText(EmojiUtil.getSmiledText(cxt, data.getMsgContent()));
			}
		} else if (data.getMsgType()==ImEnums.Type.VOICE) {

            holder.layout_content.setVisibility(View.GONE);
            holder.llChatVoice.setVisibility(View.VISIBLE);

			String voiceLength=data.getAudioTime();
			if (TextUtils.isEmpty(voiceLength)){
			}else{
				// The duration is shown rounded to whole seconds: for example, "10.4" displays as
				// 10".
				float lengthFloat=Float.valueOf(voiceLength);
				String length= Math.round(lengthFloat)+"\"";
				holder.tvDuration.setText(length);

				float msgLengthFloat = Float.parseFloat(voiceLength);
					ViewGroup.LayoutParams lParams = holder.llChatVoice.getLayoutParams();

					WindowManager wManager = (WindowManager) cxt.getSystemService(cxt.WINDOW_SERVICE);
					DisplayMetrics outMetrics = new DisplayMetrics();
					// 获取屏幕宽度
					wManager.getDefaultDisplay().getMetrics(outMetrics);
					int maxItemWith = (int) (outMetrics.widthPixels * 0.7f);
					int minItemWith = (int) (outMetrics.widthPixels * 0.15f);// 设置Item最小宽度
					// Width is 15% of the screen plus 70% of the screen divided by 60, times the
					// seconds. On a 1080-pixel screen a 10 s clip gives 162 + 12.6 × 10 = 288
					// pixels. The width never goes below 70dp.
					int boxWidth = (int) (minItemWith + maxItemWith / 60f * msgLengthFloat);
					if (boxWidth < DensityUtils.dip2px(cxt, 70)) {
						boxWidth = DensityUtils.dip2px(cxt, 70);
					}
					lParams.width = boxWidth;
					holder.llChatVoice.setLayoutParams(lParams);
			}

		} else if (data.getMsgType()==ImEnums.Type.IMAGE) {
			holder.img_chatimage.setVisibility(View.VISIBLE);
			if(data.getMsgContent()!=null&&kjb.getMemoryCache(data.getMsgContent())!=null&&data.getMsgContent().equals(holder.img_chatimage.getTag())){
			}
			kjb.display(holder.img_chatimage, data.getMsgContent(),300,400);
		} else if(data.getMsgType()==ImEnums.Type.FILE){
			holder.layout_file.setVisibility(View.VISIBLE);
			holder.tv_filename.setText(data.getFileName()==null?"unknow":data.getFileName());
			holder.tv_filesize.setText(data.getFileSize()==null ? "unknow" : FileUtil.formatFileSize(Long.valueOf(data.getFileSize())));
			holder.img_fileicon.setImageResource(FileUtil.getFileIcon(FileUtil.getFileSuffixName(data.getFileName())));
		}

		// Only text messages get a bubble background, and the side decides which one; every other
		// type gets a transparent background.
		if(data.getMsgType()!=ImEnums.Type.TXT){
			holder.layout_content.setBackgroundResource(android.R.color.transparent);
		}else if(data.isMsgSender()){
			holder.layout_content.setBackgroundResource(R.drawable.chat_to_bg_selector);
		}else{
			holder.layout_content.setBackgroundResource(R.drawable.chat_from_bg_selector);
		}

		// Rows the user sent show the fromAvatar; received rows show the toAvatar.
		if(data.isMsgSender()){
			kjb.display(holder.img_avatar, data.getFromAvatar());
		}else{
			kjb.display(holder.img_avatar, data.getToAvatar());
		}


		//设置点击事件
		if(listener!=null){
			// Listeners are set again on every bind with this row's position and message,
			// replacing any left from the recycled row's earlier use.
			holder.tv_chatcontent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onTextClick(position);
				}
			});
			holder.layout_file.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(data.getMsgType()==ImEnums.Type.FILE)
						listener.onFileClick(position);
				}
			});
			// Dispatches on the message type captured at bind time.
			holder.img_chatimage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (data.getMsgType()){
						case IMAGE:
							listener.onPhotoClick(position);
							break;
						case FILE:
							listener.onFileClick(position);
							break;
						case FACE:
							listener.onFaceClick(position);
							break;
					}
				}
			});

			holder.llChatVoice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onVoiceClick(holder.viewAnim,position);
				}
			});
 		}

		// Shows the spinner only while the message is in progress, and the failure icon only when
		// it failed.
		switch (data.getMsgStatus()){
			case FAIL:
				holder.progress.setVisibility(View.GONE);
				holder.img_sendfail.setVisibility(View.VISIBLE);
				break;
			case SUCCESS:
				holder.progress.setVisibility(View.GONE);
				holder.img_sendfail.setVisibility(View.GONE);
				break;
			case INPROGRESS:
				holder.progress.setVisibility(View.VISIBLE);
				holder.img_sendfail.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

    /**
     * 比较两个时间差是否达到5分钟
     * @param upDate 上次的时间
     * @param belowDate 下次的时间
     * @return true 显示 false 不显示
     */
    private boolean compareDate(String upDate,String belowDate) {
        // Minutes are cut to whole numbers, so a gap of 4 min 59 s gives 4 and returns false. A
        // negative gap also returns false, and any exception while parsing gives false.
        boolean isShow = false;
        try {
            if (!TextUtils.isEmpty(upDate)&&!TextUtils.isEmpty(belowDate)) {
                Date upD = StringUtils.toDate(upDate);
                Date belowD = StringUtils.toDate(belowDate);
                int minute = (int) ((belowD.getTime() - upD.getTime())
                        / (1000 * 60L));
                if (minute >= 5) {
					isShow = true;
				}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isShow;
    }

	/**
	 * Caches the row's views in its tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		LinearLayout layout_chat_item;
		RelativeLayout layout_content;
		TextView tv_user_name;
		ImageView img_avatar;
		ImageView img_chatimage;
		TextView tv_chatcontent;
		TextView tv_date;
		RelativeLayout layout_file;
		ImageView img_sendfail;
		TextView tv_info;
		TextView tv_filename;
		TextView tv_filesize;
		ImageView img_fileicon;
		ProgressBar progress;
        LinearLayout llChatVoice;
        TextView tvDuration;
		View viewAnim;
	}

}
