/*
 * Shows one enlarged image from the first URL in the "imgs_url" string-array extra. initData finds
 * the views, opens a loading dialog and loads the image through KJBitmap, closing the dialog on
 * success or failure. With no URLs it shows a toast instead. onCreate then binds the title bar's
 * left button to finish the activity.
 */
package com.zenronix.easeim.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenronix.easeim.R;
import com.zenronix.easeim.view.ImLoading;
import com.zenronix.easeim.widget.ImTitleBar;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.bitmap.BitmapCallBack;

/**
 * 浏览大图
 */
public class BrowseImgActivity extends ImBaseActivity {
    protected ImTitleBar titleBar;
    private ImageView browseimgIv;
    private String[] imgsUrl;
    private ImLoading imLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onBack dereferences titleBar, which initData assigns, so it has to run after that
        // assignment.
        onBack();
    }

    @Override
    public void initRootView() {
        setContentView(R.layout.activity_browseimg);
    }

    @Override
    public void initData() {
        titleBar = (ImTitleBar) findViewById(R.id.title_bar);
        browseimgIv = (ImageView) findViewById(R.id.browseimg_iv);
        imgsUrl = getIntent().getStringArrayExtra("imgs_url");
        imLoading = new ImLoading(this);
        // Only the first URL is shown; a null or empty array skips loading and goes straight to
        // the toast.
        if (imgsUrl != null && imgsUrl.length != 0) {
            imLoading.showDialog();
            new KJBitmap().display(browseimgIv, imgsUrl[0], new BitmapCallBack() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    browseimgIv.setImageBitmap(bitmap);
                    imLoading.closeDialog();
                }

                @Override
                public void onFailure(Exception e) {
                    imLoading.closeDialog();
                }
            });
        } else {
            Toast.makeText(this, "无法浏览大图", Toast.LENGTH_LONG).show();
        }
    }


    public void onBack() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
