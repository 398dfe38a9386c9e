/*
 * Shows either a login form or the signed-in account, depending on the login state held by
 * AppSession. A login runs as two requests in a background LoginTask. The first fetches a token
 * and public key for the user name. The second posts login parameters built from them. On success
 * the session fields are stored in AppSession, broadcasts notify other screens, and the activity
 * finishes with RESULT_OK. When the server asks for a check code, a dialog collects it and starts
 * a new LoginTask, with needCheckCode, checkCodeId and errorVaildateInfoTxt carrying that state
 * between attempts. Logout clears the session and saves the user name to prefill the form next
 * time.
 */
package com.lanvero.taobao.bookstore.activity.homepage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvero.taobao.bookstore.R;
import com.lanvero.taobao.bookstore.activity.basic.TaobaoBookStoreActivity;
import com.lanvero.taobao.bookstore.common.AppSession;
import com.lanvero.taobao.bookstore.domain.TaobaoUser;
import com.lanvero.taobao.bookstore.http.TaobaoHttpClient;
import com.lanvero.taobao.bookstore.imagemanager.ImageLoader;
import com.lanvero.taobao.bookstore.util.CommonUtil;
import com.lanvero.taobao.bookstore.util.DataSaveAndRead;
import com.lanvero.taobao.bookstore.util.LoginUtil;
import com.lanvero.taobao.bookstore.util.WirelessApiPraseUtil;
import com.lanvero.taobao.bookstore.widget.TaobaoProgressDilog;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends TaobaoBookStoreActivity{
	private LinearLayout account_login_ll;
	private LinearLayout account_logout_ll;
	private TextView my_account_tv;
	private Button mLogout_btn;
	private TaobaoUser mUser;
	private View.OnClickListener listener;
	private AppSession mAppSession;
	private LinearLayout mFastRegister_ll;
	private EditText userName_et;
	private EditText passwd_et;
	/**
	 * Id of the check-code challenge returned with a failed login; it is sent back with the next
	 * attempt while needCheckCode is true.
	 */
	private String checkCodeId;
	private String errorVaildateInfoTxt;
	/**
	 * When true, doInBackground adds checkCode and checkCodeId to the login parameters; the
	 * check-code dialog's confirm button sets it and the network-retry path clears it.
	 */
	private boolean needCheckCode=false;
	private AlertDialog.Builder mUserVerification;
	private EditText errorVaildateInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage_account_activity);
		displayBackBtn();
		mTitle.setText(R.string.title_taobao);
			
		_initViews();
		
		mAppSession=AppSession.getInstance();
		// The logged-out branch shows the login form and a title-bar login button; the logged-in
		// branch shows the account name and the logout button instead.
		if(!mAppSession.isLogin(mContext)){
			
			mTitleButton_right.setBackgroundResource(R.drawable.btn_common);
			mTitleButton_right.setText(getString(R.string.title_btn_login));
			mTitleButton_right.setVisibility(View.VISIBLE);
			account_login_ll.setVisibility(View.VISIBLE);
			account_logout_ll.setVisibility(View.INVISIBLE);
			
			// Reads the name that _doLogout saves under the same store and key, so the form is
			// prefilled after a logout.
			String username=new DataSaveAndRead(mContext).readData("TaobaoReader", "last_username", null);
			System.out.println("用户名:"+username);
			if( username!=null || userName_et!=null){
				userName_et.setText(username);
			}
			
		}else{
			account_login_ll.setVisibility(View.INVISIBLE);
			account_logout_ll.setVisibility(View.VISIBLE);
			
			// Without a user or a user name the account view has nothing to show, so the screen
			// closes.
			mUser=mAppSession.getUser(mContext);
			if(mUser!=null && mUser.getName()!=null){	
				my_account_tv.setText(mUser.getName());
			}else{
				finish();
			}
		}
	}
	
	private void _initViews(){
		account_login_ll=(LinearLayout)findViewById(R.id.account_login_ll);
		account_logout_ll=(LinearLayout)findViewById(R.id.account_logout_ll);
		
		my_account_tv=(TextView)findViewById(R.id.my_account_tv);
		mLogout_btn=(Button)findViewById(R.id.account_logout_btn);

		mFastRegister_ll=(LinearLayout)findViewById(R.id.account_registerByPhone_ll);
		
		userName_et=(EditText)findViewById(R.id.account_name);
		passwd_et=(EditText)findViewById(R.id.account_pwd);
		
		// One listener serves the login button, the register row and the logout button,
		// dispatching on the clicked view's id.
		listener=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int id=v.getId();
				switch (id) {
				case R.id.titlebar_btn_right:
					_doLogin();			
					break;
					
				case R.id.account_registerByPhone_ll:
					Intent intent=new Intent(mContext, PhoneRegisterInfoActivity.class);
					startActivity(intent);
					break;

				case R.id.account_logout_btn:
					_doLogout();
					break;
				
				default:
					break;
				}
				
			}
		};
		mTitleButton_right.setOnClickListener(listener);
		mFastRegister_ll.setOnClickListener(listener);	
		mLogout_btn.setOnClickListener(listener);
	}
	
	/**
	 * Rejects a name or password that is blank after trimming by shaking that field; otherwise a
	 * fresh mUser keeps the untrimmed input and a LoginTask starts, registered through addTask and
	 * removed again in onPostExecute.
	 */
	private void _doLogin(){
		String userName=userName_et.getText().toString();
		String pwd=passwd_et.getText().toString();
		if(userName==null || userName.trim().equals("")){
			CommonUtil.sharkView(mContext, userName_et, "用户名不能为空!");
		}else{
			if(pwd==null || pwd.trim().equals("")){
				CommonUtil.sharkView(mContext, passwd_et, "密码不能为空!");
			}else{
				mUser=new TaobaoUser();
				mUser.setName(userName);
				mUser.setPassWord(pwd);
				LoginTask loginTask=new LoginTask();
				loginTask.execute("");
				addTask(loginTask);
			}
		}
		
	}
	
	/**
	 * The session is cleared and the result set before the name is saved, and the name comes from
	 * mUser as set in onCreate's logged-in branch.
	 */
	private void _doLogout(){
		mAppSession.logout(mContext);
		setResult(RESULT_OK);
		DataSaveAndRead dsarLastName=new DataSaveAndRead(mContext);
		dsarLastName.saveData("TaobaoReader", "last_username", mUser.getName().toString().trim());
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Each attempt, including every retry, uses a new instance because an AsyncTask runs only
	 * once. The fields username, password, imageLoader and errorVaildateImage are set only after
	 * loginErrorInfo has run.
	 */
	class LoginTask extends AsyncTask<String , Void , String>{
		TaobaoProgressDilog dialog;
		int httpResponseCode;
		
		String token="";
		String pubKey="";
		
		ImageLoader imageLoader;
		ImageView errorVaildateImage;
		EditText username;
		EditText password;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog=new TaobaoProgressDilog(mContext,this,"正在登录...");
			dialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			// com.taobao.client.sys.getAppToken
			TaobaoHttpClient thClient;
			// Whole seconds since the epoch, truncated; for example 5999 ms gives "5". The same t
			// goes to both requests and to LoginUtil.
			String t=String.valueOf(new Date().getTime()/1000);
			
			try{
				JSONObject param1=new JSONObject();
				param1.put("key", mUser.getName());
				
				thClient=new TaobaoHttpClient();
				httpResponseCode=thClient.getToken(mContext, "com.taobao.client.sys.getAppToken", param1, t);
				String res1=thClient.getResponseData();
				// A failed token request is not fatal. If the status, body or JSON is bad, token
				// and pubKey stay empty strings and the login request is still sent with them.
				if(httpResponseCode == TaobaoHttpClient.RESPONSE_CODE_SUC){
					if(res1!=null && !res1.equals("")){
						WirelessApiPraseUtil prase=new WirelessApiPraseUtil(res1);
						if(prase.isDoWirelessApiSuc()){
							String data=prase.getData();
							JSONObject dataObj;
							try {
								dataObj = new JSONObject(data);
								token=dataObj.optString("token");
								pubKey=dataObj.optString("pubKey");
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
				
				JSONObject param=LoginUtil.getLoginParamJson(mContext, "YOUR_TOP_APP_KEY", "YOUR_TOP_APP_SECRET", mUser.getName(), token, pubKey, mUser.getPassWord(), t);
				if(needCheckCode){
					param.put("checkCode", errorVaildateInfoTxt);
					param.put("checkCodeId", checkCodeId);
				}
				
				thClient=new TaobaoHttpClient();
				// This overwrites the token request's status, so onPostExecute sees only the login
				// request's result.
				httpResponseCode=thClient.doWirelessApiPost(mContext, "com.taobao.client.sys.login", param, t);
				return thClient.getResponseData();
			}catch(Exception e){
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String res) {
			super.onPostExecute(res);
			// The progress dialog is dismissed and the task unregistered before any outcome is
			// handled, so every result path, including early return, leaves no dialog or task
			// behind.
			if(dialog.isShowing()){
				dialog.dismiss();
			}
			removeTask(this);
			if(httpResponseCode == TaobaoHttpClient.RESPONSE_CODE_SUC){
				if(res!=null && !res.equals("")){
					WirelessApiPraseUtil prase=new WirelessApiPraseUtil(res);
					
					if(prase.isDoWirelessApiSuc()){

						String data=prase.getData();
						JSONObject dataObj;
						try {
							
							dataObj = new JSONObject(data);
							String topSession=dataObj.optString("topSession");
							String sid=dataObj.optString("sid");
							String nick=dataObj.optString("nick");
							String token=dataObj.optString("token");
							String time=dataObj.optString("time");
							
							// optString returns "" for absent keys, so a missing topSession, sid
							// or token counts as a failed session; nick and time may be empty.
							if(topSession.equals("") || sid.equals("") || token.equals("")){
								
								CommonUtil.creatAlertDialog(mContext, getString(R.string.dialog_title_info), "获取登录Session失败", null, true, getString(R.string.dialog_btn_gotit), null, null, null, 1).show();
								
							}else{
								
								mUser.setNick(nick);
								mUser.setSid(sid);
								mUser.setTime(time);
								mUser.setToken(token);
								mUser.setTopSession(topSession);
								
								// Once the session is saved, the four broadcasts let other screens
								// react to the login before this one closes.
								mAppSession.saveLoginData(mContext, mUser);
								
								//通知其他页面
								needCheckCode=true;
								sendBroadcast(new Intent("com.lanvero.taobao.bookstore.LOGIN"));
								sendBroadcast(new Intent("com.lanvero.taobao.bookstore.LIKE_AND_LOGIN"));
								sendBroadcast(new Intent("com.lanvero.taobao.bookstore.COMMENT_AND_LOGIN")); 
								sendBroadcast(new Intent("com.lanvero.taobao.bookstore.DOBUY_AND_LOGIN")); 
								
								setResult(RESULT_OK);
								finish();
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}else{
						
						if(prase!=null){
							
							// For a check-code failure, the dialog is built from checkCodeUrl and
							// the checkCodeId is kept for the next attempt. The form's credentials
							// are copied into the dialog only after loginErrorInfo has assigned
							// those fields. Any other failure shows the server's error message.
							if(prase.getFailType().equals("ERROR_NEED_CHECK_CODE")){
								String data =prase.getData();
							JSONObject dataObj;
								try {
									dataObj = new JSONObject(data);
									loginErrorInfo(dataObj.optString("checkCodeUrl"));
									
									checkCodeId=dataObj.optString("checkCodeId");
									username.setText(userName_et.getText());
									password.setText(passwd_et.getText());
								} catch (JSONException e) {
									e.printStackTrace();
								}	
							}else{
								
								String failMsg=prase.getErrorMsg();
								CommonUtil.creatAlertDialog(mContext, getString(R.string.dialog_title_info), failMsg, null, true, getString(R.string.dialog_btn_gotit), null, null, null, 1).show();
							}
						}
						
					}
					
				}else{
					
					// A success status with a null or empty body is reported as a failed login.
					CommonUtil.creatAlertDialog(mContext, getString(R.string.dialog_title_info), "登录失败", null, true, getString(R.string.dialog_btn_gotit), null, null, null, 1).show();
				}
				
			}else if(httpResponseCode == TaobaoHttpClient.RESPONSE_CODE_NWEXCEPTION){
				CommonUtil.creatAlertDialog(mContext, getString(R.string.dialog_title_info), getString(R.string.dialog_msg_network_exception), null, true, getString(R.string.dialog_btn_retry), getString(R.string.dialog_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								needCheckCode=false;
								LoginTask loginTask=new LoginTask();
								loginTask.execute("");
								AccountActivity.this.addTask(loginTask);
							}
						}, null, 2).show();
				
				return;
			}
			
		}
		
		/**
		 * Builds and shows the check-code dialog: it loads the challenge image from url without
		 * caching and offers reload, confirm and cancel actions. The confirm action starts the
		 * next attempt.
		 */
		private void loginErrorInfo(final String url) {
			LayoutInflater inflater = LayoutInflater.from(AccountActivity.this);
			View view = inflater.inflate(
					R.layout.login_error_validate, null);
			
			mUserVerification = new AlertDialog.Builder(mContext);
			mUserVerification.setView(view);
			
			username=(EditText)view.findViewById(R.id.error_validate_username);
			password=(EditText)view.findViewById(R.id.error_validate_password);
			
			errorVaildateImage=(ImageView)view.findViewById(R.id.error_validate_image);
			imageLoader=new ImageLoader(AccountActivity.this, ImageLoader.TYPE_NO_CACHE, R.drawable.white_pic);
			imageLoader.download(url, errorVaildateImage);
			TextView changeImage=(TextView)view.findViewById(R.id.change_validate_image);
			changeImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A random query value makes each tap request a different URL, and the cache
					// is also cleared, so a new image is downloaded rather than reused.
					String url2=url+"?a = "+Math.random();
					imageLoader.clearCache();
					imageLoader.download(url2, errorVaildateImage);
				}
			});
			
			errorVaildateInfo = (EditText)view.findViewById(R.id.error_validate_data);
			mUserVerification.setMessage("    登陆失败，请输入下列验证码");
			mUserVerification.setNeutralButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(
						DialogInterface dialog,
						int which) {
					// The edited name and password in the dialog replace mUser's credentials, and
					// the typed code is stored for doInBackground before the new task starts.
					needCheckCode=true;
					errorVaildateInfoTxt=errorVaildateInfo.getText().toString();
					mUser.setName(username.getText().toString());
					mUser.setPassWord(password.getText().toString());
					LoginTask loginTask=new LoginTask();
					loginTask.execute("");
					AccountActivity.this.addTask(loginTask);
				}
			});
			// Cancel only closes the dialog; needCheckCode and checkCodeId keep their values.
			mUserVerification.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int which) {
							
						}
			});
			mUserVerification.show();
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
	}

}
