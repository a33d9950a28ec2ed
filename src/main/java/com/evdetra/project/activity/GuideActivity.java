/*
 * Guide screen that shows stored advertisements one after another and then moves on to gesture
 * unlock or login. onCreate saves any launch token, then bofang loads the ad bitmaps and starts a
 * background thread. That thread posts rising indexes to the main-thread handler every showTile
 * seconds. Once the index passes the last ad, the handler stops playback and calls goHome. The
 * start button, the handler and onDestroy all clear the shared playing flag, which ends the
 * thread's loop. initViews and onPageSelected build and update a pager with one dot per ad.
 */
package com.evdetra.project.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.chinatelecom.xinjiang.portal.R;
import com.zenronix.core.FinalDb;
import com.zenronix.core.cache.ImageFileCache;
import com.evdetra.project.TrayApplication;
import com.evdetra.project.adapter.ViewPagerAdapter;
import com.evdetra.project.engine.model.Advertisement;
import com.evdetra.project.engine.model.PasswordVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private ViewPager vp;
	private ViewPagerAdapter vpAdapter;
	private List<View> views;
	private ImageView[] imageViews;
	private ImageView imageView;

	private FinalDb finalDb = null;
	private ViewGroup main, group;
	ImageFileCache fileCache = null;
	ImageView image = null;
	private int index = 0;
	private int showTile = 2;
	private boolean playing = true;
	private String openType = "open";
	private Bitmap[] bitmap_Image;

	private Button ivStartTray;

	// Shows the advertisement at the posted index, or leaves the guide once all have been shown
	public Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// msg.obj carries the boxed index from the playback thread; with 3 ads, indexes 0 to 2
			// show images and index 3 ends playback.
			if ((Integer) msg.obj < bitmap_Image.length) {

				if (bitmap_Image[(Integer) msg.obj] != null) {
					image.setImageBitmap(bitmap_Image[(Integer) msg.obj]);
				} else {
					// A null bitmap, meaning the cache had no image for that ad id, falls back to
					// the bundled default image.
					image.setImageResource(R.drawable.guanggao);
				}
			} else {
				// Clearing playing stops the posting loop after its current sleep; goHome then
				// opens the next screen and finishes this one.
				playing = false;
				goHome();

			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// 由其他应用带门户票据启动（req_params 中的 token，与 NativeAppManager 启动应用时所带相同）时，登录界面用票据登录
		TrayApplication.token = ticketOf(getIntent());
		// Setup exceptions are caught and ignored, so the activity stays open with whatever was
		// set up before the failure.
		try {

			setContentView(R.layout.guide);
			// finalDb and fileCache must exist before bofang, which reads the ad rows and their
			// cached images.
			finalDb = FinalDb.create(this);
			fileCache = new ImageFileCache(this);
			image = (ImageView) findViewById(R.id.guide_img);
			bofang();

			ivStartTray = (Button) findViewById(R.id.iv_start_tray);
			ivStartTray.setGravity(Gravity.CENTER);

			ivStartTray.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Clearing playing first stops the loop from posting more indexes after the
					// user skips ahead.
					playing = false;
					goHome();
					finish();
				}
			});

		} catch (Exception e) {
		}

	};

	/**
	 * With no stored ads, bitmap_Image stays unset and no thread starts, so the screen waits until
	 * the start button is pressed.
	 */
	public void bofang() {

		List<Advertisement> AdvertisementList = finalDb.findAll(Advertisement.class, "displayOrderId ASC");

		if (!AdvertisementList.isEmpty()) {

			bitmap_Image = new Bitmap[AdvertisementList.size()];

			for (int i = 0; i < AdvertisementList.size(); i++) {

				Advertisement adver = AdvertisementList.get(i);

				Bitmap bitmap = fileCache.getImage(adver.getId());

				bitmap_Image[i] = bitmap;

				// Each pass overwrites showTile, so the last ad's time applies to all ads; for
				// example, times 3 and 5 give 5 seconds each. A non-numeric value throws, which
				// onCreate catches.
				showTile = Integer.valueOf(adver.getAdTime());
			}

			new Thread(new Runnable() {
				@Override
				public void run() {
					// The index is posted before sleeping, so ad 0 shows at once; with 2 ads and
					// showTile 3, index 2 arrives at about 6 s and ends playback.
					while (playing) {
						Message msg = new Message();
						msg.obj = index;
						handler.sendMessage(msg);
						index++;

						try {
							// showTile is in seconds, while Thread.sleep takes milliseconds.
							Thread.sleep(showTile * 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}

	}

	@Override
	protected void onDestroy() {
		// 离开引导页时停止广告轮播线程，不再跳转
		playing = false;
		// Drops index messages still queued, so none reaches handleMessage, and through it goHome,
		// after destruction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Parses req_params as JSON and returns its token; a missing extra, malformed JSON or an
	 * absent key all give null.
	 */
	private static String ticketOf(Intent intent) {
		String req = intent.getStringExtra("req_params");
		if (req == null) {
			return null;
		}
		try {
			return new JSONObject(req).optString("token", null);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Any saved PasswordVO row leads to AppGestureActivity and an empty table leads to
	 * LoginActivity; both carry action open_message and this activity finishes.
	 */
	private void goHome() {

		FinalDb db = FinalDb.create(this);
		List<PasswordVO> passList = db.findAll(PasswordVO.class);
		if (!passList.isEmpty()) {
			Intent intent = new Intent(this, AppGestureActivity.class);
			intent.putExtra("action", "open_message");
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("action", "open_message");
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Builds one page per stored ad and one dot per page, with the first dot dark; imageViews and
	 * views end up the same length, which onPageSelected relies on.
	 */
	public void initViews() {
		LayoutInflater inflater = LayoutInflater.from(this);

		views = new ArrayList<View>();

		List<Advertisement> AdvertisementList = finalDb.findAll(Advertisement.class, "displayOrderId ASC");

		if (!AdvertisementList.isEmpty()) {
			for (Advertisement adver : AdvertisementList) {

				View view = inflater.inflate(R.layout.what_new_one, null);

				Bitmap bitmap = fileCache.getImage(adver.getId());

				image.setImageBitmap(bitmap);

				views.add(view);
			}
		}

		imageViews = new ImageView[views.size()];

		group = (ViewGroup) findViewById(R.id.viewGroup);


		for (int i = 0; i < views.size(); i++) {
			imageView = new ImageView(GuideActivity.this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
			imageView.setPadding(20, 0, 20, 0);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.dark_dot);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.white_dot);
			}
			group.addView(imageViews[i]);
		}

		vpAdapter = new ViewPagerAdapter(views, this);
		vp = (ViewPager) findViewById(com.zenronix.commonlibrary.R.id.viewpager);

		vp.setAdapter(vpAdapter);
		vp.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Darkens the selected dot and whitens all the others; for example, selecting page 1 of 3
		// leaves dots 0 and 2 white.
		for (int i = 0; i < imageViews.length; i++) {
			imageViews[arg0].setBackgroundResource(R.drawable.dark_dot);
			if (arg0 != i) {
				imageViews[i].setBackgroundResource(R.drawable.white_dot);
			}
		}
	}

}
