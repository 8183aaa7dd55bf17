/*
 * Runs the login screen: username and password login, QQ and Weibo login through
 * FrontiaAuthorization, password recovery, and a link to registration. Every login path ends in
 * RestAppClient.executeUserLogin. On code 1 the server token is written to default
 * SharedPreferences under "key_token", the user data is cached with CacheUtil, Cyan SSO is started
 * and the screen closes through returnBack. Social logins build credentials from the provider's
 * user, and on code 101 they register through userSign and then retry the login. onResume reads
 * the same "key_token" and either opens UserDataActivity or leaves the screen.
 */
package com.velberex.drink.UI;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.FrontiaUser;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaAuthorizationListener;
import com.velberex.drink.R;
import com.velberex.drink.cysdk.CyanUtil;
import com.velberex.drink.listen.MD5Util;
import com.velberex.drink.network.IOResponseBase;
import com.velberex.drink.network.RestAppClient;
import com.velberex.drink.struct.UserResponse;
import com.velberex.drink.util.CacheUtil;
import com.velberex.drink.util.ConfigFile;
import com.velberex.drink.util.NullUtils;
import com.sohu.cyan.android.sdk.api.CallBack;
import com.sohu.cyan.android.sdk.exception.CyanException;

import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginUserActivity extends BaseActivity implements Handler.Callback ,View.OnClickListener{
    private String name = null;
    private String pwd = null;
    /**
     * Starts false. onResume sets it to true when it first opens UserDataActivity, so the next
     * resume with a token goes back instead of opening the profile screen again.
     */
    private boolean isUser ;      //是否跳转到个人资料界面
    private ImageView returnImg;     //返回
    /**
     * Assigned in onCreate before init registers the click listeners, so qqLogin and sinaLogin
     * always find it set.
     */
    private FrontiaAuthorization mAuthorization;
    private EditText userEdit,pwdEdit;
    private Button btnLogin,btnForgotPwd,btnRegist;
    private LinearLayout screen,qqLayout,sinaLayout;
    ProgressDialog dialog;
    /**
     * Drives the progress dialog through LOGIN_PROGRESS_SHOW and LOGIN_PROGRESS_HIDE messages.
     * HIDE checks for null and isShowing, so a hide with no dialog on screen does nothing.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                case LOGIN_PROGRESS_SHOW:
                    // The new dialog is stored in the field so a later HIDE message can dismiss
                    // it.
                    dialog = ProgressDialog.show(LoginUserActivity.this, null,"请稍候...");
                    break;
                case LOGIN_PROGRESS_HIDE:
                    if(dialog!=null&&dialog.isShowing()){
                        dialog.dismiss();
                    }
                    break;
            }
        }
    };
    Handler mHandler =new Handler(){
        @Override
        public void handleMessage(Message msg){
            if(msg.what==0){

                JSONObject jsonUserInfo = (JSONObject)msg.obj;
                if(jsonUserInfo.has("nickname"))
                {
                }
            }else{

            }
        }

    };

    /**
     * Message codes read by handler; SHOW opens the dialog and HIDE closes it.
     */
    private static final int LOGIN_PROGRESS_SHOW = 1;
    private static final int LOGIN_PROGRESS_HIDE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_user);
        mAuthorization = Frontia.getAuthorization();
        init();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Both login paths write "key_token" to this preference file, and the empty default means
        // no user is logged in.
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String token = sp.getString("key_token","");
        if(!token.equals("")){
            // With a token present, the first resume opens the profile (isUser false to true).
            // Coming back from it, isUser is true, so this screen goes back as well.
            if(isUser){
                super.onBackPressed();
            }else{
                isUser = true;
                Intent intent = new Intent(LoginUserActivity.this,UserDataActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.user_data_return_img:
                returnBack();
                break;
            case R.id.screen:
                // Tapping the background hides the keyboard and both text cursors, so the fields
                // stop looking focused.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                userEdit.setCursorVisible(false);  //隐藏光标
                pwdEdit.setCursorVisible(false);
                imm.hideSoftInputFromWindow(view.getWindowToken(),0);
                break;
            case R.id.login_user_btn:
                loginUser();
                break;
            case R.id.login_regist:
                regist();
                break;
            case R.id.login_forgot_pwd:
                forgotPwd();
                break;
            case R.id.qq_layout:
                qqLogin();
                break;
            case R.id.sina_layout:
                sinaLogin();
                break;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Binds the views and registers this activity as the click listener for all seven, and onClick
     * dispatches on the view id.
     */
    private void init(){
        returnImg=(ImageView)findViewById(R.id.user_data_return_img);
        screen = (LinearLayout) findViewById(R.id.screen);
        qqLayout = (LinearLayout) findViewById(R.id.qq_layout);
        sinaLayout = (LinearLayout) findViewById(R.id.sina_layout);

        userEdit = (EditText) findViewById(R.id.login_edit_user_name);
        pwdEdit =(EditText) findViewById(R.id.login_edit_user_pwd);
        btnLogin =(Button) findViewById(R.id.login_user_btn);
        btnForgotPwd =(Button) findViewById(R.id.login_forgot_pwd);
        btnRegist =(Button) findViewById(R.id.login_regist);

        qqLayout.setOnClickListener(this);
        sinaLayout.setOnClickListener(this);
        returnImg.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnForgotPwd.setOnClickListener(this);
        btnRegist.setOnClickListener(this);
        screen.setOnClickListener(this);
    }
    //返回
    private void returnBack(){
        // Sets the shared ConfigFile.isLoginUser flag before leaving. It is used both for the
        // return icon and after a successful login.
        ConfigFile.isLoginUser=true;
        super.onBackPressed();
    }
    //登陆
    private void loginUser(){
        // Both fields must be non-empty, otherwise only a toast is shown and no request is sent.
        if(!userEdit.getText().toString().equals("")&&!pwdEdit.getText().toString().equals("")){
            // The dialog opens before the request. Both callbacks send LOGIN_PROGRESS_HIDE, so it
            // closes on every outcome.
            handler.sendEmptyMessage(LOGIN_PROGRESS_SHOW);
            RestAppClient.sharedDefault(this).executeUserLogin(userEdit.getText().toString(), pwdEdit.getText().toString(), new retrofit.Callback<UserResponse>() {
                @Override
                public void success(UserResponse userResponse, Response response) {
                    // Response codes: 102 wrong password, 100 incomplete user info, 101 no such
                    // user, 1 success. Any other code only closes the dialog.
                    if(userResponse.code==102){//登陆错误
                        Toast.makeText(getApplicationContext(), "密码错误", Toast.LENGTH_SHORT).show();

                    }else if(userResponse.code==100){
                        Toast.makeText(getApplicationContext(), "用户信息不完整", Toast.LENGTH_SHORT).show();

                    }else if(userResponse.code==101){
                        Toast.makeText(getApplicationContext(), "用户不存在", Toast.LENGTH_SHORT).show();
                    }
                    else if(userResponse.code==1){
                        // The token is saved under the key onResume checks. The user data is then
                        // cached with the token as its key.
                        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        spf.edit().putString("key_token", userResponse.data.token).commit();
                        Toast.makeText(getApplicationContext(), "登陆成功", Toast.LENGTH_SHORT).show();
                        CacheUtil.saveObject(userResponse.data,userResponse.data.token,LoginUserActivity.this);
                        // Passes the user id as a string, the nickname and an avatar URL. For
                        // example, user_id 42 gives serverUrl() + "/Statics/UserHead?uid=42". The
                        // SSO result is only logged.
                        CyanUtil.setCySSO(LoginUserActivity.this,userResponse.data.user_id+"", userResponse.data.nickname, RestAppClient.serverUrl() + "/Statics/UserHead?uid=" + userResponse.data.user_id, new CallBack() {
                            @Override
                            public void success() {
                                Log.e("SignUserActivity","畅言登陆成功");

                            }

                            @Override
                            public void error(CyanException e) {
                                Log.e("SignUserActivity","畅言登陆失败"+e.getMessage());

                            }
                        });
                        // Leaves the screen right after starting Cyan SSO, without waiting for its
                        // callback.
                        returnBack();
                    }
                    // Reached for every response code, including the ones with no branch, so the
                    // dialog is always dismissed after a server reply.
                    handler.sendEmptyMessage(LOGIN_PROGRESS_HIDE);
                }

                @Override
                public void failure(RetrofitError error) {
                    Toast.makeText(getApplicationContext(), "登陆失败", Toast.LENGTH_SHORT).show();
                    Log.w("drinkLog","显示信息：-- 登陆失败"+error.getMessage());
                    handler.sendEmptyMessage(LOGIN_PROGRESS_HIDE);
                }
            });
        }else{
            Toast.makeText(getApplicationContext(), "用户名和密码均不能为空", Toast.LENGTH_SHORT).show();
        }
    }
    //忘记密码
    private void forgotPwd(){
        // Recovery needs only the username. On success the server's own message text is shown as
        // the toast.
        if(NullUtils.isEmpty(userEdit.getText().toString())){
            Toast.makeText(getApplicationContext(), "找回密码,请先填用户名", Toast.LENGTH_SHORT).show();
        }else{
            handler.sendEmptyMessage(LOGIN_PROGRESS_SHOW);
            RestAppClient.sharedDefault(this).executeForgetPw(userEdit.getText().toString(), new retrofit.Callback<IOResponseBase>() {
                @Override
                public void success(IOResponseBase ioResponseBase, Response response) {
                    Toast.makeText(getApplicationContext(), ioResponseBase.message, Toast.LENGTH_SHORT).show();
                    handler.sendEmptyMessage(LOGIN_PROGRESS_HIDE);
                }
                @Override
                public void failure(RetrofitError error) {

                    Toast.makeText(getApplicationContext(), "找回失败,请重新找回", Toast.LENGTH_SHORT).show();
                    handler.sendEmptyMessage(LOGIN_PROGRESS_HIDE);
                }
            });
        }
    }

    //注册
    private void regist(){
        // Opens registration. When this screen resumes afterwards, onResume runs the token check
        // again.
        Intent intent = new Intent(LoginUserActivity.this,SignUserActivity.class);
        startActivity(intent);
    }
    //微博登陆
    private void sinaLogin()
    {
        // 设置支持SSO登录
        mAuthorization.enableSSO(FrontiaAuthorization.MediaType.SINAWEIBO.toString(), "YOUR_SINA_APP_KEY");
        // On success the Weibo user becomes site credentials through userLogin. Failure shows the
        // provider's error code and message, and cancel shows "cancel".
        mAuthorization.authorize(this, FrontiaAuthorization.MediaType.SINAWEIBO.toString(), new FrontiaAuthorizationListener.AuthorizationListener() {

            @Override
            public void onSuccess(FrontiaUser result) {


                // The username is the provider name plus "@sina", and the password is the MD5 of
                // the id plus "@sina". For example, id 123 hashes "123@sina", so the same id from
                // QQ gives different credentials.
                userLogin(result.getName() + "@sina", MD5Util.string2MD5(result.getId() + "@sina"));
                String log = "social id: " + result.getId() + "\n" +
                        "expired: " + result.getExpiresIn();
                Log.d("SocialDialog", log);


            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {

                Toast.makeText(LoginUserActivity.this, "errCode:" + errorCode + ", errMsg:"
                        + errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                Toast.makeText(LoginUserActivity.this, "cancel", Toast.LENGTH_SHORT).show();

            }
        });
    }
    //QQ登陆
    private void qqLogin()
    {
        // Same flow as sinaLogin with the QZONE media type and the "@qq" suffix, but without an
        // enableSSO call first.
        mAuthorization.authorize(this, FrontiaAuthorization.MediaType.QZONE.toString(), new FrontiaAuthorizationListener.AuthorizationListener() {

            @Override
            public void onSuccess(FrontiaUser result) {

                // The credentials are the name plus "@qq" and the MD5 of the id plus "@qq", passed
                // to the shared login request.
                userLogin(result.getName() + "@qq", MD5Util.string2MD5(result.getId() + "@qq"));
                String log = "social id: " + result.getId() + "\n" +
                        "expired: " + result.getExpiresIn();
                Log.d("SocialDialog", log);



            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {

                Toast.makeText(LoginUserActivity.this, "errCode:" + errorCode + ", errMsg:"
                        + errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                Toast.makeText(LoginUserActivity.this, "cancel", Toast.LENGTH_SHORT).show();

            }
        });
    }



    /**
     * Server login for the social paths. The credentials are kept in name and pwd so userSign can
     * register the same account when the server answers 101. This path shows no progress dialog.
     */
    private void userLogin(String userName, String password){
        name = userName;
        pwd = password;
        RestAppClient.sharedDefault(LoginUserActivity.this).executeUserLogin(userName, password, new retrofit.Callback<UserResponse>() {
            @Override
            public void success(UserResponse userResponse, Response response) {

                if(userResponse.code==102){//登陆错误
                    Toast.makeText(getApplicationContext(),"密码错误",Toast.LENGTH_SHORT).show();

                }else if(userResponse.code==100){
                    Toast.makeText(getApplicationContext(),"用户信息不完整",Toast.LENGTH_SHORT).show();
                } else if(userResponse.code==101){
                    // An unknown social user is registered automatically, and userSign then calls
                    // userLogin again with the stored credentials.
                    userSign();
                }
                else if(userResponse.code==1){
                    // On success this does the same as loginUser: save the token, cache the user
                    // data, show the toast, start Cyan SSO and return.
                    final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    sp.edit().putString("key_token", userResponse.data.token).commit();
                    CacheUtil.saveObject(userResponse.data, userResponse.data.token, LoginUserActivity.this);
                    Toast.makeText(getApplicationContext(), "登陆成功", Toast.LENGTH_SHORT).show();
                    CyanUtil.setCySSO(LoginUserActivity.this,userResponse.data.user_id+"", userResponse.data.nickname, RestAppClient.serverUrl() + "/Statics/UserHead?uid=" + userResponse.data.user_id, new CallBack() {
                        @Override
                        public void success() {
                            Log.e("SignUserActivity","畅言登陆成功");
                        }

                        @Override
                        public void error(CyanException e) {
                            Log.e("SignUserActivity","畅言登陆失败"+e.getMessage());
                        }
                    });
                    returnBack();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Only network or HTTP errors land here. Server-side rejections arrive in success
                // with a code.
                Toast.makeText(getApplicationContext(),"登陆失败",Toast.LENGTH_SHORT).show();
                Log.w("drinkLog","显示信息：-- 登陆失败"+error.getMessage());
            }
        });
    }
    //注册
    private void userSign(){
        // Registers with the stored name as both its first and third argument, type 1 and the
        // device UUID from ConfigFile. It relies on userLogin having set name and pwd first.
        RestAppClient.sharedDefault(getApplicationContext()).executeSignUser(name, pwd, name, 1, ConfigFile.deviceUuid, new retrofit.Callback<IOResponseBase>() {
            @Override
            public void success(IOResponseBase ioResponseBase, Response response) {
                // Code 1 retries the login with the same credentials. Codes 0, 111 (name taken)
                // and 112 (email taken) show toasts, and any other code does nothing.
                if(ioResponseBase.code==0){
                    Toast.makeText(getApplicationContext(),"发生错误",Toast.LENGTH_SHORT).show();
                }else if(ioResponseBase.code==1){
                    userLogin(name, pwd);
                }else if(ioResponseBase.code==111){
                    Toast.makeText(getApplicationContext(),"用户名已存在",Toast.LENGTH_SHORT).show();
                }else if(ioResponseBase.code==112){
                    Toast.makeText(getApplicationContext(),"该邮箱已存在",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Transport failures are logged with the Retrofit error message and shown as a
                // registration-failed toast, with no retry.
                Log.w("drinkLog","显示信息：-- 注册失败"+error.getMessage());
                Toast.makeText(getApplicationContext(),"注册失败",Toast.LENGTH_SHORT).show();
            }
        });
    }
}
