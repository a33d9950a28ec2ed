/*
 * Draws a 3x3 grid, collects the points a finger passes over, and turns them into a digit string
 * that is checked in one of two modes. onSizeChanged places the points, onTouchEvent adds points
 * on down and move and calls onPatternDone on release, and onDraw paints lines and circles from
 * the selected list. In login mode the string is compared with the first stored PasswordVO, and
 * the result either closes this screen, opens MainActivity or sends the user to the login screen.
 * In the other modes, two matching drawings are written to the business cache. Failed attempts
 * turn the grid red and clear it after a short delay through mClearRunnable.
 */
package com.evdetra.project.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenronix.core.FinalDb;
import com.zenronix.core.cache.ClientDataCache;
import com.evdetra.project.Constants;
import com.evdetra.project.TrayApplication;
import com.evdetra.project.activity.LoginActivity;
import com.evdetra.project.activity.MainActivity;
import com.evdetra.project.engine.model.PasswordVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码盘：3x3 个点（编号 1-9，从左上角按行排列），手指拖过的点依次连线，
 * 手势即所连点编号组成的字符串，例如 "1235"。至少连接四个点。
 * <ul>
 * <li>"login"：与已保存的手势（PasswordVO）比对，提示文字控件显示登录账号；
 * 连续错误 MAX_ERROR 次后清除手势，改用账号密码登录。</li>
 * <li>"add_p" / "update"：绘制两次且一致后，把手势存入业务缓存 gesturePwd，由界面上的确认按钮保存。</li>
 * </ul>
 */
public class NinePointLineView extends View {

    private static final String TYPE_LOGIN = "login";
    private static final int MIN_POINTS = 4;
    private static final int MAX_ERROR = 5;

    /**
     * Activity used for toasts, navigation and the database; it is separate from the context given
     * to the view itself.
     */
    private final Activity mActivity;
    private final TextView mMsgView;
    private final String mType;
    /**
     * Fixed size that onMeasure reports regardless of the parent's constraints.
     */
    private final int mWidth;
    private final int mHeight;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** 九个点的圆心 */
    private final float[] mPointX = new float[9];
    private final float[] mPointY = new float[9];
    /**
     * Circle radius, a fifth of a cell, which also sets the line width and the touch hit range.
     */
    private float mRadius;
    /** 已连接的点（下标 0-8） */
    private final List<Integer> mSelected = new ArrayList<Integer>();
    /**
     * Last touch position, used to draw a trailing line from the last selected point to the
     * finger.
     */
    private float mTouchX;
    private float mTouchY;
    private boolean mTouching;
    /**
     * When set, lines and selected points are drawn in red.
     */
    private boolean mError;

    /** 设置模式下第一次绘制的手势 */
    private String mFirstPattern;
    /** 登录模式下已保存的手势 */
    private PasswordVO mSaved;
    /**
     * Counts wrong login attempts for the life of this view.
     */
    private int mErrorCount;
    /** 因登录失效（被踢下线、认证过期）进入手势界面，此时验证通过也必须重新登录 */
    private final boolean mSessionExpired;

    public NinePointLineView(Activity context, TextView msgView, String type, int width, int height,
                             Activity activity) {
        super(context);
        mActivity = activity;
        mMsgView = msgView;
        mType = type;
        mWidth = width;
        mHeight = height;
        // The flag is read once here, so later changes to it do not affect this view.
        mSessionExpired = Constants.isLoginOut;
        if (TYPE_LOGIN.equals(type)) {
            List<PasswordVO> list = FinalDb.create(context).findAll(PasswordVO.class);
            if (list != null && !list.isEmpty()) {
                // Only the first stored record is used.
                mSaved = list.get(0);
                mMsgView.setText(mSaved.getLoginCode());
            }
        } else {
            // 确认按钮读取该缓存，先置空，未绘制完成时读到的是空串
            ClientDataCache.addBusinessData("gesturePwd", "");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The points sit in a centered square: with w=600 and h=800 the square is 600, each cell
        // 200, the top offset 100 and the radius 40, so index 4 is at (300, 400).
        float size = Math.min(w, h);
        float cell = size / 3f;
        float left = (w - size) / 2f;
        float top = (h - size) / 2f;
        mRadius = cell / 5f;
        for (int i = 0; i < 9; i++) {
            mPointX[i] = left + cell * (i % 3) + cell / 2f;
            mPointY[i] = top + cell * (i / 3) + cell / 2f;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int color = mError ? Color.RED : Color.rgb(0x1E, 0x88, 0xE5);
        // The line width is a quarter of the radius.
        mPaint.setStrokeWidth(mRadius / 4f);

        // 连线
        mPaint.setColor(color);
        for (int i = 1; i < mSelected.size(); i++) {
            int a = mSelected.get(i - 1);
            int b = mSelected.get(i);
            canvas.drawLine(mPointX[a], mPointY[a], mPointX[b], mPointY[b], mPaint);
        }
        // While the finger is down, a line follows from the last selected point to the touch
        // position.
        if (mTouching && !mSelected.isEmpty()) {
            int last = mSelected.get(mSelected.size() - 1);
            canvas.drawLine(mPointX[last], mPointY[last], mTouchX, mTouchY, mPaint);
        }

        // 点：外圈 + 选中时的实心圆
        for (int i = 0; i < 9; i++) {
            boolean selected = mSelected.contains(i);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(selected ? color : Color.GRAY);
            canvas.drawCircle(mPointX[i], mPointY[i], mRadius, mPaint);
            if (selected) {
                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(mPointX[i], mPointY[i], mRadius / 3f, mPaint);
            }
        }
        // Leaves the paint in fill style for the next pass.
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mTouchX = event.getX();
        mTouchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new press starts a fresh pattern and clears any error color.
                mSelected.clear();
                mError = false;
                mTouching = true;
                addPointAt(mTouchX, mTouchY);
                break;
            case MotionEvent.ACTION_MOVE:
                addPointAt(mTouchX, mTouchY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouching = false;
                // A release with no point hit does nothing; otherwise the pattern is judged even
                // if it is too short.
                if (!mSelected.isEmpty()) {
                    onPatternDone(getPattern());
                }
                break;
            default:
                break;
        }
        invalidate();
        // Returning true keeps move and up events coming to this view.
        return true;
    }

    private void addPointAt(float x, float y) {
        for (int i = 0; i < 9; i++) {
            float dx = x - mPointX[i];
            float dy = y - mPointY[i];
            // The hit range is the radius times the square root of 2, so with a radius of 40 a
            // touch within about 56.6 px counts. Points already selected are skipped, at most one
            // point is added per event, and no points are filled in between.
            if (dx * dx + dy * dy <= mRadius * mRadius * 2 && !mSelected.contains(i)) {
                mSelected.add(i);
                return;
            }
        }
    }

    private String getPattern() {
        StringBuilder sb = new StringBuilder();
        for (int i : mSelected) {
            // Indexes 0 to 8 become digits 1 to 9, so the string length equals the point count.
            sb.append(i + 1);
        }
        return sb.toString();
    }

    /** 清空盘面 */
    private void clearPattern() {
        mSelected.clear();
        mError = false;
        invalidate();
    }

    private void onPatternDone(String pattern) {
        // "123" has three points and fails the minimum of four.
        if (pattern.length() < MIN_POINTS) {
            mError = true;
            showMsg("至少连接" + MIN_POINTS + "个点,请重新绘制");
            // The red pattern stays visible for 800 ms before it is cleared.
            postDelayed(mClearRunnable, 800);
            return;
        }
        if (TYPE_LOGIN.equals(mType)) {
            checkLogin(pattern);
        } else {
            checkSetting(pattern);
        }
    }

    private final Runnable mClearRunnable = new Runnable() {
        @Override
        public void run() {
            clearPattern();
        }
    };

    /** 设置/修改手势：绘制两次且一致 */
    private void checkSetting(String pattern) {
        // The first drawing is kept and the grid is cleared after 300 ms for the confirming
        // drawing.
        if (mFirstPattern == null) {
            mFirstPattern = pattern;
            mMsgView.setText("请再次绘制手势密码");
            postDelayed(mClearRunnable, 300);
        } else if (mFirstPattern.equals(pattern)) {
            // Only a matching second drawing writes the cache, and the pattern stays on screen.
            ClientDataCache.addBusinessData("gesturePwd", pattern);
            mMsgView.setText("手势密码绘制成功,请点击确认保存");
        } else {
            // A mismatch discards the first drawing, so the user has to draw twice again.
            mFirstPattern = null;
            mError = true;
            mMsgView.setText("两次绘制不一致,请重新绘制");
            postDelayed(mClearRunnable, 800);
        }
    }

    /** 手势登录：与保存的手势比对 */
    private void checkLogin(String pattern) {
        if (mSaved != null && pattern.equals(mSaved.getPwd())) {
            // On a match: an expired session forces a fresh login with the stored credentials, a
            // check made on returning from the background just closes this screen, an existing
            // login opens MainActivity, and with no login yet the user is sent to the login
            // screen.
            if (mSessionExpired) {
                toLogin(mSaved.getLoginCode(), mSaved.getLoginPwd());
                return;
            } else if (Constants.IS_HTH) {
                // 由后台返回前台触发的验证，通过后回到原界面
                Constants.IS_HTH = false;
            } else if (ClientDataCache.getBusinessData("loginCode") != null
                    && TrayApplication.mLoginResp != null) {
                mActivity.startActivity(new Intent(mActivity, MainActivity.class));
            } else {
                // 本次启动尚未登录：带上保存的账号密码进入登录界面
                toLogin(mSaved.getLoginCode(), mSaved.getLoginPwd());
                return;
            }
            // Reached only from the background-return and already-logged-in branches.
            mActivity.finish();
            return;
        }
        mErrorCount++;
        mError = true;
        // With no stored gesture, any drawing ends here at once. Otherwise, with MAX_ERROR at 5,
        // the first four misses report 4 down to 1 tries left, and the fifth deletes the stored
        // gesture and goes to login.
        if (mSaved == null || mErrorCount >= MAX_ERROR) {
            Toast.makeText(mActivity, "手势密码已失效,请重新登录", Toast.LENGTH_LONG).show();
            if (mSaved != null) {
                FinalDb.create(mActivity).delete(mSaved);
            }
            // The password is passed as empty, so the login screen is prefilled with only the
            // account.
            toLogin(mSaved == null ? "" : mSaved.getLoginCode(), "");
            return;
        }
        showMsg("手势密码错误,还可以再输入" + (MAX_ERROR - mErrorCount) + "次");
        postDelayed(mClearRunnable, 800);
    }

    private void toLogin(String loginCode, String loginPwd) {
        SharedPreferences sp = mActivity.getSharedPreferences(LoginActivity.FILE, Context.MODE_PRIVATE);
        // commit writes synchronously, so the name, password and remember flag are stored before
        // the login screen starts.
        sp.edit().putString("name", loginCode).putString("password", loginPwd)
                .putString(LoginActivity.IS_MEMORY, LoginActivity.YES).commit();
        Constants.IS_HTH = false;
        mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
        MainActivity.finishActivity();
        mActivity.finish();
    }

    private void showMsg(String msg) {
        // Login mode keeps the account in the message view, so errors go to a toast instead.
        if (TYPE_LOGIN.equals(mType)) {
            // 登录模式下提示控件显示账号，错误提示用 Toast
            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
        } else {
            mMsgView.setText(msg);
        }
    }
}
