/*
 * Registers a new account from the typed user name and password, then logs straight in with the
 * same values. On successful registration the login token is saved to default preferences under
 * "key_token", the user data is cached under that token, a single sign-on session for the comment
 * service is set up, and the screen closes. Validation runs before any request, and the nested
 * login request is only made after the server confirms registration.
 */
package com.velberex.drink.UI;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.velberex.drink.R;
import com.velberex.drink.cysdk.CyanUtil;
import com.velberex.drink.network.IOResponseBase;
import com.velberex.drink.network.RestAppClient;
import com.velberex.drink.struct.UserResponse;
import com.velberex.drink.util.CacheUtil;
import com.velberex.drink.util.ConfigFile;
import com.sohu.cyan.android.sdk.api.CallBack;
import com.sohu.cyan.android.sdk.exception.CyanException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SignUserActivity extends BaseActivity 
		implements View.OnClickListener{

	private ImageView returnImg;
	private EditText userName;
	private EditText userPwd;
	private EditText userPwdTwo;
	private Button btnRegist;
	private Button btnLogin;
	/**
	 * Never changed on this screen, so every registration is sent with gender 1.
	 */
	private int userGender = 1;// 默认是1男
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.add_user);
		
		returnImg = (ImageView) findViewById(R.id.user_data_return_img);
		
		userName = (EditText) findViewById(R.id.regist_edit_user_name);
		userPwd = (EditText) findViewById(R.id.regist_edit_user_pwd);
		userPwdTwo = (EditText) findViewById(R.id.regist_edit_user_pwd_two);
		
		btnRegist = (Button) findViewById(R.id.regist_user_btn_regist);
		btnLogin = (Button) findViewById(R.id.regist_btn_have_user);
		
		returnImg.setOnClickListener(this);
		btnRegist.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.user_data_return_img:
			returnBack();
			break;
		case R.id.regist_user_btn_regist:
			if (getUserData()){
				signUser();
			}
			break;
		case R.id.regist_btn_have_user:
			login();
			break;
		}
	}
	
	// 返回上一个Activity
	private void returnBack() {
		super.onBackPressed();
	}
	
	private void login(){
		Intent mIntent = new Intent(this, LoginUserActivity.class);
		startActivity(mIntent);
	}
	
	// 获取用户注册的信息
	private boolean getUserData() {
		if (userName.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "请输入用户名",
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (userPwd.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "请输入密码",
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (userPwd.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "请输入邮箱",
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (!userPwd.getText().toString().equals(userPwdTwo.getText().toString())) {
			Toast.makeText(getApplicationContext(), "两次密码不一样",
					Toast.LENGTH_SHORT).show();
			return false;
		} else {
			return true;
		}
	}

	// 连接网络注册用户
	private void signUser() {
		// The entered user name is sent twice, as the name and as the third argument, along with
		// the device UUID from ConfigFile.
		RestAppClient.sharedDefault(getApplicationContext()).executeSignUser(
				userName.getText().toString(), userPwd.getText().toString(),
				userName.getText().toString(), userGender, 
				ConfigFile.deviceUuid, new Callback<IOResponseBase>() {

					@Override
					public void success(IOResponseBase result,
							Response response) {
						// Code 0 is an error, 1 success, 111 user name taken and 112 e-mail taken,
						// as the toasts state.
						if (result.code == 0){
							Toast.makeText(getApplicationContext(), "发生错误", Toast.LENGTH_SHORT).show();
						}else if(result.code == 1){
							Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT).show();
							RestAppClient.sharedDefault(SignUserActivity.this).executeUserLogin(
									userName.getText().toString(), userPwd.getText().toString(), 
									new Callback<UserResponse>() {

										@Override
										public void success(UserResponse userResponse,
												Response response) {
											if(userResponse.code == 1 && userResponse.data != null){
												// 记录状态
												SharedPreferences spf = PreferenceManager
														.getDefaultSharedPreferences(getApplicationContext());
												
												// commit() writes synchronously, so the token is
												// stored before returnBack; MyCircleActivity reads
												// "key_token" in onResume and would otherwise see no
												// login.
												spf.edit()
														.putString("key_token",
																userResponse.data.token)
														.commit();
												CacheUtil.saveObject(userResponse.data, userResponse.data.token, SignUserActivity.this);

												// The head image URL is built from the user id; the
												// sign-on result only goes to the log and does not
												// block leaving the screen.
												CyanUtil.setCySSO(SignUserActivity.this, userResponse.data.user_id + "",
														userResponse.data.nickname, RestAppClient.serverUrl()
														+ "/Statics/UserHead?uid=" + userResponse.data.user_id, new CallBack() {

													@Override
													public void success() {
														Log.e("SignUserActivity", "畅言登陆成功");
													}

													@Override
													public void error(CyanException e) {
														Log.e("SignUserActivity", "畅言登陆失败" + e.getMessage());
													}
												});
												returnBack();
											}
										}

										@Override
										public void failure(RetrofitError error) {
											// Registration has already succeeded here, so the
											// toast asks the user to log in by hand.
											Toast.makeText(getApplicationContext(), "请去登陆", Toast.LENGTH_SHORT).show();
										}
									});
						}else if(result.code == 111){
							Toast.makeText(getApplicationContext(), "用户名已存在", Toast.LENGTH_SHORT).show();
						}else if(result.code == 112){
							Toast.makeText(getApplicationContext(), "该邮箱已存在", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void failure(RetrofitError error) {
						Log.w("drinkLog", "显示信息：-- 注册失败"
								+ error.getMessage());
						Toast.makeText(getApplicationContext(), "注册失败", Toast.LENGTH_SHORT).show();
					}
		});
	}
}
