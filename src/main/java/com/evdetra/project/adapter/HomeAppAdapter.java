/*
 * Shows each app as a grid tile with its name, an icon, a download-state label and a corner badge.
 * Download state comes from DownLoadService.APP_STATE_MAP and installed state from AMS, both read
 * by app id when a cell is bound. getView binds every field of a cell, while updateItemData finds
 * one app's position and posts it to a Handler. The Handler then refreshes only that cell's label
 * and badge, if it is on screen, without rebinding the whole grid.
 */
package com.evdetra.project.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinatelecom.xinjiang.portal.R;
import com.evdetra.project.Constants;
import com.evdetra.project.engine.AMS;
import com.evdetra.project.engine.model.AppInfoVO;
import com.evdetra.project.engine.model.Application;
import com.evdetra.project.service.AppDownItem;
import com.evdetra.project.service.DownLoadService;

import java.util.List;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.utils.DensityUtils;

@SuppressWarnings("ALL")
public class HomeAppAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<AppInfoVO> mAppLists;
    private AMS mAms;
    /**
     * Picks the badge set: true gives hxx or delete, false gives the update badge or none; set by
     * the constructor and by update.
     */
    private boolean mLongClicked;
    /**
     * Total grid height in pixels; getView makes each new cell a quarter of it, with a floor.
     */
    private int mGridViewHeight;
    /**
     * Stays null until updateItemData stores it; updateItem can only run after that, because only
     * updateItemData posts to the handler.
     */
    private GridView mGridView;
    private KJBitmap mKJBitmap;

    public HomeAppAdapter(Context context, List<AppInfoVO> list, int gridViewHeight, boolean isLongClicked) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mAppLists = list;
        mAms = AMS.getInstance();
        mGridViewHeight = gridViewHeight;
        mLongClicked = isLongClicked;
        mKJBitmap = new KJBitmap();
    }

    /**
     * Keeps the caller's list by reference, switches the badge mode and rebinds every visible
     * cell.
     */
    public void update(List<AppInfoVO> list, boolean isLongClicked) {
        mAppLists = list;
        mLongClicked = isLongClicked;
        notifyDataSetChanged();
    }

    /**
     * Positions are indexes into the given list and are matched against children of the given
     * grid, so the list should be in the same order as the grid. If no app id matches, nothing is
     * posted and the obtained Message is never sent.
     */
    public void updateItemData(GridView gridView, List<AppInfoVO> list, String appid) {
        mGridView = gridView;
        Message msg = Message.obtain();
        int listSize = list.size();
        for (int i = 0; i < listSize; i++) {
            String key = list.get(i).getAppId();
            if (key.equals(appid)) {
                msg.arg1 = i;
                msg.obj = appid;
                // updateItem runs later on the looper of the thread that created this adapter,
                // since the Handler takes that thread's looper.
                updateItemHandler.sendMessage(msg);
                break;
            }
        }
    }

    /**
     * Carries the position in arg1 and the app id in obj from updateItemData to updateItem.
     */
    private Handler updateItemHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            updateItem(msg.arg1, msg.obj.toString());
        }
    };

    private void updateItem(int position, String appid) {
        // Turns the adapter position into a child index among the cells on screen: first visible 8
        // and position 10 give child 2.
        int visiblePosition = mGridView.getFirstVisiblePosition();
        View view = mGridView.getChildAt(position - visiblePosition);
        // the item is not on screen
        if (view == null) {
            return;
        }
        TextView tvProgress = (TextView) view.findViewById(R.id.tv_progress);
        ImageView ivFlag = (ImageView) view.findViewById(R.id.iv_sign);
        updateProgress(tvProgress, ivFlag, appid);
    }

    @Override
    public int getCount() {
        return mAppLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mAppLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup partent) {
        ViewHolder mViewHolder = null;
        if (null == convertView) {
            mViewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.item_home_app, null, false);
            mViewHolder.app_ll = (LinearLayout) convertView.findViewById(R.id.ll);
            mViewHolder.app_name = (TextView) convertView.findViewById(R.id.tv_name);
            mViewHolder.app_down_progress = (TextView) convertView.findViewById(R.id.tv_progress);
            mViewHolder.app_iv = (ImageView) convertView.findViewById(R.id.iv_app);
            mViewHolder.app_flag = (ImageView) convertView.findViewById(R.id.iv_sign);

            // Cell height is a quarter of the grid, but at least 110dp. With an 800px grid at
            // density 2, 800/4 = 200 is below 220, so 220 is used. Only new cells get this height;
            // recycled cells keep theirs.
            int minHeight = DensityUtils.dip2px(mContext, 110);
            int maxHeight = mGridViewHeight / 4;
            if(maxHeight < minHeight) {
                maxHeight = minHeight;
            }

            AbsListView.LayoutParams  param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, maxHeight);
            mViewHolder.app_ll.setLayoutParams(param);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // Reset on every bind, because the branches below may hide the badge of a recycled cell.
        mViewHolder.app_flag.setVisibility(View.VISIBLE);

        AppInfoVO app = mAppLists.get(position);
        // Non-null means AMS holds the app locally, which selects the badge set below and the
        // local icon file.
        Application appLocacl = mAms.getApp(app.getAppId());

        mViewHolder.app_name.setText(app.getName());
        AppDownItem appDown = DownLoadService.APP_STATE_MAP.get(app.getAppId());
        // Hidden first, as in updateProgress, so a recycled cell drops the previous app's text.
        mViewHolder.app_down_progress.setVisibility(View.INVISIBLE);
        if (null != appDown) {
            // Status 0 is waiting, 1 is downloading with a percentage, -1 is installing, and other
            // values leave the text hidden.
            if (appDown.status == 0) {
                mViewHolder.app_down_progress.setVisibility(View.VISIBLE);
                mViewHolder.app_down_progress.setText("等待中");
            } else if (appDown.status == 1) {
                mViewHolder.app_down_progress.setVisibility(View.VISIBLE);
                // The percentage is truncated: 512 of 2048 bytes gives 25%. A count of 0 gives NaN
                // or Infinity, which cast to 0 or Integer.MAX_VALUE.
                int progress = (int) (appDown.current * 1.0f / (appDown.count * 1.0f) * 100.0f);
                mViewHolder.app_down_progress.setText(progress + "%");
            } else if (appDown.status == DownLoadService.STATUS_UNZIPING) {
                mViewHolder.app_down_progress.setVisibility(View.VISIBLE);
                mViewHolder.app_down_progress.setText("安装中");
            }
        }

        if(mLongClicked) {
            if(null != appLocacl) {
                mViewHolder.app_flag.setImageResource(R.drawable.hxx);
            } else {
                mViewHolder.app_flag.setImageResource(R.drawable.delete);
            }
        } else {
            if(null != appLocacl) {
                if(mAms.checkAppIsUpdate(app.getAppId())) {
                    mViewHolder.app_flag.setImageResource(R.drawable.update);
                } else {
                    mViewHolder.app_flag.setVisibility(View.INVISIBLE);
                }
            } else {
                mViewHolder.app_flag.setVisibility(View.INVISIBLE);
            }
        }

        // Copies the local icon path onto the list item and decodes the file on the UI thread.
        // Apps not held locally load the list icon from the download server, with app_icon_d while
        // loading and on error.
        if(null != appLocacl) {
            app.setInstallIcon(appLocacl.getInstallIcon());
            mViewHolder.app_iv.setImageBitmap(BitmapFactory.decodeFile(app.getInstallIcon()));
        } else {
            mKJBitmap.displayLoadAndErrorBitmap(mViewHolder.app_iv, Constants.SERIVCE_DOWNLOAD + app.getListIconUrl(), R.drawable.app_icon_d, R.drawable.app_icon_d);
        }

        return convertView;
    }

    /**
     * Same label rules as getView, but it also hides the badge whenever a download entry exists,
     * so a tile that is downloading shows no badge after this refresh.
     */
    private void updateProgress(TextView tvProgress, ImageView ivFlag, String appid) {
        tvProgress.setVisibility(View.INVISIBLE);
        AppDownItem appDown = DownLoadService.APP_STATE_MAP.get(appid);
        if (null != appDown) {
            ivFlag.setVisibility(View.INVISIBLE);
            if (appDown.status == 0) {
                tvProgress.setVisibility(View.VISIBLE);
                tvProgress.setText("等待中");
            } else if (appDown.status == 1) {
                tvProgress.setVisibility(View.VISIBLE);
                int progress = (int) (appDown.current * 1.0f / (appDown.count * 1.0f) * 100.0f);
                tvProgress.setText(progress + "%");
            } else if (appDown.status == DownLoadService.STATUS_UNZIPING) {
                tvProgress.setVisibility(View.VISIBLE);
                tvProgress.setText("安装中");
            }
        }
    }

    /**
     * Cached on the cell's tag so that recycled cells skip the findViewById lookups.
     */
    class ViewHolder {
        LinearLayout app_ll;
        TextView app_name;
        TextView app_down_progress;
        ImageView app_iv;
        ImageView app_flag;
    }
}
