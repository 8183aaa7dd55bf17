// Stand-in for the camera code scanner. Not a real scanner: there is no camera, so it cancels at
// once. A real scan answers RESULT_OK with the text under the extra "result".
package com.zxing.activity;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
