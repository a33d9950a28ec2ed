/*
 * Checks the three password fields in order, stopping at the first failure with a toast. It then
 * sends the change on a worker thread through MultiThreadhelper and handles the result on the UI
 * thread. The submit button stays disabled while the request is in flight. The success code leads
 * to onModified, which removes stored gesture records and the saved password, closes every tracked
 * screen and opens the login screen; the login-expired code goes to MainActivity's logout flow.
 */
package com.evdetra.project.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.chinatelecom.xinjiang.portal.R;
import com.zenronix.core.FinalDb;
import com.zenronix.core.annotation.view.ViewInject;
import com.zenronix.core.cache.ClientDataCache;
import com.zenronix.core.common.StringUtils;
import com.evdetra.project.AppManager;
import com.evdetra.project.engine.model.ParamsVO;
import com.evdetra.project.engine.model.PasswordVO;
import com.evdetra.project.engine.service.ClientService;
import com.evdetra.project.helper.MultiThreadhelper;

import org.json.JSONObject;

/**
 * 修改登录密码（AUTHOR_0004，ClientService.updatePwd）。新密码规则与找回密码相同：
 * 8 到 19 位，须同时包含数字和字母。修改成功后清除保存的手势密码并重新登录。
 */
public class ModifyPasswordActivity extends BaseActivity {

    @ViewInject(id = com.zenronix.commonlibrary.R.id.title_bar_menu_btn)
    private ImageButton mIbLeft;
    @ViewInject(id = R.id.title_bar_menu_share)
    private ImageButton mIbRight;
    @ViewInject(id = R.id.tv_left, click = "goBack")
    private TextView mTvLeft;
    @ViewInject(id = com.zenronix.commonlibrary.R.id.title_bar_name)
    private TextView mTvTitle;

    @ViewInject(id = R.id.et_old_password)
    private EditText mEtOldPassword;
    @ViewInject(id = R.id.et_new_password)
    private EditText mEtNewPassword;
    @ViewInject(id = R.id.et_renew_password)
    private EditText mEtReNewPassword;
    /**
     * The click attributes name the methods goBack and submit as strings, so renaming either
     * method breaks its binding.
     */
    @ViewInject(id = R.id.btn_submit, click = "submit")
    private Button mBtnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        mTvTitle.setText("密码修改");
        // Hides the icon back button in favour of the text back control.
        mIbLeft.setVisibility(View.GONE);
        mIbRight.setVisibility(View.INVISIBLE);
        mTvLeft.setVisibility(View.VISIBLE);
    }

    @Override
    public void goBack(View v) {
        finish();
    }

    public void submit(View v) {
        // Every input is trimmed, so leading or trailing spaces are neither counted nor sent.
        final String oldPwd = mEtOldPassword.getText().toString().trim();
        final String newPwd = mEtNewPassword.getText().toString().trim();
        String reNewPwd = mEtReNewPassword.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
            showToast("请输入原密码!");
            mEtOldPassword.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码!");
            mEtNewPassword.requestFocus();
            return;
        }
        // Example: "abc12345" has 8 characters with letters and digits and passes; "abcdefgh"
        // fails for lack of a digit; a 20-character mix fails on length.
        if (newPwd.length() < 8 || newPwd.length() > 19 || !StringUtils.hasDigit(newPwd)
                || !StringUtils.hasLetter(newPwd)) {
            showToast("密码必须包含数字和字母,长度必须大于等于8,小于20");
            return;
        }
        // The confirmation is compared only after the rule check, so a mismatch is reported only
        // once the new password itself is valid.
        if (!newPwd.equals(reNewPwd)) {
            showToast("两次密码输入不一致!");
            return;
        }
        if (newPwd.equals(oldPwd)) {
            showToast("新密码不能与原密码相同!");
            return;
        }

        final ParamsVO vo = new ParamsVO(getTabletDevice(), getOsVersion(), getDeviceId_2());
        // String.valueOf turns a missing cached login code into the text "null" instead of
        // throwing.
        vo.setUserCode(String.valueOf(ClientDataCache.getBusinessData("loginCode")));
        vo.setUserOldPassword(oldPwd);
        vo.setUserNewPassword(newPwd);
        vo.setUserConfirmPassword(reNewPwd);
        // Disabled to block duplicate submissions; it is re-enabled only in the UI callback.
        mBtnSubmit.setEnabled(false);
        MultiThreadhelper.execute(new MultiThreadhelper.RunOrUpdateListener<JSONObject>() {
            @Override
            public JSONObject onRunInThread() {
                try {
                    // Any exception becomes null, which the UI callback reports as a network
                    // failure.
                    return new ClientService(ModifyPasswordActivity.this).updatePwd(vo);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public void onRunUiThread(JSONObject result) {
                // The screen may have been closed while the request ran.
                if (isFinishing()) {
                    return;
                }
                // Re-enabled on every outcome, including the error and expiry branches.
                mBtnSubmit.setEnabled(true);
                if (result == null) {
                    showToast("密码修改失败,请检查网络");
                    return;
                }
                String code = result.optString("code");
                String msg = result.optString("msg");
                if ("0000".equals(code)) {
                    onModified(msg);
                } else if ("AT01".equals(code)) {
                    MainActivity.addNotification(msg);
                } else {
                    showToast(TextUtils.isEmpty(msg) ? "密码修改失败" : msg);
                }
            }
        });
    }

    /** 修改成功：清除旧密码对应的手势记录，关闭所有界面后重新登录 */
    private void onModified(String msg) {
        FinalDb finalDb = FinalDb.create(this);
        // Deletes every stored PasswordVO row, not only the current user's.
        for (PasswordVO vo : finalDb.findAll(PasswordVO.class)) {
            finalDb.delete(vo);
        }
        // Removes the remembered "password" entry from LoginActivity's preferences file, so the
        // login screen cannot fill in the old one.
        getSharedPreferences(LoginActivity.FILE, MODE_PRIVATE).edit()
                .remove("password").apply();
        Toast.makeText(this, TextUtils.isEmpty(msg) ? "密码修改成功,请重新登录!" : msg,
                Toast.LENGTH_SHORT).show();
        // Screens tracked by AppManager are closed before login is started, so the new login
        // screen is not among those finished.
        AppManager.getAppManager().finishAllActivity();
        startActivity(new Intent(this, LoginActivity.class));
    }
}
