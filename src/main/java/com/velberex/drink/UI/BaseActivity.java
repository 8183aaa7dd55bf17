package com.velberex.drink.UI;

import android.app.Activity;

/**
 * Common superclass of the app's screens. It adds nothing to Activity; subclasses override its
 * lifecycle methods directly.
 */
public class BaseActivity extends Activity {
}
