/*
 * Drives the sign-in, sign-up and profile screens under Robolectric, then checks the outcome
 * twice: on screen (toasts, text views, whether the activity finishes) and on the server, through
 * direct RestAppClient calls. `call` turns each asynchronous Retrofit request into a blocking
 * return value. Sign-in state lives in the default SharedPreferences under "key_token" and
 * "key_cookie". Each test therefore starts with `signOut` or `newUser` before any activity is
 * started. `openProfile` needs a signed-in user, because it expects the login screen to hand
 * straight over to UserDataActivity.
 */
package com.velberex.drink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.velberex.drink.UI.LoginUserActivity;
import com.velberex.drink.UI.SignUserActivity;
import com.velberex.drink.UI.UserDataActivity;
import com.velberex.drink.network.IOResponseBase;
import com.velberex.drink.network.RestAppClient;
import com.velberex.drink.struct.UserInfoResponse;
import com.velberex.drink.struct.UserResponse;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Each test works with its own user name. `signUpRefusals` depends on this: it checks afterwards
 * that "usertest_twice" still cannot log in.
 */
public class UserTest extends AppTest {

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private void signOut() {
        // Both keys are set to "" rather than removed, and later checks compare against "".
        // `commit()` writes synchronously, so the next activity started already sees the cleared
        // values. Resetting the toasts stops a message from an earlier step being taken for a new
        // one.
        prefs().edit().putString("key_token", "").putString("key_cookie", "").commit();
        ShadowToast.reset();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void toast(String text) {
        // After the wait, the toast is reset. Otherwise a second `toast("更新成功")` in
        // `profileEditsTexts` would match the first toast straight away, instead of waiting for
        // the server's second answer.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    private <T> T call(java.util.function.Consumer<Callback<T>> request) {
        // A one-element array lets the anonymous callback hand its result back, since a captured
        // local must be effectively final.
        final Object[] answer = new Object[1];
        request.accept(new Callback<T>() {
            @Override
            public void success(T t, Response response) {
                answer[0] = t;
            }

            @Override
            public void failure(RetrofitError error) {
                answer[0] = error;
            }
        });
        // Either callback branch fills the slot, so this wait ends on success and on failure
        // alike.
        waitUntil(() -> answer[0] != null);
        @SuppressWarnings("unchecked")
        T t = (T) answer[0];
        // The cast to T is unchecked and does not test the type. A failure therefore shows up here
        // as a RetrofitError, and it fails the test at this call rather than later with a wrong
        // type.
        if (t instanceof RetrofitError) {
            throw new AssertionError(t);
        }
        return t;
    }

    private RestAppClient client() {
        return RestAppClient.sharedDefault(app);
    }

    private UserInfoResponse.UserInfo me() {
        UserInfoResponse r = this.<UserInfoResponse>call(c -> client().executeGetUserInfo(-1, c));
        // Any code other than 1 gives null. `profileShowsDataAndLogsOut` relies on this to show
        // that the signed-out client no longer gets user data.
        return r.code == 1 ? r.data : null;
    }

    private void newUser(String name) {
        // Signing out first sends the sign-up without the previous test's token. The name is
        // passed again as the third argument, which `profileShowsDataAndLogsOut` later expects
        // back as the mail, and which `forgottenPasswordShowsServerMessage` expects in the mail
        // message.
        signOut();
        IOResponseBase r = this.<IOResponseBase>call(c -> client().executeSignUser(name, "secret1", name, 1, null, c));
        assertEquals(1, r.code);
        signIn(name, "secret1");
    }

    private UserDataActivity openProfile(String name) {
        LoginUserActivity login = start(LoginUserActivity.class, null);
        // A signed-in user is expected to be sent on from the login screen to the profile. This
        // assertion fails if that hand-over goes elsewhere.
        Intent intent = nextStarted(login);
        assertEquals(UserDataActivity.class.getName(), intent.getComponent().getClassName());
        UserDataActivity a = start(UserDataActivity.class, intent);
        // Every value on the profile is shown followed by three spaces, and all comparisons
        // include them. Waiting on the name ensures the user data has arrived before other fields
        // are read.
        waitUntil(() -> text(a, R.id.user_data_name).equals(name + "   "));
        return a;
    }

    private static AlertDialog dialog(Activity a, int id) {
        click(a, id);
        // The dialog is shown from work posted to the main looper. Idling it first makes
        // `getLatestAlertDialog` return this dialog and not an older one.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void edit(Activity a, int id, String value) {
        AlertDialog d = dialog(a, id);
        ((EditText) d.findViewById(R.id.dialog_edit)).setText(value);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The login form stores the token and the session cookie, greets and closes. */
    @Test
    public void loginFormSignsIn() {
        signOut();
        LoginUserActivity a = start(LoginUserActivity.class, null);
        type(a, R.id.login_edit_user_name, "alice");
        type(a, R.id.login_edit_user_pwd, "123456");
        click(a, R.id.login_user_btn);
        toast("登陆成功");
        // `String.matches` needs the whole value to match. The stored cookie must therefore be
        // exactly "sid=" plus 32 lowercase hex digits, with no attributes such as a path left on
        // it.
        assertTrue(prefs().getString("key_cookie", "").matches("sid=[0-9a-f]{32}"));
        // Read through a separate client call, so the check does not rest on what the screen
        // shows.
        assertEquals("小艾", me().nickname);
        assertTrue(a.isFinishing());
    }

    /** Empty fields, a wrong password and an unknown user are refused with their messages. */
    @Test
    public void loginRefusals() {
        signOut();
        LoginUserActivity a = start(LoginUserActivity.class, null);
        type(a, R.id.login_edit_user_name, "alice");
        click(a, R.id.login_user_btn);
        // This toast is read at once, with no wait. The empty-password refusal must therefore be
        // shown within the click itself, before any request.
        assertEquals("用户名和密码均不能为空", ShadowToast.getTextOfLatestToast());
        type(a, R.id.login_edit_user_pwd, "654321");
        click(a, R.id.login_user_btn);
        toast("密码错误");
        // The wrong password is still in its field, so this attempt differs from the previous one
        // only in the unknown name.
        type(a, R.id.login_edit_user_name, "usertest_nobody");
        click(a, R.id.login_user_btn);
        toast("用户不存在");
        // The token is still the "" left by `signOut`, so neither refused attempt stored one.
        assertEquals("", prefs().getString("key_token", ""));
        assertFalse(a.isFinishing());
    }

    /** Forgotten password shows the server's message for an unknown and for a known user. */
    @Test
    public void forgottenPasswordShowsServerMessage() {
        newUser("usertest_forgot");
        LoginUserActivity a = start(LoginUserActivity.class, null);
        click(a, R.id.login_forgot_pwd);
        assertEquals("找回密码,请先填用户名", ShadowToast.getTextOfLatestToast());
        type(a, R.id.login_edit_user_name, "usertest_nobody");
        click(a, R.id.login_forgot_pwd);
        toast("该用户不存在");
        type(a, R.id.login_edit_user_name, "usertest_forgot");
        click(a, R.id.login_forgot_pwd);
        // The message names the mail, which `newUser` set to the user name.
        toast("新密码已发送到您的邮箱：usertest_forgot");
    }

    /** QQ sign-in of a new device signs the user up, then in, and stores the token. */
    @Test
    public void qqLoginSignsUpNewUser() {
        // The expected nickname "user9c7e31@qq" below starts with the first six characters of this
        // id. The id and the assertion must change together.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9c7e31f0a4d2b658");
        signOut();
        LoginUserActivity a = start(LoginUserActivity.class, null);
        click(a, R.id.qq_layout);
        toast("登陆成功");
        assertEquals("user9c7e31@qq", me().nickname);
        assertTrue(a.isFinishing());
    }

    /** Sign-up creates the user and signs in; the login then works. */
    @Test
    public void signUpCreatesAndSignsIn() {
        signOut();
        SignUserActivity a = start(SignUserActivity.class, null);
        type(a, R.id.regist_edit_user_name, "usertest_sign");
        type(a, R.id.regist_edit_user_pwd, "abc1234");
        type(a, R.id.regist_edit_user_pwd_two, "abc1234");
        click(a, R.id.regist_user_btn_regist);
        toast("注册成功");
        // The sign-up screen closes only after the server's answer. So unlike the login test, this
        // one waits for finishing instead of asserting it.
        waitUntil(a::isFinishing);
        UserInfoResponse.UserInfo info = me();
        assertEquals("usertest_sign", info.nickname);
        // No sex was chosen on the form, so "男" is the value a plain sign-up ends with.
        assertEquals("男", info.checkSex());
        // Logging in with the form's password must return the same user id that the sign-up
        // produced.
        assertEquals(info.user_id, signIn("usertest_sign", "abc1234").user_id);
    }

    /** Sign-up refuses a taken name and unequal passwords. */
    @Test
    public void signUpRefusals() {
        signOut();
        SignUserActivity a = start(SignUserActivity.class, null);
        type(a, R.id.regist_edit_user_name, "usertest_twice");
        type(a, R.id.regist_edit_user_pwd, "abc1234");
        type(a, R.id.regist_edit_user_pwd_two, "abc1235");
        click(a, R.id.regist_user_btn_regist);
        // The unequal passwords are refused at once, before any request, as the direct read
        // without a wait shows.
        assertEquals("两次密码不一样", ShadowToast.getTextOfLatestToast());
        type(a, R.id.regist_edit_user_name, "alice");
        // The second password now equals the first, so only the taken name "alice" is left to be
        // refused.
        type(a, R.id.regist_edit_user_pwd_two, "abc1234");
        click(a, R.id.regist_user_btn_regist);
        toast("用户名已存在");
        assertFalse(a.isFinishing());
        // Code 101 for a login with that name shows that neither refused attempt created the user.
        assertEquals(101, this.<UserResponse>call(c -> client().executeUserLogin("usertest_twice", "abc1234", c)).code);
    }

    /** The profile shows the user's data; logout clears the token and closes. */
    @Test
    public void profileShowsDataAndLogsOut() {
        newUser("usertest_show");
        // A direct update sets values the sign-up did not. The profile below must then show these
        // together with the sign-up's name and mail.
        IOResponseBase r = this.<IOResponseBase>call(c -> client().executeUpdateUserData(0, "", "干杯", 8, "", c));
        assertEquals(1, r.code);
        UserDataActivity a = openProfile("usertest_show");
        assertEquals("usertest_show   ", text(a, R.id.user_data_name2));
        assertEquals("女   ", text(a, R.id.user_data_sex));
        assertEquals("usertest_show   ", text(a, R.id.user_data_mail));
        assertEquals("上海  浦东新区   ", text(a, R.id.user_data_weizhi));
        assertEquals("干杯   ", text(a, R.id.user_data_news));
        click(a, R.id.user_data_login_out);
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        // Logging out leaves "" under the key rather than removing it; with the key removed, this
        // default of null would be returned.
        assertEquals("", prefs().getString("key_token", null));
        assertEquals(null, me());
        assertTrue(a.isFinishing());
    }

    /** Nickname, signature, mail and password dialogs change the user; bad values are refused. */
    @Test
    public void profileEditsTexts() {
        newUser("usertest_edit");
        UserDataActivity a = openProfile("usertest_edit");
        edit(a, R.id.user_data_name, "酒仙");
        toast("更新成功");
        // The nickname dialog opens from the name row, and the new value appears in that same row.
        waitUntil(() -> text(a, R.id.user_data_name).equals("酒仙   "));
        edit(a, R.id.user_data_news, "今朝有酒");
        toast("更新成功");
        // The signature is edited from R.id.user_data_news but shown in R.id.user_data_news2, so
        // the wait reads the second view.
        waitUntil(() -> text(a, R.id.user_data_news2).equals("今朝有酒   "));
        // A value without "@" must be refused with "请输入正确邮箱" before the valid one is sent.
        edit(a, R.id.user_data_mail, "jiuxian.example");
        toast("请输入正确邮箱");
        edit(a, R.id.user_data_mail, "jiuxian@example.com");
        toast("更新成功");
        waitUntil(() -> text(a, R.id.user_data_mail).equals("jiuxian@example.com   "));
        // Five characters is one short of the six-character minimum named by the refusal.
        edit(a, R.id.user_data_update_pw, "12345");
        toast("密码最少为6位");
        edit(a, R.id.user_data_update_pw, "newpass1");
        toast("更新成功");
        UserInfoResponse.UserInfo info = me();
        assertEquals("今朝有酒", info.status);
        // Logging in with the new password must give the same user id, which proves the password
        // change reached the server.
        assertEquals(info.user_id, signIn("usertest_edit", "newpass1").user_id);
    }

    /** The sex and place dialogs' spinner choices change the user. */
    @Test
    public void profileSexAndPlace() {
        newUser("usertest_place");
        // Setting the sex to 0 first makes the profile start at "女". Choosing spinner position 1
        // then produces a visible change to "男".
        assertEquals(1, this.<IOResponseBase>call(c -> client().executeUpdateUserData(0, "", "", -1, "", c)).code);
        UserDataActivity a = openProfile("usertest_place");
        assertEquals("女   ", text(a, R.id.user_data_sex));
        AlertDialog d = dialog(a, R.id.user_data_sex);
        select(d, R.id.dialog_sex, 1);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast("更新成功");
        waitUntil(() -> text(a, R.id.user_data_sex).equals("男   "));
        d = dialog(a, R.id.user_data_weizhi);
        select(d, R.id.dialog_sheng, 2);
        select(d, R.id.dialog_city, 1);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast("更新成功");
        // The expected text follows from the order of the province and city lists. Position 2 of
        // the first and position 1 of the second give "广东  深圳". Reordering those lists means
        // changing the positions above.
        waitUntil(() -> text(a, R.id.user_data_weizhi).equals("广东  深圳   "));
        assertEquals(1, me().sex);
    }

    private static void select(AlertDialog d, int id, int position) {
        ((Spinner) d.findViewById(id)).setSelection(position);
        // Idling runs any work the selection posted, so the next selection or read sees its
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The profile shows the server's default head; a picked and cropped head is uploaded and then shown. */
    @Test
    public void headUploadSendsPicture() {
        newUser("usertest_head");
        UserDataActivity a = openProfile("usertest_head");
        // This first wait expects the default head shown before any upload.
        waitForImage(() -> a.findViewById(R.id.user_data_img), 0xff969696);
        AlertDialog d = dialog(a, R.id.user_data_img);
        d.findViewById(R.id.user_img_gallery).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answering the pick with a content Uri must make the activity start a crop request next.
        // That second request is read right after this line.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap head = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        head.eraseColor(Color.RED);
        // An 8×8 red bitmap is returned as the crop's "data" extra. That is the picture expected
        // to be uploaded.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", head));
        toast("修改成功");
        // A fresh profile screen must load the head from the server again. Seeing red there proves
        // the upload was stored, not merely shown by the first screen.
        UserDataActivity again = openProfile("usertest_head");
        waitForImage(() -> again.findViewById(R.id.user_data_img), Color.RED);
    }
}
