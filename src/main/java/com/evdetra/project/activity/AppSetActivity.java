/*
 * Settings screen that picks one of three layouts from the "openType" intent extra: gesture
 * pattern setup ("password"), background choice ("setbg") or client update ("updateClient"). In
 * gesture mode the drawn pattern is read from the "gesturePwd" ClientDataCache entry and stored as
 * a PasswordVO row in the FinalDb database, either as a fresh row (first setup) or by overwriting
 * the existing one (change). In update mode ClientService is queried once, the version, date and
 * size are shown, and confirming the dialog starts a DownLoadManager download. The static instance
 * field points at the latest created screen.
 */
package com.evdetra.project.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinatelecom.xinjiang.portal.R;
import com.zenronix.core.FinalDb;
import com.zenronix.core.annotation.view.ViewInject;
import com.zenronix.core.cache.ClientDataCache;
import com.evdetra.project.Constants;
import com.evdetra.project.engine.DownLoadManager;
import com.evdetra.project.engine.model.ParamsVO;
import com.evdetra.project.engine.model.PasswordVO;
import com.evdetra.project.engine.model.TrayVO;
import com.evdetra.project.engine.service.ClientService;
import com.evdetra.project.view.NinePointLineView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 设置主页面,切换背景、手势密码设置、客户端升级
 */
@SuppressLint({ "ResourceAsColor", "NewApi", "SimpleDateFormat" })
public class AppSetActivity extends BaseActivity {

	private static final String TAG = "AppSetActivity";
	/*
	 * 背景选择
	 */
	@ViewInject(click="theme1Click",id = R.id.theme1)
	LinearLayout absoluteTheme1;
	@ViewInject(click="theme2Click",id = R.id.theme2)
	LinearLayout absoluteTheme2;
	@ViewInject(click="theme3Click",id = R.id.theme3)
	LinearLayout absoluteTheme3;
	@ViewInject(click="theme4Click",id = R.id.theme4)
	LinearLayout absoluteTheme4;
	@ViewInject(click="theme5Click",id= R.id.theme5)
	LinearLayout absoluteTheme5;
	@ViewInject(id = R.id.theme1_using)
	ImageButton theme1Using;
	@ViewInject(id = R.id.theme2_using)
	ImageButton theme2Using;
	@ViewInject(id = R.id.theme3_using)
	ImageButton theme3Using;
	@ViewInject(id = R.id.theme4_using)
	ImageButton theme4Using;
	@ViewInject(id = R.id.theme5_using)
	ImageButton theme5Using;

	
	/**
	 * 组件初始化
	 */
	@ViewInject(id = R.id.set_pass_layout_yijing)
	LinearLayout passLayoutYijing;
	@ViewInject(id = R.id.set_pwd_msg)
	TextView setPwdMsg;
	//客户端更新
	@ViewInject(id = R.id.version)
	TextView clicentVersion;
	// Shown only when the server version differs from the local one; it and clicentUpdateButtonNo
	// are swapped in checkClientUpdate and again once a download starts.
	@ViewInject(click="clicentUpdateButtonClick",id = R.id.clicent_update_button)
	Button clicentUpdateButton;
	@ViewInject(id = R.id.clicent_update_button_no)
	Button clicentUpdateButtonNo;
	@ViewInject(id = R.id.update_date)
	TextView updateDate;
	@ViewInject(id = R.id.version_size)
	TextView versionSize;
	//修改密码
	@ViewInject(click="modifyPasswordBtnClick",id = R.id.modify_password_btn)
	Button modifyPasswordBtn; 
	@ViewInject(click="gesturePwdBtnClick",id=R.id.gesture_pwd_btn)
	Button gesturePwdBtn; 
	// Reset button, made visible by passInitView; it redraws the pattern grid and clears the
	// cached pattern.
	@ViewInject(click="titleCzBtnClick",id=R.id.title_cz_btn)
	Button titleCzBtn;
	@ViewInject(id=R.id.android_set_pass)
	LinearLayout linearLayoutPass;
	@ViewInject(click="restPwdClick",id=R.id.reset_pwd)
	Button reset_pwd;
	@ViewInject(id=R.id.is_set_pwd)
	TextView is_set_pwd;
	//部门，职位，用户名初始化
	@ViewInject(id=R.id.user_name_linearLayout)
	LinearLayout userNameLinearLayout;
	@ViewInject(id=R.id.department_linearLayout)
	LinearLayout departmentLinearLayout;
	@ViewInject(id=R.id.post_linearLayout)
	LinearLayout postLinearLayout;
	@ViewInject(click="userNameBtnClick",id=R.id.user_name_btn)
	Button userNameBtn;
	@ViewInject(click="departmentBtnClick",id=R.id.department_btn)
	Button departmentBtn;
	@ViewInject(click="postBtnClick",id=R.id.post_btn)
	Button postBtn;
	@ViewInject(id=R.id.region_name)
	TextView regionName;
	@ViewInject(id=R.id.login_code)
	TextView loginCode;
	@ViewInject(id=R.id.reg_pad_user_name)
	EditText  userNameText;
	@ViewInject(id=R.id.reg_pad_department)
	EditText  regRadDepartment;
	@ViewInject(id=R.id.reg_pad_post)
	EditText  padPost;
	@ViewInject(id=R.id.appSetPad)
	RelativeLayout appSetPad;

	/** 顶部导航栏中间的区域名称 */
	@ViewInject(id = com.zenronix.commonlibrary.R.id.title_bar_name)
	TextView titleBarNames;
	/** 顶部导航栏右侧菜单按钮 */
	@ViewInject(id = R.id.title_bar_menu_share)
	ImageButton titleBarMenuBtn1;
	/** 顶部导航栏左侧按钮显示的文字 */
	@ViewInject(click="goBack",id = R.id.tv_left)
	private TextView mTvLeft;

	// Bound to goBack like mTvLeft; it is hidden in gesture mode, so there the left label is the
	// only way back.
	@ViewInject(click="goBack",id = com.zenronix.commonlibrary.R.id.title_bar_menu_btn)
	ImageButton appMenu;
	
    // Created in onCreate; gesturePwdBtnClick and deletePwd use it to read and write PasswordVO
    // rows.
    private FinalDb finalDb = null;
	// Compared with pwd_type: SETTING_PWD means first-time setup (replace all rows and go to
	// MainActivity), UPDATE_PWD means change the pattern of the first stored row.
	private static final String SETTING_PWD = "add_p";
	private static final String UPDATE_PWD = "update";
	// Read from ClientDataCache in onCreate; if the "loginCode" entry is missing, toString throws,
	// the catch swallows it, and neither field is filled.
	private String user_login_code;
	private String user_login_pwd;
	private String pwd_type;
	boolean isSetFirst=false;
    //客户端更新
    TrayVO trayVO=null;
	/**
	 * DownLoadCallBack接口,用于客户端安装包下载
	 */
	public DownLoadManager.DownLoadCallBack downLoadCallBack = new DownLoadManager.DownLoadCallBack() {
		@Override
		public void onSuccess(File cachedFile) {
    	}

		@Override
		public void onFailure(Throwable error, String strMsg) {
     	}
    };
	// Set at the end of onCreate, so it refers to the most recently created instance of this
	// screen.
	public static AppSetActivity instance=null;
	   
	/**
	 * 当前Activity被调用时执行初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
	 
	    finalDb = FinalDb.create(this);
	    //获取登录信息
	    try{
	    	user_login_code=ClientDataCache.getBusinessData("loginCode").toString();
	   	    user_login_pwd=ClientDataCache.getBusinessData("loginPwd").toString();
	    }catch(Exception e){
	    }
	    // The three string checks are separate ifs, but only one can match; each sets its layout
	    // before running the init method that uses that layout's bound views.
	    String openType = intent.getStringExtra("openType");
		if (openType.equals("password")) {
			 // Only set in password mode; passInitView, titleCzBtnClick and gesturePwdBtnClick all
			 // depend on it.
			 pwd_type=intent.getStringExtra("password_type");
			setContentView(R.layout.app_set_pass_layout);
			passInitView();
		}
		if(openType.equals("setbg")){
			setContentView(R.layout.app_set_bg_layout);
			setBgInitView();
		}
		if(openType.equals("updateClient")){
			setContentView(R.layout.app_set_clientupdate_layout);
			updateInitView();
		}
		titleBarMenuBtn1.setVisibility(View.GONE);
		instance=this;
	}
	
	    /**
	     * goback
	     * @param v
	     */
	    @Override
	    public void goBack(View v) {
	    	// Both the left text label and the title menu button call this, so either one closes
	    	// the screen.
	    	finish();
	    }
	    /**
	   	 * 修改密码点击事件
	   	 * 
	   	 * @param v
	   	 */
	    public void modifyPasswordBtnClick(View v){
	    	Intent intent = new Intent(getApplicationContext(),
					ModifyPasswordActivity.class);
			startActivity(intent);
	    }
	   	/**
	   	 * 手势密码按钮事件
	   	 * 
	   	 * @param v
	   	 */
	   	public void gesturePwdBtnClick(View v) {
	   		// The labelled block lets the empty-pattern check leave with break delete, skipping
	   		// both the save and the update branches.
	   		delete:{
	   		String gesturePwd=(String) ClientDataCache.getBusinessData("gesturePwd");
	   		// Comparing against "" first avoids calling a method on a null pattern; both empty and
	   		// null show the prompt.
	   		if( "".equals(gesturePwd)||gesturePwd==null){
	   			Toast.makeText(this, "请设置您的手势密码!", Toast.LENGTH_LONG).show();
	   			break delete;
	   		}
	   		//add_p
	   		if(pwd_type.equals(SETTING_PWD)){
	   			//保存到数据库
	   			JSONObject userInfo=(JSONObject) ClientDataCache.getBusinessData("UserInfo");
	   			
	   			// The row id is the login code, so each login has one row; it stores the pattern,
	   			// the login password read in onCreate, today's date as yyyy-MM-dd and the account
	   			// number from UserInfo.
	   			PasswordVO vo=new PasswordVO();
	   	    	try {
					vo.setId(userInfo.getString("login_code"));
					vo.setPwd(gesturePwd);
			    			
					vo.setLoginCode(userInfo.getString("login_code"));
					vo.setLoginPwd(user_login_pwd);
					vo.setCrateDate(formatString(new Date()));
					vo.setNumber(userInfo.getString("acc_nbr"));
					//删除手机设置的信息（新的齐备后才删旧的）
					deletePwd();
					// Every getString call runs before deletePwd, so a missing UserInfo key throws
					// into the catch while the old row is still in place.
					finalDb.save(vo);
					// After saving, MainActivity opens and finish() removes this screen, so Back
					// does not return to setup.
					Intent intent = new Intent(this,MainActivity.class);
					startActivity(intent);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
	    		
	   		}
	   		// Independent of the setup branch: only the first row from findAll is changed. When
	   		// the table is empty nothing is written, but the success toast still shows and
	   		// AppGestureActivity still opens.
	   		if(pwd_type.equals(UPDATE_PWD)){
	   			List<PasswordVO> list=finalDb.findAll(PasswordVO.class);
	   			if(!list.isEmpty()){
	   				PasswordVO passwordVO=list.get(0);
	   				passwordVO.setPwd(gesturePwd);
		   			finalDb.update(passwordVO);
	   			}
	   			Toast.makeText(this, "手势修改成功,请您牢记！",
						Toast.LENGTH_SHORT).show();
	   			Intent intent = new Intent(this,AppGestureActivity.class);
    			startActivity(intent);
	   		}
	   		}
	    		
	    }
	    /**
	     * 删除已保存的手势密码
	     */
	    private void deletePwd(){
	    	// Deletes rows one at a time; an empty table makes this a no-op.
	    	List<PasswordVO> list=finalDb.findAll(PasswordVO.class);
	    	if(!list.isEmpty()){
	    		for(PasswordVO passwordVO:list){
	    			finalDb.delete(passwordVO);
	    		}
	    	}
	    	
	    }
	    
	    /**
	     * 初始化手势密码界面
	     */
	    private void passInitView() {
	    	//得到手机大小设置手势图的大小
			View v = new NinePointLineView(this,setPwdMsg,pwd_type,getPhoneWidth(),getPhoneWidth(),this);
			// The grid is built square, with both sides from getPhoneWidth(), and is given
			// setPwdMsg, pwd_type and this activity.
			linearLayoutPass.addView(v);
	        // The title starts as the change-pattern text and is replaced in setup mode; the left
	        // back label is shown only when changing an existing pattern.
	        titleBarNames.setText("修改手势密码");
		    appMenu.setVisibility(View.GONE);
		    if(pwd_type.equals(SETTING_PWD)){
		    	titleBarNames.setText("设置手势密码");
		    }else{
		    	mTvLeft.setVisibility(View.VISIBLE);
		    }
		    titleCzBtn.setVisibility(View.VISIBLE);
	    }
	    
	    /**
	     * 重置功能
	     * 
	     * @param v
	     */
	    public void titleCzBtnClick(View v) {
	    	//重置
	    	linearLayoutPass.removeAllViews();
	    	// The old grid is removed before a fresh one is added, so only one grid is ever
	    	// attached; clearing "gesturePwd" makes gesturePwdBtnClick show the set-pattern prompt
	    	// until a new pattern is drawn.
	    	View pointView = new NinePointLineView(this,setPwdMsg,pwd_type,getPhoneWidth(),getPhoneWidth(),this);
	    	linearLayoutPass.addView(pointView);
	    	setPwdMsg.setText("任意顺序链接四个点或以上");
	    	ClientDataCache.addBusinessData("gesturePwd", "");
	    }

	    
	    /**
	     * 背景选择初始化
	     * 
	     */
	    public void setBgInitView() {
			titleBarNames.setText("选择背景");
	    }
	    
	    /**
	     * 客户端更新
	     * 
	     */
	    public void updateInitView() {
	    	// Sets the title and then runs the version check at once, while the update layout is
	    	// opening.
	    	titleBarNames.setText("客户端更新");
	    	checkClientUpdate();
	    }
	    
	    /**
		 * 获得主题存放路径
		 * @return
		 */
		public String getFilePath() {
			// Gives <external storage>/Android/data/<package name>/themes/ with a trailing
			// separator added after getPath.
			File extAppDir = new File( 
					Environment.getExternalStorageDirectory(),
					"/Android/data/"+this.getApplicationInfo().packageName+"/themes/");
			return extAppDir.getPath()+File.separator;
		}
		/**
		 * 解析yyyy-MM-dd格式的日期字符串,失败时返回null
		 * @param date
		 * @return 
		 */
		public Date parseDate(String date) {
			// A new formatter is made on each call; parse reads only the leading yyyy-MM-dd part,
			// so trailing text such as a time is ignored; on a ParseException it returns null.
			SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd"); 
			Date d = null;
			try {
				d = sdf.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return d;
		}
		/**
		 * 日期类型转String
		 * @param value
		 * @return 
		 */
		public String formatString(Date value) {
			// Throws on a null date; checkClientUpdate's catch turns that into the failure toast.
			SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd"); 
			return sdf.format(value);
		}
		
		/**
		 * 检查客户端最新更新
		 */
		public void checkClientUpdate() {
			//当前最新版本查询
			ClientService service = new ClientService(this);
			// The request carries device type, OS version, device id, this package name as portal
			// id and the built-in version constant.
			ParamsVO paramsVO=new ParamsVO(getTabletDevice(),getOsVersion(),getDeviceId_2());
			String packageName=getPackageName();
			paramsVO.setPortalId(packageName);
			paramsVO.setPortalVersion(Constants.PORTAL_OBJECT_VERSION);
			try {
			    // The check runs on the calling thread, and any exception from it or from the
			    // labels below ends in the toast.
			    trayVO=service.clientUpdateCheck(paramsVO);
			    clicentVersion.setText(Constants.PORTAL_OBJECT_VERSION);
			   if(trayVO!=null){
				    // The server date is parsed and re-formatted as yyyy-MM-dd; an unparsable date
				    // makes formatString throw into the catch.
				    updateDate.setText(formatString(parseDate(trayVO.getPortalDate())));
			 	   String fileSize=String.valueOf(trayVO.getFileSize()) ;
			 	   // The file size is shown as returned, with "MB" appended.
			 	   versionSize.setText(fileSize+"MB");
			    }
			    // Plain string inequality: any version other than the local constant, older or
			    // newer, shows the update button.
			    if(trayVO!=null&&!trayVO.getPortalVersion().equals(Constants.PORTAL_OBJECT_VERSION)){
				    clicentUpdateButton.setVisibility(View.VISIBLE);
				    clicentUpdateButtonNo.setVisibility(View.GONE);
			    }
			} catch (Exception e) {
				Toast.makeText(this , "客户端检查失败！"+e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
		/**
		 * 客户端更新
		 * @param v
		 */
		public void clicentUpdateButtonClick(View v) {
			try {
				// The extra warning line and the go-home cancel behaviour apply whenever the
				// force-update value is not "10A". With no check result, trayVO is null and the
				// catch stops the dialog.
				String content = "确认更新" + this.getResources().getText(com.ab.R.string.app_name)+"?";
				if(!trayVO.getPortalForceUpdate().equals("10A")){
					content = "确认更新" + this.getResources().getText(com.ab.R.string.app_name)+"?\n\n如果不更新将无法使用！";
				}
				 // Not cancelable, so the dialog closes only through one of its two buttons.
				 new AlertDialog.Builder(this)
				.setTitle("更新提示")
				.setMessage(content)
				.setCancelable(false)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// For the same flag value as the warning, cancelling sends the user to the
						// home screen; otherwise the dialog just closes.
						if(!trayVO.getPortalForceUpdate().equals("10A")){
							Intent intent = new Intent("android.intent.action.MAIN"); 
							intent.addCategory("android.intent.category.HOME"); 
							startActivity(intent);
						}	
					}
				})
				.setPositiveButton(
						"确认", 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, 
									int which) {
								// The download URL is the service prefix plus the package path
								// from the check result; once the download starts the buttons
								// switch, so the update button is hidden.
								String url =Constants.SERIVCE_DOWNLOAD+ trayVO.getPkgUrl();
								DownLoadManager downLoadManager = new DownLoadManager(AppSetActivity.this, 1);
								downLoadManager.downLoadFile(url, downLoadCallBack);
								clicentUpdateButton.setVisibility(View.GONE);
							    clicentUpdateButtonNo.setVisibility(View.VISIBLE);
							}
						}).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * 跳转摄像头
		 * @param v
		 */
		public void startCamera(View v){
			Toast.makeText(this, "ddddd", Toast.LENGTH_SHORT).show();
			// Fires the system image-capture action with request code 1.
			Intent i =  new Intent("android.media.action.IMAGE_CAPTURE");
			startActivityForResult(i, 1); 
		}
}
