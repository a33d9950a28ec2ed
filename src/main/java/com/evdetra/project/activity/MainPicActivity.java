/*
 * Shows the device's image albums in a grid, loading them once through AlbumHelper. Tapping an
 * album sends that bucket's image list to ImageGridActivity and closes this screen. A static
 * reference to the live instance is kept from onCreate until onDestroy, and a shared flag in
 * Constants makes the screen close itself on its next resume. The back key and the title-bar
 * button both finish with the same slide animation.
 */
package com.evdetra.project.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenronix.commonlibrary.R;
import com.zenronix.selimage.AlbumHelper;
import com.zenronix.selimage.ImageBucket;
import com.evdetra.project.Constants;
import com.evdetra.project.adapter.ImageBucketAdapter;

import java.io.Serializable;
import java.util.List;

public class MainPicActivity extends BaseActivity {

	List<ImageBucket> dataList;
	GridView gridView;
	ImageBucketAdapter adapter;// 自定义的适配器
	AlbumHelper helper;
	public static final String EXTRA_IMAGE_LIST = "imagelist";

	/**
	 * Public and static, so it can be read outside this class; it is replaced with a freshly
	 * decoded bitmap each time initData runs.
	 */
	public static Bitmap bimap;
	
	private ImageButton titleBarMenuBtn;
    private TextView titleNameBar;
    
    public  static MainPicActivity mainPicActivity = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_bucket);
		
		helper = AlbumHelper.getHelper();
		// The helper must be initialised before initData, which reads the album buckets from it.
		helper.init(getApplicationContext());
		
		// Kept in a static field so other screens can reach this instance, until it is destroyed.
		mainPicActivity = this;
		
		// initData runs first because initView builds the grid adapter from dataList.
		initData();
		initView();

	}

	private void initData() {
		dataList = helper.getImagesBucketList(false);
		bimap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_addpic_unfocused);
	}

	/**
	 * 初始化视图
	 */
	
	private void initView(){
		titleNameBar = (TextView) findViewById(R.id.title_bar_name);
		titleBarMenuBtn = (ImageButton) findViewById(R.id.title_bar_menu_btn);
		titleBarMenuBtn.setVisibility(android.view.View.VISIBLE);
		titleBarMenuBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);
			}
		});
		
		gridView = (GridView) findViewById(R.id.gridview);
		adapter = new ImageBucketAdapter(this, dataList);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MainPicActivity.this,
						ImageGridActivity.class);
				// The bucket's image list is cast to Serializable so it can travel as an intent
				// extra.
				intent.putExtra(EXTRA_IMAGE_LIST,
						(Serializable) dataList.get(position).imageList);
				startActivity(intent);
				// Finishing here removes the album screen from the back stack once an album is
				// chosen.
				finish();
            }
		});
		titleNameBar.setText("相册分类");
	}
	
	@Override
	protected void onDestroy() {
		// The static is cleared only while it still points at this instance, so a newer instance
		// that replaced it is left in place.
		if (mainPicActivity == this) {
			mainPicActivity = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// The flag is reset before finishing, so only the first resume after it is set closes the
		// screen.
		if(Constants.IS_OUT_MAIN_PIC_ACTIVITY){
			Constants.IS_OUT_MAIN_PIC_ACTIVITY = false;
			finish();
		}
		super.onResume();
	}
	
	/** 
	 * 监听屏幕硬按钮（返回按钮） 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean btn = false;
		// Only the first back-key event, with repeat count 0, is handled; returning true consumes
		// it, and every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
			&& event.getRepeatCount() == 0) {
			finish();
			btn = true;
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
			}
			else{
				btn = super.onKeyDown(keyCode, event);
			}
			return btn;
	}

}
