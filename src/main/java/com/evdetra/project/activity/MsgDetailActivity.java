/*
 * Shows one push or in-app message with its title, date, text, a list of attached files and a
 * button tied to an app. onCreate builds the file adapter and flashes a loading dialog for one
 * second. 150 ms later it runs initView, which reads the message from the launch Intent and then
 * calls showFiles. showFiles fills the list from the customContent JSON or, when that yields no
 * files, asks the server by message id. The parsers overwrite the shared fields msgType, appid,
 * action_page, params and the text fields. showUiData then reads them to decide whether the app
 * button appears and whether its tag is start, update or down, which messageClick acts on.
 */
package com.evdetra.project.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenronix.commonlibrary.R;
import com.zenronix.core.HttpService;
import com.zenronix.core.annotation.view.ViewInject;
import com.zenronix.core.cache.ClientDataCache;
import com.zenronix.customview.loading.CustomLoading;
import com.zenronix.mp.framework.utils.version.VersionUtils;
import com.evdetra.project.Constants;
import com.evdetra.project.adapter.MessageDetailAdapter;
import com.evdetra.project.engine.AMS;
import com.evdetra.project.engine.model.AppInfoVO;
import com.evdetra.project.engine.model.AppUpCheckVO;
import com.evdetra.project.engine.model.Application;
import com.evdetra.project.engine.model.FileVO;
import com.evdetra.project.engine.model.ParamsMap;
import com.evdetra.project.engine.model.ParamsVO;
import com.evdetra.project.engine.service.AppService;
import com.evdetra.project.push.MyPushMessageReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★
//★★★★★★★★★★★★★名称: 消息详情
//★★★★★★★★★★★★★描述: 消息详情 界面
//★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★
@TargetApi(9)
@SuppressWarnings("deprecation")
public class MsgDetailActivity extends BaseActivity {

    /**
     * Bound from the layout set in onCreate; showUiData writes msgTitle, msgDate and msgContent
     * into these three views.
     */
    @ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.msg_title)TextView  title;     //标题
    @ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.msg_time)TextView  date;      //时间
    @ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.msg_content)TextView  content;   //内容
    /**
     * The tag string that showUiData sets on this button (start, update or down) picks the branch
     * messageClick takes.
     */
    @ViewInject(click = "messageClick", id = com.chinatelecom.xinjiang.portal.R.id.message_for_app)
    ImageView messageForApp;

    //获取文件列表ListView
    @ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.lv_files)ListView mListView;
    /**
     * Backing list of mAdapter: showFiles appends parsed files to it and the server callback
     * replaces its contents, each followed by notifyDataSetChanged so the ListView redraws.
     */
    private List<FileVO> mData;
    private MessageDetailAdapter mAdapter;

    /**
     * Both the text back link and the title-bar menu button send their clicks to goBack.
     */
    @ViewInject(click = "goBack", id = com.chinatelecom.xinjiang.portal.R.id.tv_left)
    private TextView mTvLeft;
    @ViewInject(click = "goBack", id = R.id.title_bar_menu_btn)
    private ImageButton appMenu;
    /**
     * Shown by show and closed one second later, or in onDestroy if the screen closes first.
     */
    private CustomLoading customLoading;

    //接收数据
    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.chinatelecom.xinjiang.portal.R.layout.activity_msg_info);
        // The menu button is hidden and the text back link shown instead; initView later gives the
        // hidden button a back-arrow background.
        appMenu.setVisibility(View.GONE);
        mTvLeft.setVisibility(View.VISIBLE);
        customLoading = new CustomLoading(this, "拼命加载中,请稍后...");
        mIntent = getIntent();
        // Assigned here after the field initializer has set it to null; getCheckApp relies on it
        // for the update check.
        service = new AppService(this);
        mData = new ArrayList<FileVO>();
        mAdapter = new MessageDetailAdapter(this, mData);
        mListView.setAdapter(mAdapter);
        // initView is posted with a 150 ms delay, so the Intent is read and the views filled after
        // onCreate has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initView();
            }
        }, 150);
        // The dialog closes on its own timer, whether or not initView or the server request has
        // finished.
        show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // messageClick disables the button on each tap; re-enabling it here lets the user tap
        // again on coming back to this screen.
        messageForApp.setEnabled(true);
    }

    //显示遮罩
    private Handler handlers = new Handler();
    /**
     * The show call goes through handlers and the close through a second Handler 1000 ms later;
     * both Handlers belong to the main thread, so both dialog calls run there.
     */
    private void show() {
        handlers.post(showDialogRunnable);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                customLoading.closeDialog();
            }
        }, 1000);
    }
    Runnable showDialogRunnable = new Runnable() {
        public void run() {
            customLoading.showDialog();
        }
    };

    /**
     * Used by getCheckApp for the update request.
     */
    private AppService service = null;
    /**
     * These start as empty strings so showUiData and showFiles have non-null defaults when a
     * parser stops early; the non-push branch of initView can still set the text fields to null
     * when an extra is missing.
     */
    private String appid = "", msgType = "", action_page = "", params = "";
    private String msgTitle = "", msgContent = "", msgDate = "", msgId="", customContent="";

    /**
     * Baidu-push launches carry one JSON string under KEY_MESSAGE; any other launch passes title,
     * content, date and customContent as separate extras. Either way showFiles then runs on
     * customContent, which may still be "" (a launch without it).
     */
    private void initView() {
        String from = mIntent.getStringExtra(MyPushMessageReceiver.KEY_FROM);
        if (MyPushMessageReceiver.VALUE_BAIDU.equals(from)) {
            String messageJson = mIntent.getStringExtra(MyPushMessageReceiver.KEY_MESSAGE);
            parseJsonMessage(messageJson);
        } else {
            msgTitle = mIntent.getStringExtra("title");
            msgContent = mIntent.getStringExtra("content");
            msgDate = mIntent.getStringExtra("date");
            customContent = mIntent.getStringExtra("customContent");
            // A missing extra becomes an empty string so showFiles always receives a non-null
            // value to parse.
            if (customContent == null) customContent = "";
        }
        // showFiles can overwrite msgTitle, msgContent and msgDate from the JSON, which is why
        // showUiData runs only after it.
        showFiles(customContent);

        //隐藏标题分享按钮
        ImageButton appShare = (ImageButton)findViewById(com.chinatelecom.xinjiang.portal.R.id.title_bar_menu_share);
        appShare.setVisibility(View.GONE);
        appMenu.setBackgroundResource(com.chinatelecom.xinjiang.portal.R.drawable.backbutton);
        ((TextView)findViewById(R.id.title_bar_name)).setText("消息详情");
        showUiData();
    }

    /**
     * The button stays hidden for content-only messages (msg_type NONE), for apps the user lacks
     * authority for and for hidden apps. Otherwise it becomes visible with an image and tag chosen
     * by install and version state.
     */
    private void showUiData() {
        title.setText(msgTitle);
        date.setText(msgDate);
        content.setText(msgContent);
        if(TYPE_NONE.equals(msgType)||!AMS.getInstance().checkAuthorityAppId(appid)||AMS.getInstance().checkHideAppId(appid)){
            messageForApp.setVisibility(View.GONE);
        }else{
            messageForApp.setVisibility(View.GONE);
            if(appid!=null&&AMS.getInstance().checkAuthorityAppId(appid)){
                messageForApp.setVisibility(View.VISIBLE);
                try {
                    if (AMS.getInstance().isInstall(appid)) {
                        messageForApp.setImageResource(com.chinatelecom.xinjiang.portal.R.drawable.open_app);
                        // An installed app keeps tag start unless checkAppUpdate returns a record
                        // and VersionUtils.compare returns true for the installed version against
                        // checkVO's current version; then the update image and tag are used.
                        AppUpCheckVO checkVO = AMS.getInstance().checkAppUpdate(appid);
                        if (checkVO==null||!(VersionUtils.compare(AMS.getInstance().getApp(appid).getVersion(), checkVO.getCurVersion()))) {
                            messageForApp.setTag("start");
                        }else{
                            messageForApp.setImageResource(com.chinatelecom.xinjiang.portal.R.drawable.update_app);
                            messageForApp.setTag("update");
                        }
                    }else{
                        // Not installed: download image and tag down, which messageClick handles
                        // like update.
                        messageForApp.setImageResource(com.chinatelecom.xinjiang.portal.R.drawable.down_app_btn);
                        messageForApp.setTag("down");
                    }
                    messageForApp.setVisibility(View.VISIBLE);
                }catch(Exception e){
                }
            }
        }
    }

    /**
     * Reads title and description from the push JSON. When custom_content is an object, its text
     * is kept for showFiles and the date is read from inside it. When custom_content is absent or
     * not an object, create_date and msg_id come from the top level, and msgId later serves
     * showFiles as a fallback id. A failure at any point leaves the remaining fields at their
     * earlier values.
     */
    private void parseJsonMessage(String messageJson) {
        try {
            JSONObject message = new JSONObject(messageJson);
            msgTitle = message.getString("title");
            msgContent = message.getString("description");

            try {
                // This local shadows the field of the same name, so the raw text has to be stored
                // through this.customContent.
                JSONObject customContent = message.getJSONObject("custom_content");
                this.customContent = message.getString("custom_content");
                msgDate = customContent.getString("create_date");
            } catch (JSONException e) {
                msgDate = message.getString("create_date");
                msgId = message.getString("msg_id");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Parsed files are appended to the adapter list. An empty result means no files array or
     * unparseable JSON; the id is then taken from customContent's msg_id, falling back to msgId,
     * and the server is asked for the message. For example {"msg_id":"42"} has no msg_type, so
     * parsing yields no files and id 42 is requested. With no id, nothing is loaded.
     */
    private void showFiles(String customContent) {
        List<FileVO> files = parseJsonCustomContent(customContent);
        if (files != null && files.size() <=0) {
            String messageId;
            try {
                JSONObject customJson = new JSONObject(customContent);
                messageId = customJson.getString("msg_id");
            } catch (JSONException e) {
                messageId = msgId;
            }
            if (TextUtils.isEmpty(messageId)) return;
            getMessageDetail(messageId);
        } else {
            mData.addAll(files);
            mAdapter.notifyDataSetChanged();     
        }
    }

    /**
     * Sends a PORTAL_MSG_LIST_QRY request carrying the message id and the cached ticket through
     * HttpService. The list this method returns is filled only inside the success callback.
     */
    private List<FileVO> getMessageDetail(String messageId) {
        final List<FileVO> list = new ArrayList<FileVO>();
        ParamsMap map = new ParamsMap(getTabletDevice(), getOsVersion(), getDeviceId_2());
        Map<String, Object> params = map.getParams();
        params.put("service_code", "PORTAL_MSG_LIST_QRY");
        params.put("msg_id", messageId);
        // String.valueOf turns a missing ticket into the text "null" rather than a null value.
        final String ticket = String.valueOf(ClientDataCache.getBusinessData("ticket"));
        params.put("ticket", ticket);
        HttpService service = new HttpService(this, "加载中,请稍后...");
        service.getHttpRequest(new HttpService.RequestCallBack() {
            @Override
            public void onSuccess(Object t) {
                try {
                    JSONObject root = new JSONObject(t.toString());
                    String code = root.getString("code");
                    String msg = root.getString("msg");
                    if (code.equals("0000")) {
                        // Only the first element of data is used; an empty array throws, and the
                        // catch below ends the callback with no further action.
                        JSONObject data = root.getJSONArray("data").getJSONObject(0);
                        String msg_content_str = data.getString("msg_content");
                        // msg_content is parsed like customContent, so it also overwrites the
                        // message fields that showUiData then redraws.
                        list.addAll(parseJsonCustomContent(msg_content_str));
                        mData.clear();
                        mData.addAll(list);
                        mAdapter.notifyDataSetChanged();
                        showUiData();
                        
                    }else if(code.equals("AT01")){
                        // 票据失效,跳转到登陆页面									
                        Intent intent = new Intent(MsgDetailActivity.this,
                                LoginActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(MsgDetailActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                // A null strMsg gives a generic failure toast; otherwise the reason is appended to
                // the message.
                if (strMsg != null) {
                    showToast("获取消息详情失败," + strMsg);
                } else {
                    showToast("服务请求失败!");
                }
            }

        }, params, Constants.PORTAL_MSG_LIST_QRY);
        return list;
    }

    /**
     * msg_type value for content-only messages; these carry no app_id or action_page and never
     * show the app button.
     */
    private final static String TYPE_NONE = "NONE";//无操作，用于展示内容列表

    /**
     * Parses a customContent JSON and, as a side effect, sets msgType, msgTitle and msgContent,
     * plus appid and action_page for any type but NONE. create_date and params are optional. A
     * missing required key or files array ends parsing, leaving the list empty or partly filled
     * while fields already set stay changed. Never returns null.
     */
    public List<FileVO> parseJsonCustomContent(String customContent) {
        List<FileVO> list = new ArrayList<FileVO>();
        try {
            JSONObject root = new JSONObject(customContent);
            msgType  = root.getString("msg_type");
            msgTitle = root.getString("title");
            msgContent  = root.getString("content");
            if(!TYPE_NONE.equals(msgType)){
                appid  = root.getString("app_id");
                action_page  = root.getString("action_page");
            }
            try{
                msgDate   = root.getString("create_date");
            }catch(Exception e){}
            try{
                // Every double quote is stripped: params {"a":"1"} is stored as {a:1}.
                params  = root.getString("params").replaceAll("\"", "");
            }catch(Exception e){}
            JSONArray files  = root.getJSONArray("files");
            parseFiles(list, files);
        } catch (JSONException e) {
        }

        return list;
    }

    /**
     * Appends one FileVO per array element in order. A missing file_name, file_type or
     * download_url throws to the caller after the earlier entries have already been added.
     */
    public void parseFiles(List<FileVO>  list, JSONArray files)
            throws JSONException {
        for (int i = 0; i < files.length(); i++) {
            FileVO fileVO = new FileVO();
            JSONObject file = files.getJSONObject(i);
            fileVO.setFile_name(file.getString("file_name"));
            fileVO.setFile_type(file.getString("file_type"));
            fileVO.setDownload_url(file.getString("download_url"));
            list.add(fileVO);
        }
    }

    /**
     * Builds a one-element array: appid x with version 1.0 gives [{"app_id":"x","version":"1.0"}],
     * the form getCheckApp sends as its version list.
     */
    public String getAppVersionAndId(String appid, String version) {
        JSONArray versionArr = new JSONArray();
        JSONObject obj = new JSONObject();
        try {
            obj.put("app_id", appid);
            obj.put("version", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        versionArr.put(obj);
        return versionArr.toString();
    }

    /**
     * Initialises AMS, reads the installed version of appid and asks AppService for updates. It
     * returns the first result, or null when the list is empty or the request throws.
     */
    private AppUpCheckVO getCheckApp(){
        AMS ams = AMS.getInstance();
        ams.init(this);

        Application application = ams.getApp(appid);
        ParamsVO paramsVO = new ParamsVO();
        String versions = getAppVersionAndId(appid, application.getVersion());

        paramsVO.setAppVersionList(versions);

        try {
            List<AppUpCheckVO> appVoList = service.checkUpdateApp(paramsVO);
            if(!appVoList.isEmpty()){
                return appVoList.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The button stays disabled until onResume. Tag start launches the app through AMS with the
     * message's params and action_page; update, down or no tag only show an under-construction
     * toast.
     */
    public void messageClick(View v){
        messageForApp.setEnabled(false);
        String tag = (String)messageForApp.getTag();
        if("start".equals(tag)){
            AMS ams = AMS.getInstance();
            ams.startApp(appid,params,action_page);
        }else if("update".equals(tag)){
            Toast.makeText(this,"正在建设中",Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(this,"正在建设中",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Request code 1 with result 1 reruns initView to rebuild the screen from the launch Intent;
     * result 2 reports that the app has gone offline.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1){
            if(resultCode == 1){
                initView();
            }else if(resultCode == 2){
                Toast.makeText(this,"该应用已下线",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Queries AppService for the given ids within the user's region, read as latn_id from the
     * cached UserInfo JSON. It returns the first match, or null when there is none or anything
     * throws, including a missing UserInfo.
     */
    public AppInfoVO getAppById(String appIds){
        AppService service = new AppService(this);
        //获取用户区域信息
        org.json.JSONObject userInfo = (org.json.JSONObject)ClientDataCache.getBusinessData("UserInfo");
        ParamsVO appParams = new ParamsVO(getTabletDevice(),getOsVersion(),getDeviceId_2());
        List<AppInfoVO> infoList = new ArrayList<AppInfoVO>();
        try {
            appParams.setRegionIds(userInfo.getString("latn_id"));
            appParams.setAppIds(appIds);
            infoList = service.getAppList(appParams);
            if(!infoList.isEmpty()){
                return infoList.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is handled; a held key (repeat count above zero) falls
        // through to the default handling. finish uses the same slide animation as goBack.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(R.anim.slide_left_in,
                    R.anim.slide_left_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void goBack(View v) {
        finish();
        overridePendingTransition(R.anim.slide_left_in,
                R.anim.slide_left_out);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Closes the dialog in case the one-second close in show has not fired yet.
    	if(customLoading!=null){
    		customLoading.closeDialog();
    	}
    }
    
}
