/*
 * Shows the signed-in user's profile (head image, nickname, sex, location, signature, mail) and
 * lets each field be edited through a dialog. Each dialog sends one update request and, on
 * success, reloads the whole profile through setData. Location names come from a place list stored
 * as JSON in default shared preferences: getLocalJson parses it into placeJsonList, checkPlace
 * turns a district id into text from it, and setShengList and setCityList split it into province
 * and city choices for the place dialog. A new head image passes through a chain of activity
 * results: a gallery pick or camera capture, then a system crop request, then an upload of the
 * cropped bitmap. An int preference under KEY_USER_HEAD gates the reload in onResume, and the
 * head-image flow writes it back to 0 when it ends.
 */
package com.velberex.drink.UI;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velberex.drink.R;
import com.velberex.drink.cysdk.CyanUtil;
import com.velberex.drink.network.DrinkPicasso;
import com.velberex.drink.network.IOResponseBase;
import com.velberex.drink.network.RestAppClient;
import com.velberex.drink.struct.PlaceJson;
import com.velberex.drink.struct.UserHeadByte;
import com.velberex.drink.struct.UserInfoResponse;
import com.velberex.drink.util.AppUtils;
import com.velberex.drink.util.ConfigFile;
import com.velberex.drink.util.NullUtils;
import com.velberex.drink.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserDataActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Preference key of an int flag; onResume reloads only while it reads 0, and the head-image
     * paths in this class write 0 back when they finish or are cancelled.
     */
    private final String KEY_USER_HEAD = "user_head";

    /**
     * Camera capture file, set only when a camera result is handled, so the later crop result can
     * delete it.
     */
    private File tempFile;
    /**
     * Name of the capture file at the root of external storage; camera() and onActivityResult must
     * build the same path from it for the crop step to find the photo.
     */
    private final static String PHOTO_FILE_NAME = "newFile.jpg";
    private SharedPreferences spf;
    /**
     * Request codes that onActivityResult uses to tell apart the three steps of the head-image
     * flow: pick or capture, then crop.
     */
    private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果
    private LinearLayout returnLayout;
    private ImageView userImg;
    private TextView nameText;
    private TextView nameText2;
    private TextView sexText;
    private TextView placeText;
    private TextView newsText;
    private TextView newsText2;
    private TextView mailText;
    private Button loginOutBtn;
    private Button update_pw_Bt;
    /**
     * Cropped bitmap from the crop result, kept in a field so that upload() and its asynchronous
     * success callback both see the same image.
     */
    private Bitmap bitmap;

    /**
     * Last profile returned by setData; it stays null until a response with code 1 carries data.
     */
    private UserInfoResponse.UserInfo userData;

    /**
     * Spinner entries, rebuilt on each sex dialog; the chosen position is sent as the sex value, 0
     * for the first entry and 1 for the second.
     */
    private   final List<String> sexList = new ArrayList();// 性别
    private ArrayAdapter<String> sexAdapter;
    /**
     * Every parsed place entry. The pairs shengJsonList/shengList and cityJsonList/cityList are
     * filtered from it as parallel lists, so index i of a name list matches index i of its
     * PlaceJson list, which the spinner listeners rely on.
     */
    private List<PlaceJson> placeJsonList = new ArrayList();
    private List<String> shengList = new ArrayList();
    private ArrayAdapter<String> shengAdapter;
    private List<String> cityList = new ArrayList();
    private ArrayAdapter<String> cityAdapter;
    private List<PlaceJson> shengJsonList = new ArrayList();
    private List<PlaceJson> cityJsonList = new ArrayList();

    /**
     * Values picked in the sex and place dialogs; they keep the last pick between dialogs and are
     * 0 until a selection event arrives.
     */
    private int sexId = 0;
    private int placeId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_data_activity);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Place data and the profile are reloaded on every resume while the stored flag is 0; a
        // nonzero value skips both.
        if (spf.getInt(KEY_USER_HEAD, 0) == 0) {
            // Place data is loaded before setData so that checkPlace can name the district when
            // the response arrives.
            getLocalJson();
            setData();
        }
    }

    /**
     * Maps each clickable view to its dialog; the int passed to showDialog_Edit picks the field: 1
     * nickname, 2 signature, 3 mail.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_data_return_layout:
                super.onBackPressed();
                break;
            case R.id.user_data_img:// 头像（个人信息页面）
                showDialog_img(this, "添加头像");
                break;
            case R.id.user_data_name:// 昵称
                showDialog_Edit(this, "请输入用户昵称", 1);
                break;
            case R.id.user_data_sex:// 性别
                showDialog_Sex(this, "请选择您的性别");
                break;
            case R.id.user_data_weizhi:// 位置
                showDialog_place(this, "请选择您的位置");
                break;
            case R.id.user_data_news:// 签名
                showDialog_Edit(this, "请输入签名", 2);
                break;
            case R.id.user_data_mail:// 邮箱
                showDialog_Edit(this, "请输入用户邮箱", 3);
                break;
            case R.id.user_data_login_out:// 退出登录
                loginOut();
                break;
            case R.id.user_data_update_pw:
                showDialog_pw_Edit(this, "请输入新密码");// 密码
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds placeJsonList from the "key_place" preference. Clearing it first keeps repeated
     * calls, from each qualifying resume and each place dialog, from duplicating entries.
     */
    private void getLocalJson() {
        placeJsonList.clear();
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(this);
        // When nothing is stored yet, ConfigFile.setPlaceData is called, and the preference is
        // read again afterwards instead of reusing the first value.
        if (spf.getString("key_place", "").equals("")) {
            ConfigFile.setPlaceData(this);
        }
        String json = spf.getString("key_place", "");
        getJson(json);
    }

    /**
     * Expects an object whose "data" array holds entries with integer id, level and upid and a
     * string name, and appends one PlaceJson per entry in array order. A missing key, or text that
     * is not such an object, raises JSONException, which is rethrown as a RuntimeException that
     * ends the caller; entries added before the bad one stay in the list.
     */
    public void getJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject js = jsonArray.getJSONObject(i);
                PlaceJson p = new PlaceJson();
                p.id = js.getInt("id");
                p.name = js.getString("name");
                p.level = js.getInt("level");
                p.upid = js.getInt("upid");
                placeJsonList.add(p);
                Log.e("UserDataActivity", p.toString());
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Looks up the views and routes their clicks to onClick. The preferences field set here is
     * read in onResume, and onCreate runs this before the first resume. The second name and
     * signature views are display-only and get no listener.
     */
    private void init() {
        spf = PreferenceManager.getDefaultSharedPreferences(this);
        returnLayout = (LinearLayout) findViewById(R.id.user_data_return_layout);
        userImg = (ImageView) findViewById(R.id.user_data_img);
        nameText = (TextView) findViewById(R.id.user_data_name);
        nameText2 = (TextView) findViewById(R.id.user_data_name2);
        sexText = (TextView) findViewById(R.id.user_data_sex);
        placeText = (TextView) findViewById(R.id.user_data_weizhi);
        newsText = (TextView) findViewById(R.id.user_data_news);
        newsText2 = (TextView) findViewById(R.id.user_data_news2);
        mailText = (TextView) findViewById(R.id.user_data_mail);
        loginOutBtn = (Button) findViewById(R.id.user_data_login_out);
        update_pw_Bt = (Button) findViewById(R.id.user_data_update_pw);
        returnLayout.setOnClickListener(this);
        userImg.setOnClickListener(this);
        nameText.setOnClickListener(this);
        sexText.setOnClickListener(this);
        placeText.setOnClickListener(this);
        newsText.setOnClickListener(this);
        mailText.setOnClickListener(this);
        loginOutBtn.setOnClickListener(this);
        update_pw_Bt.setOnClickListener(this);
    }

    /**
     * Clears the stored token by overwriting it with an empty string; commit() writes
     * synchronously, so the value is saved before the single sign-on logout and before the screen
     * closes.
     */
    private void loginOut() {
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(this);
        spf.edit().putString("key_token", "").commit();
        Toast.makeText(this, "注销成功", Toast.LENGTH_SHORT).show();
        CyanUtil.cyanSSOLogOut(this);
        super.onBackPressed();
    }

    /**
     * Requests the current profile and fills the views. Only a response with code 1 and non-null
     * data touches the views; any other code is ignored, and a network failure only shows a toast.
     */
    private void setData() {
        RestAppClient.sharedDefault(this).executeGetUserInfo(-1, new Callback<UserInfoResponse>() {

            @Override
            public void success(UserInfoResponse userInfoResponse, Response response) {
                if (userInfoResponse.code == 1) {
                    userData = userInfoResponse.data;
                    if (userData != null) {
                        // The headtime parameter carries ConfigFile.headTime, which upload() sets
                        // to the current time after a successful upload. The image URL then
                        // changes, so a cache keyed on the URL does not serve the old head.
                        String url = RestAppClient.serverUrl() + "/Statics/UserHead?uid=" + userData.user_id + "&headtime=" + ConfigFile.headTime
                                ;
                        DrinkPicasso.with(UserDataActivity.this).load(url).into(userImg);
                        // Each value gets three trailing spaces as padding in its text view.
                        nameText.setText(userData.nickname + "   ");
                        nameText2.setText(userData.nickname + "   ");
                        sexText.setText(userData.checkSex() + "   ");
                        mailText.setText(userData.user_mail + "   ");
                        placeText.setText(checkPlace(userData.district) + "   ");
                        // A null signature shows as blank padding instead of the text "null" that
                        // string concatenation would produce.
                        if (userData.status != null) {
                            newsText.setText(userData.status + "   ");
                            newsText2.setText(userData.status + "   ");
                        } else {
                            newsText.setText("   ");
                            newsText2.setText("   ");
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(UserDataActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds "parent  child" text for a district id. It scans placeJsonList for the entry with
     * that id, then scans again for the entry whose id equals its upid. Example: entry 110 named C
     * with upid 11, and entry 11 named P, give "P  C". With no parent found only the name is
     * returned, and an unknown id gives an empty string.
     */
    private String checkPlace(int dis) {
        String place = "";
        for (PlaceJson p : placeJsonList) {
            if (p.id == dis) {
                for (PlaceJson p2 : placeJsonList) {
                    if (p2.id == p.upid) {
                        place = place + p2.name + "  ";
                    }
                }
                place = place + p.name;
            }
        }
        return place;
    }

    /**
     * 对话框，编辑框
     */
    private void showDialog_Edit(Context context, String title, final int index) {
        // One dialog serves the text fields, and index decides the check and request on confirm: 1
        // and 2 reject empty input, 3 requires Util.isEmail to accept the text, and 4 requires at
        // least six characters and calls the password update.
        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.dialog_text, null);
        final EditText edtInput = (EditText) textEntryView.findViewById(R.id.dialog_edit);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The later setCancelable(true) overrides this, so the back key and outside taps dismiss
        // the dialog.
        builder.setCancelable(false);
        builder.setIcon(R.drawable.logo1);
        builder.setTitle(title);
        builder.setView(textEntryView);
        builder.setCancelable(true);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (index == 1) {
                    if (NullUtils.isEmpty(edtInput.getText().toString())) {
                        Toast.makeText(UserDataActivity.this, "请输入昵称", Toast.LENGTH_SHORT).show();
                    } else {
                        // Each update call passes the new value in its own position and -1 or an
                        // empty string in the others, as the sex and place dialogs also do.
                        RestAppClient.sharedDefault(UserDataActivity.this).executeUpdateUserData(-1, edtInput.getText().toString(), "", -1, ""
                                , new Callback<IOResponseBase>() {
                                    @Override
                                    public void success(IOResponseBase ioResponseBase, Response response) {
                                        if (ioResponseBase.code == 1) {
                                            Toast.makeText(UserDataActivity.this, "更新成功", Toast.LENGTH_SHORT).show();
                                            // A successful update reloads the whole profile
                                            // through setData instead of patching one view.
                                            setData();
                                        } else {
                                            Toast.makeText(UserDataActivity.this, "更新失败", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        Toast.makeText(UserDataActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                } else if (index == 2) {
                    if (NullUtils.isEmpty(edtInput.getText().toString())) {
                        Toast.makeText(UserDataActivity.this, "请输入签名", Toast.LENGTH_SHORT).show();
                    } else {
                        RestAppClient.sharedDefault(UserDataActivity.this).executeUpdateUserData(-1, "", edtInput.getText().toString(), -1, ""
                                , new Callback<IOResponseBase>() {
                                    @Override
                                    public void success(IOResponseBase ioResponseBase, Response response) {
                                        if (ioResponseBase.code == 1) {
                                            Toast.makeText(UserDataActivity.this, "更新成功", Toast.LENGTH_SHORT).show();
                                            setData();
                                        } else {
                                            Toast.makeText(UserDataActivity.this, "更新失败", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        Toast.makeText(UserDataActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                } else if (index == 3) {
                    // Mail input is accepted only when Util.isEmail returns true for it.
                    if (!Util.isEmail(edtInput.getText().toString())) {
                        Toast.makeText(UserDataActivity.this, "请输入正确邮箱", Toast.LENGTH_SHORT).show();
                    } else {
                        RestAppClient.sharedDefault(UserDataActivity.this).executeUpdateUserData(-1, "", "", -1, edtInput.getText().toString()
                                , new Callback<IOResponseBase>() {

                                    @Override
                                    public void success(IOResponseBase ioResponseBase, Response response) {
                                        if (ioResponseBase.code == 1) {
                                            Toast.makeText(UserDataActivity.this, "更新成功", Toast.LENGTH_SHORT).show();
                                            setData();
                                        } else {
                                            Toast.makeText(UserDataActivity.this, "更新失败", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        Toast.makeText(UserDataActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                } else if (index == 4) {
                    // Same checks and request as showDialog_pw_Edit: empty input, then input
                    // shorter than 6 characters, is rejected before executeUpdatePw. For example,
                    // "abc12" has 5 characters and only gets a toast.
                    if (NullUtils.isEmpty(edtInput.getText().toString())) {
                        Toast.makeText(UserDataActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    } else if (edtInput.getText().toString().length() < 6) {
                        Toast.makeText(UserDataActivity.this, "密码最少为6位", Toast.LENGTH_SHORT).show();
                    } else {
                        RestAppClient.sharedDefault(UserDataActivity.this).executeUpdatePw(edtInput.getText().toString()
                                , new Callback<IOResponseBase>() {
                                    @Override
                                    public void success(IOResponseBase ioResponseBase, Response response) {
                                        if (ioResponseBase.code == 1) {
                                            Toast.makeText(UserDataActivity.this, "更新成功", Toast.LENGTH_SHORT).show();
                                            setData();
                                        } else {
                                            Toast.makeText(UserDataActivity.this, "更新失败", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        Toast.makeText(UserDataActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                }
            }
        });
        // Cancel does nothing beyond the default dismissal.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        builder.show();
    }

    /**
     * 对话框，编辑框
     */
    private void showDialog_pw_Edit(Context context, String title) {
        // The password dialog uses its own layout, dialog_pw_text, but the same dialog_edit field
        // id.
        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.dialog_pw_text, null);
        final EditText edtInput = (EditText) textEntryView.findViewById(R.id.dialog_edit);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setIcon(R.drawable.logo1);
        builder.setTitle(title);
        builder.setView(textEntryView);
        builder.setCancelable(true);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Emptiness is checked before length, so an empty entry gets the "cannot be empty"
                // toast rather than the minimum-length one. "12345" fails the length test, and
                // "123456" passes it.
                if (NullUtils.isEmpty(edtInput.getText().toString())) {
                    Toast.makeText(UserDataActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                } else if (edtInput.getText().toString().length() < 6) {
                    Toast.makeText(UserDataActivity.this, "密码最少为6位", Toast.LENGTH_SHORT).show();
                } else {
                    RestAppClient.sharedDefault(UserDataActivity.this).executeUpdatePw(edtInput.getText().toString()
                            , new Callback<IOResponseBase>() {
                                @Override
                                public void success(IOResponseBase ioResponseBase, Response response) {
                                    if (ioResponseBase.code == 1) {
                                        Toast.makeText(UserDataActivity.this, "更新成功", Toast.LENGTH_SHORT).show();
                                        // On success the profile is reloaded like the other
                                        // updates, although no password is displayed.
                                        setData();
                                    } else {
                                        Toast.makeText(UserDataActivity.this, "更新失败", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    Toast.makeText(UserDataActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
                                }
                            });
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        builder.show();
    }

    /**
     * 对话框，性别
     */
    private void showDialog_Sex(Context context, String title) {
        // Entries are cleared and re-added each time so the shared final list does not grow across
        // dialogs.
        sexList.clear();
        sexList.add("女");
        sexList.add("男");
        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.dialog_sex, null);
        final Spinner sexSpinner = (Spinner) textEntryView.findViewById(R.id.dialog_sex);
        // Each dialog gets a new adapter that wraps the same sexList instance.
        sexAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sexList);
        sexAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sexSpinner.setAdapter(sexAdapter);
        sexSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only a selection event updates sexId; confirming without one sends whatever
                // value sexId already holds.
                sexId = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setIcon(R.drawable.logo1);
        builder.setTitle(title);
        builder.setView(textEntryView);
        builder.setCancelable(true);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Sends sexId in the first position, with -1 and empty strings elsewhere.
                RestAppClient.sharedDefault(UserDataActivity.this).executeUpdateUserData(sexId, "", "", -1, ""
                        , new Callback<IOResponseBase>() {
                            @Override
                            public void success(IOResponseBase ioResponseBase, Response response) {
                                if (ioResponseBase.code == 1) {
                                    Toast.makeText(UserDataActivity.this, "更新成功", Toast.LENGTH_SHORT).show();
                                    setData();
                                } else {
                                    Toast.makeText(UserDataActivity.this, "更新失败", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                Toast.makeText(UserDataActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        builder.show();
    }

    /**
     * 对话框，位置
     */
    private void showDialog_place(Context context, String title) {
        // Place lists are reloaded from preferences on every open. The city list is then prefilled
        // with level-2 entries whose upid is 1 before the spinners get their adapters.
        getLocalJson();
        setShengList();
        setCityList(1);
        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.dialog_place, null);
        final Spinner shengSpinner = (Spinner) textEntryView.findViewById(R.id.dialog_sheng);
        final Spinner citySpinner = (Spinner) textEntryView.findViewById(R.id.dialog_city);
        // The adapters wrap shengList and cityList directly. setCityList's in-place clear and add,
        // followed by notifyDataSetChanged, therefore refresh the city spinner without a new
        // adapter.
        shengAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, shengList);
        shengAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        shengSpinner.setAdapter(shengAdapter);
        shengSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The province position indexes shengJsonList, which is valid because setShengList
                // fills it in step with shengList. cityAdapter is read at event time, after the
                // assignment below.
                setCityList(shengJsonList.get(position).id);
                cityAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        cityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, cityList);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(cityAdapter);
        citySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // placeId keeps the id of the last city selected; a province change refills the
                // list, but placeId changes only when a city selection event arrives.
                placeId = cityJsonList.get(position).id;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setIcon(R.drawable.logo1);
        builder.setTitle(title);
        builder.setView(textEntryView);
        builder.setCancelable(true);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Only the district position carries a value; sex is -1 and the text fields are
                // empty.
                RestAppClient.sharedDefault(UserDataActivity.this).executeUpdateUserData(-1, "", "", placeId, ""
                        , new Callback<IOResponseBase>() {
                            @Override
                            public void success(IOResponseBase ioResponseBase, Response response) {
                                if (ioResponseBase.code == 1) {
                                    Toast.makeText(UserDataActivity.this, "更新成功", Toast.LENGTH_SHORT).show();
                                    setData();
                                } else {
                                    Toast.makeText(UserDataActivity.this, "更新失败", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                Toast.makeText(UserDataActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        builder.show();
    }

    /**
     * 对话框，头像方式
     */
    private void showDialog_img(Context context, String title) {
        // Chooser for the head-image source. The two buttons are wired after show() to the created
        // dialog, so each one can dismiss it after launching its picker.
        LayoutInflater factory = LayoutInflater.from(this);
        View textEntryView = factory.inflate(R.layout.user_img_load, null);
        Button btnGallery = (Button) textEntryView.findViewById(R.id.user_img_gallery);
        Button btnCamera = (Button) textEntryView.findViewById(R.id.user_img_camera);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.logo1);
        builder.setTitle(title);
        builder.setView(textEntryView);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancelling writes 0 to the user_head flag so that the next resume reloads the
                // profile.
                spf.edit().putInt(KEY_USER_HEAD, 0).commit();
            }
        });
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.show();
        btnGallery.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // gallery() only starts the picker activity; the result arrives later in
                // onActivityResult.
                gallery();
                dialog.dismiss();
            }
        });
        btnCamera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                camera();
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends the cropped bitmap as PNG bytes labelled image/png. The success and failure callbacks
     * both write the flag back to 0 after the server answers.
     */
    public void upload() {
        try {
            //上传头像
            UserHeadByte headByte = new UserHeadByte("image/png", Bitmap2Bytes(bitmap));
            RestAppClient.sharedDefault(this).executeUpdateHead(headByte, new Callback<IOResponseBase>() {
                @Override
                public void success(IOResponseBase ioResponseBase, Response response) {
                    if (ioResponseBase.code == 1) {
                        Toast.makeText(UserDataActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                        userImg.setImageBitmap(bitmap);
                        // Stamping headTime changes the image URL that setData builds on later
                        // loads.
                        ConfigFile.headTime = System.currentTimeMillis();
                    } else {
                        Toast.makeText(UserDataActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                    }
                    spf.edit().putInt(KEY_USER_HEAD, 0).commit();
                }

                @Override
                public void failure(RetrofitError error) {
                    Toast.makeText(UserDataActivity.this, "上传网络不给力", Toast.LENGTH_SHORT).show();
                    Log.w("UserDataActivity", "error: " + error.getMessage());
                    spf.edit().putInt(KEY_USER_HEAD, 0).commit();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(UserDataActivity.this, "上传网络不给力", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * PNG is lossless, so the quality value 70 has no effect on the bytes. The whole encoded image
     * is held in memory.
     */
    private byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 70, baos);
        return baos.toByteArray();
    }

    /**
     * Empties the picasso-cache folder under the app cache directory on a new background thread.
     * The method returns at once and reports no result or size.
     */
    public void calculateCacheSize() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppUtils.deleteFolderFile(new File(getApplicationContext()
                        .getCacheDir(), "picasso-cache"), false);
            }
        }).start();
    }

    /**
     * 从相册中取图片
     */
    public void gallery() {
        // 激活系统图库，选择一张图片
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Restricts the picker to image MIME types; the chosen item's Uri comes back as the result
        // data.
        intent.setType("image/*");
        // 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_GALLERY
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    /**
     * 从相机中取图片
     */
    public void camera() {
        // With external storage mounted, the camera is told to write the full photo to
        // PHOTO_FILE_NAME at the storage root, which onActivityResult then crops. Without mounted
        // storage, no output location is given.
        Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        if (hasSdcard()) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                    .fromFile(new File(Environment
                            .getExternalStorageDirectory(), PHOTO_FILE_NAME)));
        }
        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
    }

    /**
     * 处理返回的图片
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on request code: gallery and camera results go to crop(), and the crop result
        // triggers upload(), so the codes run in sequence for one head change.
        if (requestCode == PHOTO_REQUEST_GALLERY) {
            // 从相册中返回数据
            if (data != null) {
                Uri uri = data.getData();
                crop(uri);
            } else {
                spf.edit().putInt(KEY_USER_HEAD, 0).commit();
            }
        } else if (requestCode == PHOTO_REQUEST_CAMERA) {
            // A cancelled capture ends the flow and resets the flag so the next resume reloads.
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "取消拍照", Toast.LENGTH_SHORT).show();
                spf.edit().putInt(KEY_USER_HEAD, 0).commit();
            } else if (hasSdcard()) {
                tempFile = new File(
                        Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
                crop(Uri.fromFile(tempFile));
            } else {
                Toast.makeText(this, "没有获取到图片，请重试", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == PHOTO_REQUEST_CUT) { // 从剪切图片返回的数据
            try {
                // Because return-data is set in crop(), the cropped bitmap arrives inline under
                // the "data" extra. A null data intent makes this line throw, and the catch below
                // only logs it.
                bitmap = data.getParcelableExtra("data");
                // Deletes the camera capture file once the crop result is in; tempFile is null
                // until a camera result has been handled.
                if (tempFile != null) {
                    tempFile.delete();
                }
                Toast.makeText(this, "正在上传，请等待", Toast.LENGTH_SHORT).show();
                upload();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // super is called last for every request code, including codes not handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 裁剪原始的图片
     */
    private void crop(Uri uri) {
        // Asks for a square crop (aspect 1:1) scaled to 250 by 250 pixels and returned inline
        // because return-data is true. The outputFormat extra asks for JPEG, while upload()
        // re-encodes the bitmap as PNG.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("outputFormat", "JPEG");// 图片格式
        intent.putExtra("noFaceDetection", true);// 取消人脸识别
        intent.putExtra("return-data", true);
        // The crop result comes back to onActivityResult under PHOTO_REQUEST_CUT.
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * 检查设备是否存在SDCard的工具方法
     */
    private boolean hasSdcard() {
        // True only when the external storage state is MEDIA_MOUNTED; read-only, removed and other
        // states count as no card.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Province entries are those with level 1, kept in list order; names and entries are added
     * together so the two lists stay index-aligned.
     */
    private void setShengList() {
        shengJsonList.clear();
        shengList.clear();
        for (PlaceJson p : placeJsonList) {
            if (p.level == 1) {
                shengJsonList.add(p);
                shengList.add(p.name);
            }
        }
    }

    /**
     * Cities are level-2 entries whose upid equals the given province id. A province with no such
     * children leaves both lists empty, so the city spinner shows nothing and placeId keeps its
     * previous value.
     */
    private void setCityList(int upid) {
        cityJsonList.clear();
        cityList.clear();
        for (PlaceJson p : placeJsonList) {
            if (p.upid == upid && p.level == 2) {
                cityJsonList.add(p);
                cityList.add(p.name);
            }
        }
    }

}
