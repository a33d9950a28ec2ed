/*
 * Lets the user pick one picture and upload it. The chosen path travels through the static
 * sSelectedPath: it is cleared on create, set by ImageGridActivity, and read in onResume when
 * control returns. There a 480-pixel preview is decoded, and the upload button is enabled only if
 * decoding worked. upload sends the file and, on success, stores the returned id in
 * Constants.imageID for the feedback submission and closes.
 */
package com.evdetra.project.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinatelecom.xinjiang.portal.R;
import com.zenronix.core.annotation.view.ViewInject;
import com.zenronix.easeim.api.HttpApi;
import com.evdetra.project.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;

/**
 * 问题反馈的附图：点击图片框进入相册（MainPicActivity → ImageGridActivity）选一张图片，
 * 点“上传”后通过文件上传接口（UPLOAD_FILEUPIMG）上传，返回的 ANNEX_ID 存入
 * Constants.imageID，随反馈一起提交（file_id）。
 */
public class PublishedActivity extends BaseActivity {

    /** 相册中选中的图片路径，由 ImageGridActivity 设置 */
    private static String sSelectedPath;

    @ViewInject(id = com.zenronix.commonlibrary.R.id.title_bar_menu_btn)
    private ImageButton mIbLeft;
    @ViewInject(id = R.id.title_bar_menu_share)
    private ImageButton mIbRight;
    @ViewInject(id = R.id.tv_left, click = "goBack")
    private TextView mTvLeft;
    @ViewInject(id = com.zenronix.commonlibrary.R.id.title_bar_name)
    private TextView mTvTitle;
    @ViewInject(id = R.id.iv_published, click = "pickImage")
    private ImageView mIvImage;
    @ViewInject(id = R.id.btn_upload, click = "upload")
    private Button mBtnUpload;

    /**
     * Package-private and static, because the picker screens hold no reference to this activity.
     */
    static void setSelectedPath(String path) {
        sSelectedPath = path;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_published);
        mTvTitle.setText("添加图片");
        mIbLeft.setVisibility(View.GONE);
        mIbRight.setVisibility(View.INVISIBLE);
        mTvLeft.setVisibility(View.VISIBLE);
        // Cleared so that a path picked for an earlier instance is neither shown nor uploaded
        // again.
        sSelectedPath = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // decodeThumb returns null for a null or unreadable path, which keeps the placeholder and
        // disables upload.
        Bitmap bm = ImageGridActivity.decodeThumb(sSelectedPath, 480);
        if (bm != null) {
            mIvImage.setImageBitmap(bm);
        }
        mBtnUpload.setEnabled(bm != null);
    }

    @Override
    public void goBack(View v) {
        finish();
    }

    public void pickImage(View v) {
        startActivity(new Intent(this, MainPicActivity.class));
    }

    public void upload(View v) {
        if (TextUtils.isEmpty(sSelectedPath)) {
            showToast("请先选择图片");
            return;
        }
        // Disabled for the duration of the request; each failure path enables it again.
        mBtnUpload.setEnabled(false);
        HttpApi.uploadFile(sSelectedPath, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                if (isFinishing()) {
                    return;
                }
                String annexId = null;
                try {
                    // A response without a RES_DATA array, or text that is not JSON, throws here
                    // and leaves annexId null.
                    JSONArray data = new JSONObject(t).getJSONArray("RES_DATA");
                    if (data.length() > 0) {
                        // When the array has several entries, the ANNEX_ID of the last one is
                        // used.
                        annexId = data.getJSONObject(data.length() - 1).getString("ANNEX_ID");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An empty array or an empty id counts as failure, and the user can retry.
                if (TextUtils.isEmpty(annexId)) {
                    mBtnUpload.setEnabled(true);
                    showToast("图片上传失败");
                } else {
                    Constants.imageID = annexId;
                    showToast("图片上传成功");
                    finish();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                if (!isFinishing()) {
                    mBtnUpload.setEnabled(true);
                    showToast(TextUtils.isEmpty(strMsg) ? "图片上传失败" : strMsg);
                }
            }
        });
    }
}
