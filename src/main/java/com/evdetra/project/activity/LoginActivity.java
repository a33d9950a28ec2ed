/*
 * Signs a user into the portal in one of two ways. If TrayApplication.token holds a ticket,
 * onCreate checks it with the server at once. Otherwise the user types an account and password,
 * and tapping the valid-code link runs login. Both paths pass a successful reply to dealSucData,
 * which caches the user, roles and sub-accounts. The ticket path then opens MainActivity directly,
 * while the manual path asks for an SMS code that submit verifies before opening MainActivity or
 * AppSetActivity. The TO_MAIN field and the static TrayApplication.START_FROM_Token carry state
 * between these steps, and most failures re-enable the submit button and cancel and reset the
 * countdown.
 */
package com.evdetra.project.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinatelecom.xinjiang.portal.R;
import com.google.gson.Gson;
import com.zenronix.core.FinalActivity;
import com.zenronix.core.FinalDb;
import com.zenronix.core.HttpService;
import com.zenronix.core.HttpService.RequestCallBack;
import com.zenronix.core.annotation.view.ViewInject;
import com.zenronix.core.cache.ClientDataCache;
import com.zenronix.core.cache.PreferencesUtils;
import com.zenronix.easeim.ImLaunch;
import com.evdetra.project.AppManager;
import com.evdetra.project.Constants;
import com.evdetra.project.DoubleClickExitHelper;
import com.evdetra.project.MyApplication;
import com.evdetra.project.TrayApplication;
import com.evdetra.project.engine.AMS;
import com.evdetra.project.engine.model.ParamsMap;
import com.evdetra.project.engine.model.PasswordVO;
import com.evdetra.project.engine.service.ClientService;
import com.evdetra.project.helper.RoleChangeHelper;
import com.evdetra.project.im.IMinit;
import com.evdetra.project.push.PushUtils;
import com.evdetra.project.resp.BaseResp;
import com.evdetra.project.resp.LoginResp;
import com.evdetra.project.util.D;
import com.evdetra.project.util.DeviceUtil;
import com.evdetra.project.util.TimeCount;
import com.evdetra.project.view.ChangePlist_AD;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends FinalActivity {
    /**
     * Name of the private SharedPreferences file that holds the remembered name and password; the
     * IS_MEMORY key in it holds YES or NO.
     */
    public static final String FILE = "saveUserNamePwd";
    public static final String IS_MEMORY = "isMemory";
    public static final String YES = "yes";
    public static final String NO = "no";
    @ViewInject(id = R.id.et_user_job_num)
    private EditText userCode;
    @ViewInject(id = R.id.et_user_password)
    private EditText userPassword;
    @ViewInject(id = R.id.cb)
    private CheckBox mCbRemenber;
    @ViewInject(id = R.id.et_user_valid_code)
    private EditText mEtValidCode;
    @ViewInject(click = "submit", id = R.id.btn_submit)
    private Button mBtnSubmit;
    @ViewInject(id = R.id.tv_get_valid_code, click = "login")
    private TextView mGetValidCode;
    @ViewInject(id = R.id.tv_forget_pass, click = "forgetPass")
    private TextView mTvForgetPass;
    @ViewInject(id = R.id.integration_ll)
    private LinearLayout integration_ll;
    /**
     * Countdown bound to the valid-code link, started in getValidCode and cancelled and reset on
     * each failure path.
     */
    private TimeCount mTimeCount;
    private String isMemory = "";
    private SharedPreferences sp = null;
    private DoubleClickExitHelper mDoubleClickExitHelper;
    private FinalDb finalDb = null;
    /**
     * Chooses where submit goes after SMS verification; it keeps its default of true unless
     * dealSucData has computed it from the stored PasswordVO records.
     */
    private boolean TO_MAIN = true;

    private static final String LOADING_MSG = "登录中,请稍候...";

    @Override
    protected boolean debugForStrictMode() {
        return super.debugForStrictMode();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_login);

        init();
        // The static flag is cleared right after the dialog is shown and again on OK, so one
        // sign-out event produces only one prompt.
        if (Constants.isLoginOut) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.prompt)
                    .setMessage("您的账号在另外一台终端登录或认证失效")
                    .setPositiveButton(com.zenronix.easeim.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    Constants.isLoginOut = false;
                                }
                            }).show();
            Constants.isLoginOut = false;
        }
        AutoStart.isCalled = false;
        ((TrayApplication)getApplication()).flag = true;
        // A non-empty portal ticket starts the automatic ticket check; without one, integration_ll
        // is hidden and only the manual form is used.
        if(TextUtils.isEmpty(TrayApplication.token)){
            //手动登录，进入登录页面
            integration_ll.setVisibility(View.GONE);
        }else{
            integrationPortalAuth();
        }

    }


    @Override
    protected void onDestroy() {
        AppManager.getAppManager().finishActivity(this);
        super.onDestroy();
    }

    public void init() {
        // Arguments are a total of 60 000 ms and a step of 1 000 ms, with mGetValidCode passed as
        // the view the countdown works on.
        mTimeCount = new TimeCount(1000 * 60, 1000, mGetValidCode, this);
        mDoubleClickExitHelper = new DoubleClickExitHelper();
        finalDb = FinalDb.create(this);
        Constants.ITME_OUT = 0;
        sp = getSharedPreferences(FILE, MODE_PRIVATE);
        // A missing key reads as NO, so on first run the fields stay empty and the checkbox stays
        // unchecked.
        isMemory = sp.getString(IS_MEMORY, NO);

        if (isMemory.equals(YES)) {
            userCode.setText(sp.getString("name", ""));
            userPassword.setText(sp.getString("password", ""));
            mCbRemenber.setChecked(true);
        }
        mGetValidCode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mGetValidCode.getPaint().setAntiAlias(true);

    }

    private void btnEnable(boolean b) {
        mBtnSubmit.setEnabled(b);
    }

    /**
     * Second step of manual login: sends the account and SMS code for validation. It relies on
     * login and dealSucData having run first, because TO_MAIN is only computed there.
     */
    public void submit(View v) {
        String loginCode = userCode.getText().toString().trim();
        final String loginPwd = userPassword.getText().toString().trim();
        String validCode = mEtValidCode.getText().toString().trim();

        if (TextUtils.isEmpty(loginCode)) {
            BaseResp.makeText(this, getString(R.string.user_job_num_hint) + "不能为空!");
        } else if (TextUtils.isEmpty(loginPwd)) {
            BaseResp.makeText(this, getString(R.string.user_password_hint) + "不能为空!");
        } else if (TextUtils.isEmpty(validCode)) {
            BaseResp.makeText(this, "验证码不能为空!");
        } else {
            // Every request starts from a ParamsMap built from the device type, OS version and
            // device id, and the service-specific keys are added to its map afterwards.
            ParamsMap map = new ParamsMap(getTabletDevice(), getOsVersion(), getDeviceId_2());
            Map<String, Object> params = map.getParams();
            params.put("service_code", "PORTAL_SMS_VALIDATE");
            params.put("acc_nbr", loginCode);
            params.put("random_code", validCode);
            //连接网络,判断验证码是否合法
            HttpService service = new HttpService(this, LOADING_MSG);
            // The button stays disabled while the request is in flight, so one tap sends one
            // validation; it is re-enabled only on failure.
            btnEnable(false);
            service.getHttpRequest(new RequestCallBack() {
                @Override
                public void onSuccess(Object t) {
                    // Replies that arrive after the activity has begun finishing are ignored, so
                    // no toast or navigation happens on a closing screen.
                    if (!isFinishing()) {
                        D.d(t);
                        BaseResp resp = BaseResp.fromJson(t, BaseResp.class);
                        if (!BaseResp.isSuccess(resp)) {
                            BaseResp.makeText(LoginActivity.this, resp, "短信验证码校验失败");
                            btnEnable(true);
                            mTimeCount.cancel();
                            mTimeCount.reset();
                        } else {
                            // Any MainActivity still registered is finished before the next screen
                            // opens, so a second one is not stacked on it.
                            isExistenceMainActivity();
                            Editor edit = sp.edit();
                            // Unchecking the box removes the saved password but keeps the name, so
                            // the account field is still prefilled next time while IS_MEMORY reads
                            // NO.
                            if (mCbRemenber.isChecked()) {
                                edit.putString(IS_MEMORY, YES);
                                edit.putString("password", loginPwd);
                            } else {
                                edit.putString(IS_MEMORY, NO);
                                edit.remove("password");
                            }
                            edit.putString("name", loginCode).apply();
                            edit.commit();

                            if (TO_MAIN) {
                                Intent intent = new Intent();
                                intent.setClass(LoginActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                // For a ticket login with TO_MAIN false, the callback returns here
                                // without opening a screen or finishing, and the statistics report
                                // and ImLaunch.breakConn below are skipped.
                                if(TrayApplication.START_FROM_Token){
                                    return;
                                }
                                Intent intent = new Intent(getApplicationContext(), AppSetActivity.class);
                                intent.putExtra("openType","password");
                                intent.putExtra("password_type","add_p");
                                startActivity(intent);
                                finish();
                            }

                            // 无缓存版本号视为首次启动，上报10F，否则上报10A
                            String clientVersion = PreferencesUtils.getString(LoginActivity.this, "version", "");
                            String ClientTypeValue = "10A";

                            if (TextUtils.isEmpty(clientVersion)) {
                                ClientTypeValue = "10F";
                            }
                            PreferencesUtils.putString(LoginActivity.this, "version", DeviceUtil.getVersionName(LoginActivity.this));

                            ClientService clientService = new ClientService();
                            clientService.userStatistics(LoginActivity.this.getPackageName(), "10P", ClientTypeValue,
                                    "Phone", getApplicationContext(), DeviceUtil.getVersionName(LoginActivity.this));

                            ImLaunch.breakConn();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t, String strMsg) {
                    if (!isFinishing()) {
                        String s = !TextUtils.isEmpty(strMsg) ? strMsg : "短信验证码校验失败";
                        BaseResp.makeText(LoginActivity.this, s);
                        btnEnable(true);
                        mTimeCount.cancel();
                        mTimeCount.reset();
                    }
                }
            }, params, Constants.VALID_SMSCODE);
        }
    }

    /**
     * 使用门户票据登录
     */
    public void integrationPortalAuth() {
        ParamsMap map = new ParamsMap(getTabletDevice(), getOsVersion(),getDeviceId_2());
        Map<String, Object> params = map.getParams();
        params.put("service_code", "AUTHOR_TICKEN");
        params.put("key", "mkey");
        params.put("os_type", "android");
        // The ticket from TrayApplication.token is sent as login_ticken, with the same device
        // fields that the manual login uses.
        params.put("login_ticken", TrayApplication.token);
        String userId = PushUtils.getBindValue("userId", LoginActivity.this);
        String channelId = PushUtils.getBindValue("channelId",
                LoginActivity.this);

        // Push binding ids are added only when non-empty, so an unbound device sends neither key.
        if (!userId.isEmpty()) {
            params.put("msg_user_id", userId);
        }
        if (!channelId.isEmpty()) {
            params.put("msg_channel_id", channelId);
        }

        HttpService service = new HttpService(LoginActivity.this, false);
        service.getHttpRequest(new RequestCallBack() {
            @Override
            public void onSuccess(Object t) {
                // A null reply is handled the same way as tokenAuthFailure, by hiding
                // integration_ll and showing the ticket-failure toast.
                if (t == null) {
                    integration_ll.setVisibility(View.GONE);
                    BaseResp.makeText(LoginActivity.this, "票据验证失败!");
                } else {
                    try {
                        JSONObject obj = new JSONObject(t.toString());
                        String code = obj.getString("code");

                        // A ticket counts as accepted only with code AT00 and a present, non-empty
                        // data object; anything else calls tokenAuthFailure.
                        if (code.equals("AT00")) {
                            if(obj.has("data")){
                                JSONObject data = obj.getJSONObject("data");
                                if(data == null || data.length() == 0){
                                    tokenAuthFailure();
                                    return;
                                }
                            }else{
                                tokenAuthFailure();
                                return;
                            }

                            // The flag must be set before dealSucData, because it decides there
                            // which password is cached and whether to open MainActivity instead of
                            // requesting an SMS code.
                            TrayApplication.START_FROM_Token =true;
                            dealSucData(t, "");
                        } else {
                            tokenAuthFailure();
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only printed here: no toast is shown and
                        // integration_ll keeps its current visibility.
                        e.printStackTrace();
                    }
                }
            }


            @Override
            public void onFailure(Throwable t, String strMsg) {
                tokenAuthFailure();
            }
        }, params, Constants.CLICENT_LOGIN_Integration);
    }

    /**
     * Puts the screen into the state onCreate uses when there is no ticket and tells the user that
     * ticket validation failed.
     */
    private void tokenAuthFailure(){
        integration_ll.setVisibility(View.GONE);
        BaseResp.makeText(LoginActivity.this, "票据验证失败!");
    }

    /**
     * First step of manual login: checks that the account and password are non-empty, then sends
     * them with optional push ids to the login service.
     */
    public void login(View v) {
        String loginCode = userCode.getText().toString().trim();
        final String loginPwd = userPassword.getText().toString().trim();

        if (TextUtils.isEmpty(loginCode)) {
            BaseResp.makeText(this, getString(R.string.user_job_num_hint) + "不能为空!");
        } else if (TextUtils.isEmpty(loginPwd)) {
            BaseResp.makeText(this, getString(R.string.user_password_hint) + "不能为空!");
        } else {

            ParamsMap map = new ParamsMap(getTabletDevice(), getOsVersion(),getDeviceId_2());
            Map<String, Object> params = map.getParams();
            params.put("service_code", "AUTHOR_0001");
            params.put("login_code", loginCode);
            params.put("login_password", loginPwd);
            String userId = PushUtils.getBindValue("userId", LoginActivity.this);
            String channelId = PushUtils.getBindValue("channelId",
                    LoginActivity.this);

            if (!userId.isEmpty()) {
                params.put("msg_user_id", userId);
            }
            if (!channelId.isEmpty()) {
                params.put("msg_channel_id", channelId);
            }

            HttpService service = new HttpService(LoginActivity.this);
            service.getHttpRequest(new RequestCallBack() {
                @Override
                public void onSuccess(Object t) {
                    if (!isFinishing()) {
                        D.d(t);
                        // The typed password is passed on so that dealSucData can cache it as
                        // loginPwd on this path.
                        dealSucData(t, loginPwd);
                    }
                }

                @Override
                public void onFailure(Throwable t, String strMsg) {
                    if (!isFinishing()) {
                        String s = !TextUtils.isEmpty(strMsg) ? strMsg : "服务请求失败";
                        BaseResp.makeText(LoginActivity.this, s);
                        btnEnable(true);
                        mTimeCount.cancel();
                        mTimeCount.reset();
                    }
                }
            }, params, Constants.CLICENT_LOGIN);
        }
    }

    /**
     * Handles a login reply from either path. getString and getJSONObject throw JSONException when
     * msg or data is missing, which lands in the catch block with a generic failure toast. is_pwd
     * is the typed password on the manual path and empty on the ticket path.
     */
    private void dealSucData(Object t, String is_pwd) {
        try {
            JSONObject userLogin = new JSONObject(t.toString());
            String s = t.toString();
            String code = userLogin.getString("code");
            String msg = userLogin.getString("msg");
            // Only AT00 counts as success; any other code shows the server's msg text and restores
            // the button and countdown.
            if (code.equals("AT00")) {
                PreferencesUtils.putBoolean(getApplicationContext(), "isLogin",
                        true);
                com.google.gson.Gson gson = new Gson();
                LoginResp loginResp = gson.fromJson(s, LoginResp.class);
                // When Gson yields no object, the login is reported as timed out and the UI is
                // restored the same way as on failure.
                if (loginResp == null) {
                        BaseResp.makeText(LoginActivity.this, "登录超时，请重新登录");
                        btnEnable(true);
                        mTimeCount.cancel();
                        mTimeCount.reset();
                        return;
                }
                TrayApplication.mLoginResp = loginResp;
                LoginResp.Data data = loginResp.getData();
                JSONObject obj = userLogin.getJSONObject("data");
                // file_url is optional and is passed to ChangePlist_AD only when present.
                if(obj.has("file_url")){
                    String file_url = obj.getString("file_url");
                    ChangePlist_AD.setPlistDownLoad(file_url);
                }
                    // 角色
                    List<LoginResp.RoleItem> roleItems = data.getRole_items();
                    // A login without any role is rejected here, before any roles or business data
                    // are cached.
                    if (roleItems.isEmpty()) {
                        BaseResp.makeText(this, "角色信息有误");
                        btnEnable(true);
                        mTimeCount.cancel();
                        mTimeCount.reset();
                    } else {
                        // 清空角色集合
                        MyApplication.role_info_list.clear();
                        Map<String, String> map;
                        for (int i = 0; i < roleItems.size(); i++) {
                            map = new HashMap<String, String>();
                            LoginResp.RoleItem roleItem = roleItems.get(i);
                            map.put("is_index_view", roleItem.getIs_index_view());
                            map.put("role_name", roleItem.getRole_name());
                            map.put("role_id", roleItem.getRole_id());
                            map.put("dept_id", roleItem.getDept_id());
                            map.put("dept_name", roleItem.getDept_name());

                            MyApplication.role_info_list.add(map);
                        }
                        // 设置角色
                        AMS.getInstance().clearAllCached();
                        RoleChangeHelper.resetRole(0);

                        JSONObject objData = userLogin.getJSONObject("data");
                        String login_account = objData.getString("login_code");
                        String pwd = "";
                        // The server's password field is optional; when it is absent, pwd stays an
                        // empty string.
                        if(objData.has("password")){
                            pwd = objData.getString("password");
                        }
                         // Earlier business data is wiped first, so no value from a previous
                         // account survives this login.
                         ClientDataCache.removeAllBusinessData();
                        // 业务级存储
                        ClientDataCache.addBusinessData("loginCode", login_account);
                        // A ticket login caches the server-supplied password, while a manual login
                        // caches the password the user typed.
                        if(TrayApplication.START_FROM_Token){
                            ClientDataCache.addBusinessData("loginPwd", pwd);
                        }else{
                            ClientDataCache.addBusinessData("loginPwd", is_pwd);
                        }

                        ClientDataCache.addBusinessData("user_name", data.getUser_name());
                        ClientDataCache.addBusinessData("user_sex", data.getSex());
                        ClientDataCache.addBusinessData("user_tel", data.getAcc_nbr());
                        ClientDataCache.addBusinessData("ticket", data.getTicket());
                        ClientDataCache.addBusinessData("eff_date", data.getEff_date());
                        ClientDataCache.addBusinessData("exp_date", data.getExp_date());
                        ClientDataCache.addBusinessData("UserInfo", new JSONObject(gson.toJson(data)));
                        ClientDataCache.addBusinessData("regionId",data.getLatn_id());
                        // 子账号信息
                        List<LoginResp.AccountItem> subAccountItems = data.getSub_account_items();
                        // Only sub-accounts with both a non-empty account and a non-empty app id
                        // are stored, keyed by app id.
                        for (int i = 0; i < subAccountItems.size(); i++) {
                            String account = subAccountItems.get(i).getAccount();
                            String appId = subAccountItems.get(i).getApp_id();
                            if(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(appId)){
                                AMS.subAccountItem.put(appId, account);
                            }
                        }
                        PreferencesUtils.putString(getApplicationContext(),
                                "loginCode", login_account);
                        // Only the first stored PasswordVO is compared. If its login code matches
                        // the reply's login code, or its number matches acc_nbr, TO_MAIN is true
                        // and submit opens MainActivity. With no records, TO_MAIN is false and
                        // submit opens AppSetActivity.
                        List<PasswordVO> list = finalDb.findAll(PasswordVO.class);
                        if (!list.isEmpty()) {
                            PasswordVO passwordVO = list.get(0);
                            TO_MAIN = passwordVO.getLoginCode().equals(data.getLogin_code())
                                    || passwordVO.getNumber().equals(data.getAcc_nbr());
                        } else {
                            TO_MAIN = false;
                        }
                        // A ticket login goes straight to MainActivity; a manual login continues
                        // by requesting an SMS code for the typed account.
                        if(TrayApplication.START_FROM_Token){
                            Intent intent = new Intent();
                            intent.setClass(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }else{
                            getValidCode();
                        }
                    }
            } else {
                BaseResp.makeText(LoginActivity.this, msg);
                btnEnable(true);
                mTimeCount.cancel();
                mTimeCount.reset();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            BaseResp.makeText(LoginActivity.this, "服务请求失败");
            btnEnable(true);
            mTimeCount.cancel();
            mTimeCount.reset();
        }
    }

    /**
     * Opens password recovery and blanks the stored IM token preference.
     */
    public void forgetPass(View v) {
        startActivity(new Intent(this, FindPwdActivity.class));
        PreferencesUtils
                .putString(LoginActivity.this, IMinit.TOKEN, "");
    }
    
    /**
     * Asks the server to text a code to the account in the code field. The countdown starts before
     * the request is sent and is cancelled and reset if sending fails. The submit button is not
     * touched here.
     */
    private void getValidCode() {
        String loginCode = userCode.getText().toString().trim();

        if (TextUtils.isEmpty(loginCode)) {
            BaseResp.makeText(this, getString(R.string.user_job_num_hint) + "不能为空!");
        } else {
                HttpService service = new HttpService(this);

                ParamsMap params = new ParamsMap(getTabletDevice(), getOsVersion(), getDeviceId_2());
                Map<String, Object> map = params.getParams();
                map.put("acc_nbr", loginCode);
                map.put("service_code", "PORTAL_SMS_SEND");

                mTimeCount.start();
                service.getHttpRequest(new RequestCallBack() {
                    @Override
                    public void onSuccess(Object t) {
                        if (!isFinishing()) {
                            D.d(t);
                            BaseResp resp = BaseResp.fromJson(t, BaseResp.class);
                            if (!BaseResp.isSuccess(resp)) {
                                BaseResp.makeText(LoginActivity.this, resp, "获取短信验证码失败");
                                mTimeCount.cancel();
                                mTimeCount.reset();
                            } else {
                                BaseResp.makeText(LoginActivity.this,"短信验证码已发送");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        if (!isFinishing()) {
                            String s = !TextUtils.isEmpty(strMsg) ? strMsg : "获取短信验证码失败";
                            BaseResp.makeText(LoginActivity.this, s);
                            mTimeCount.cancel();
                            mTimeCount.reset();
                        }
                    }
                }, map, Constants.SMS_SEND);
        }
    }

    /**
     * Looks up a MainActivity registered with AppManager and finishes it if one exists; when none
     * is found, nothing happens.
     */
    private void isExistenceMainActivity() {
        Activity activity = AppManager.getActivity(MainActivity.class);
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handed to DoubleClickExitHelper, and its return value decides whether
        // the event counts as consumed; other keys keep the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return mDoubleClickExitHelper.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

}
