/*
 * Lists a message's attached files. Each row shows an icon picked from the file's two-digit type
 * code and its name rendered from HTML. Tapping a row opens the file through DownFileHelper with
 * its download URL. The adapter reads the list it was given directly and never copies it.
 */
package com.evdetra.project.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinatelecom.xinjiang.portal.R;
import com.evdetra.project.engine.model.FileVO;
import com.evdetra.project.util.DownFileHelper;

import java.util.List;

public class MessageDetailAdapter extends BaseAdapter {

	@SuppressWarnings("unused")
	private static final String TAG = MessageDetailAdapter.class.getSimpleName();

	/**
	 * Type codes as they appear in a file's type field; they are public and not final, so
	 * reassigning one changes which files get its icon.
	 */
	static class FileType {
		public static String DOC = "01";
		public static String XLS = "02";
		public static String PPT = "03";
		public static String PDF = "04";
		public static String TXT = "05";
		public static String MP4 = "06";
	}

	static class ViewHolder {
		RelativeLayout tv_sort_rl;
		ImageView fileIcon;
		TextView fileName;
	}

	private Context mContext;
	private LayoutInflater mInflater;
	private List<FileVO> mData;

	public MessageDetailAdapter(Context context, List<FileVO> data) {
		this.mContext = context;
		// Held by reference: the caller's later changes show after notifyDataSetChanged, and a
		// null list makes getCount throw.
		this.mData = data;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.message_detail_item, parent, false);
			holder.fileIcon = (ImageView) convertView.findViewById(R.id.file_icon);
			holder.fileName = (TextView) convertView.findViewById(R.id.tv_sort_name);
			holder.tv_sort_rl = (RelativeLayout) convertView.findViewById(R.id.tv_sort_rl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		final FileVO file = (FileVO) getItem(position);
		// Each code is compared by calling equals on the constant, so a null type matches nothing
		// and falls through to the generic icon; "05" gets that same generic icon.
		if (FileType.DOC.equals(file.getFile_type())) {
			holder.fileIcon.setBackgroundResource(R.drawable.word40);
		} else if (FileType.XLS.equals(file.getFile_type())) {
			holder.fileIcon.setBackgroundResource(R.drawable.excel40);
		} else if (FileType.PPT.equals(file.getFile_type())) {
			holder.fileIcon.setBackgroundResource(R.drawable.ppt40);
		} else if (FileType.PDF.equals(file.getFile_type())) {
			holder.fileIcon.setBackgroundResource(R.drawable.pdf40);
		} else if (FileType.TXT.equals(file.getFile_type())) {
			holder.fileIcon.setBackgroundResource(R.drawable.others40);
		} else if (FileType.MP4.equals(file.getFile_type())) {
			holder.fileIcon.setBackgroundResource(R.drawable.video);
		} else {
			holder.fileIcon.setBackgroundResource(R.drawable.others40);
		}
		// The name goes through Html.fromHtml, so markup in it is rendered and entities are
		// decoded rather than shown as text.
		holder.fileName.setText(Html.fromHtml(file.getFile_name()));
		holder.tv_sort_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new helper is made on each tap, with the download URL passed both to its
				// constructor and to lookFile.
				DownFileHelper helper = new DownFileHelper(mContext, file.getDownload_url());
				helper.lookFile(file.getDownload_url());
			}
		});
		return convertView;
	}
}
