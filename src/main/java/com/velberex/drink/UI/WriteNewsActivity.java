/*
 * Sends the text typed in the edit box as a new circle post through RestAppClient.executeSendNews.
 * The send button calls sendNews, while the return area leaves without sending. Each outcome is
 * reported by a toast: stored, refused by the server, or the request failed.
 */
package com.velberex.drink.UI;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.velberex.drink.R;
import com.velberex.drink.network.IOResponseBase;
import com.velberex.drink.network.RestAppClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Writes a new circle post. The screen closes once the server has stored it.
 */
public class WriteNewsActivity extends BaseActivity implements View.OnClickListener {
    private EditText writeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.write_news);
        writeEdit = (EditText) findViewById(R.id.write_edit);
        findViewById(R.id.write_send).setOnClickListener(this);
        findViewById(R.id.write_return_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.write_return_layout:
                super.onBackPressed();
                break;
            case R.id.write_send:
                sendNews();
                break;
        }
    }

    /** An empty text is not sent. Code 1 means the post was stored. */
    private void sendNews() {
        String text = writeEdit.getText().toString();
        // Only a completely empty box is stopped here; text made only of spaces is sent as it is.
        if (text.equals("")) {
            Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
            return;
        }
        RestAppClient.sharedDefault(this).executeSendNews(text, new Callback<IOResponseBase>() {
            @Override
            public void success(IOResponseBase ioResponseBase, Response response) {
                // Any other code keeps the screen open with the text in place, so the user can
                // send again.
                if (ioResponseBase.code == 1) {
                    Toast.makeText(WriteNewsActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(WriteNewsActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed request also leaves the screen and its text as they were.
                Toast.makeText(WriteNewsActivity.this, "发送错误", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
