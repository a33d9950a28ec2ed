/*
 * Loads up to MAX_ADV_COUNT advertisement items from the server and shows them as pages of a
 * RollPagerView, with the current item's title in a text view. Tapping a page opens that item's
 * detail page in LoadingWebActivity. init reads the login code from ClientDataCache and calls
 * fetchData, whose callback stores the list in mData and calls refersh to build the pager.
 * errorView serves as the loading, error and empty indicator and, while isLoading is false, as a
 * retry button that calls init again. The request callback, the pager adapter and the page click
 * handlers all share mData and loginCode.
 */
package com.evdetra.project.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.util.ImageCompressUtil;
import com.chinatelecom.xinjiang.portal.R;
import com.google.gson.Gson;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.zenronix.core.cache.ClientDataCache;
import com.evdetra.project.Constants;
import com.evdetra.project.activity.LoadingWebActivity;
import com.evdetra.project.resp.AdvResp;
import com.evdetra.project.resp.BaseResp;
import com.evdetra.project.util.D;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

public class AdvHelper {
    private static final String TAG = AdvHelper.class.getSimpleName();
    /**
     * Caps both the pageSize sent to the server and the number of pages the adapter reports.
     */
    public static final int MAX_ADV_COUNT = 5;

    private Activity mActivity;
    private List<AdvResp.AdvInfo> mData = new ArrayList<>();
    private RollPagerView mRollViewPager;
    private TextView rollPagerView_text;
    private View errorView;
    private TextView errorTextView;
    private KJHttp mKJHttp;
    private String loginCode;

    /**
     * True from the start of fetchData until onFinish, so taps on errorView cannot send a second
     * request in the meantime.
     */
    private boolean isLoading;

    public AdvHelper(Activity activity, RollPagerView rollViewPager, TextView rollPagerView_text, View errorView) {
        this.mActivity = activity;
        this.mRollViewPager = rollViewPager;
        this.rollPagerView_text = rollPagerView_text;
        this.errorView = errorView;
        // errorView is expected to hold a TextView with id tv_adv_error, whose text reflects each
        // state of the request.
        this.errorTextView = (TextView) errorView.findViewById(R.id.tv_adv_error);

        mKJHttp = new KJHttp();
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLoading) {
                    init();
                }
            }
        });
    }

    public void init() {
        // A missing login code counts as an expired session and logs the user out; a present but
        // empty one neither fetches nor logs out, leaving errorView as it was.
        Object objLoginCode = ClientDataCache.getBusinessData("loginCode");
        if (null != objLoginCode) {
            loginCode = objLoginCode.toString();
            if (!TextUtils.isEmpty(loginCode)) {
                fetchData();
            }
        } else {
            HandlerDataHelper.loginOut(mActivity, "登录超时，请重新登录");
        }
    }

    private void refersh() {
        if (mData.size() > 0) {
            // With only one item the title is set here, since otherwise the text is only updated
            // from onPageSelected.
            if (mData.size() == 1) {
                AdvResp.AdvInfo advInfo = mData.get(0);
                rollPagerView_text.setText(TextUtils.isEmpty(advInfo.getMessage_title()) ? "" : advInfo.getMessage_title().toString());
            }
            mRollViewPager.setMyPageChangedListener(new RollPagerView.MyPageChangedListener() {
                @Override
                public void onPageSelected(int position) {
                    // The position indexes mData directly, so the adapter count and mData must
                    // stay in step.
                    AdvResp.AdvInfo advInfo = mData.get(position);
                    rollPagerView_text.setText(TextUtils.isEmpty(advInfo.getMessage_title()) ? "" : advInfo.getMessage_title().toString());
                }
            });

            mRollViewPager.setAdapter(new StaticPagerAdapter() {
                @Override
                public android.view.View getView(ViewGroup container, int position) {
                    ImageView view = new ImageView(container.getContext());
                    AdvResp.AdvInfo advInfo = mData.get(position);
                    // When the photo is empty, null or the literal text null, no bitmap is set and
                    // the page stays blank but clickable.
                    if (!TextUtils.isEmpty(advInfo.getMessage_photo()) && advInfo.getMessage_photo() != null && !advInfo.getMessage_photo().equals("null")) {
                        try {
                            byte[] bitmapArray;
                            // Only the second comma-separated part of the photo string is
                            // Base64-decoded; a string without a comma throws
                            // ArrayIndexOutOfBoundsException, which is caught below and leaves the
                            // page blank.
                            bitmapArray = Base64.decode(advInfo.getMessage_photo().split(",")[1], Base64.DEFAULT);
                            Bitmap bitmap = ImageCompressUtil.decodeImg(bitmapArray, mActivity);
                            view.setImageBitmap(bitmap);
                            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    view.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
                    // The position is stored on the view so that the click handler can look up its
                    // item in mData at click time.
                    view.setTag(position);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String messageId=mData.get((Integer)v.getTag()).getMessage_id();
                            Intent intent = new Intent(mActivity, LoadingWebActivity.class);
                            // The detail URL carries the current login code and the tapped item's
                            // message id, and always requests page 1 with size 1.
                            intent.putExtra("URL", Constants.SERVICE_H5_IP + "/msg/msg/detail?pageNum=1&pageSize=1&loginCode="+loginCode+"&messageId="+messageId);
                            mActivity.startActivity(intent);

                        }
                    });
                    return view;
                }

                @Override
                public int getCount() {
                    // With 7 items in mData the pager shows 5 pages; with 3 items it shows 3.
                    return Math.min(MAX_ADV_COUNT, mData.size());
                }
            });
        }
    }

    private void fetchData() {
        // Set before the request goes out, so repeated taps on errorView are ignored until
        // onFinish.
        isLoading = true;
        HttpParams params = new HttpParams();
        params.put("pageSize", MAX_ADV_COUNT);
        params.put("pageNum", "1");
        params.put("loginCode", loginCode);
        D.d(TAG, "params:" + params.getUrlParams());
        // errorView stays visible showing the loading text until a non-empty list hides it.
        errorTextView.setText(com.zenronix.commonlibrary.R.string.loading_msg);
        mKJHttp.post(Constants.QUERY_ADV_LIST, params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                // Each callback does nothing once the activity is finishing, so views of a closing
                // screen are not touched.
                if (!mActivity.isFinishing()) {
                    super.onSuccess(t);
                    D.d("广告列表" + t);
                    // The reply is first parsed as a plain BaseResp only to check authentication,
                    // then parsed again below as AdvResp to get the list.
                    BaseResp baseResp = BaseResp.fromJson(t, BaseResp.class);
                    // isAuthInvalid returning true is treated as an expired session and logs the user
                    // out.
                    if (BaseResp.isAuthInvalid(baseResp)) {
                        HandlerDataHelper.loginOut(mActivity, baseResp.getMsg());
                    } else {
                        try {
                            AdvResp advResp = new Gson().fromJson(t, AdvResp.class);
                            // Code 0 means success; any other code, or a parse exception, shows
                            // the reload prompt and leaves errorView as a retry button.
                            if ("0".equals(advResp.getCode())) {
                                // The server list replaces mData entirely, so the adapter and the
                                // click handlers see only the new items.
                                mData = advResp.getMessageLst();

                                if (mData == null) {
                                    // A null list is treated like a failure and can be retried by
                                    // tapping errorView.
                                    errorTextView.setText(R.string.click_to_reload);
                                } else if (mData.isEmpty()) {
                                    errorTextView.setText("暂无广告");
                                    // An empty list is final: removing the click listener stops
                                    // the no-ads text from triggering another request.
                                    errorView.setOnClickListener(null);
                                } else {
                                    errorView.setVisibility(View.GONE);
                                    refersh();
                                }
                            } else {
                                errorTextView.setText(R.string.click_to_reload);
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            errorTextView.setText(R.string.click_to_reload);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                if (!mActivity.isFinishing()) {
                    super.onFailure(errorNo, strMsg);
                    errorTextView.setText(R.string.click_to_reload);
                }
            }

            @Override
            public void onFinish() {
                if (!mActivity.isFinishing()) {
                    super.onFinish();
                    // Cleared only while the activity is alive; if the activity is finishing,
                    // isLoading stays true.
                    isLoading = false;
                }
            }
        });
    }
}
