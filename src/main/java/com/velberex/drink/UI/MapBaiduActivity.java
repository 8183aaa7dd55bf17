package com.velberex.drink.UI;

/**
 * Map screen. No circle row starts it, so it has no content of its own.
 */
public class MapBaiduActivity extends BaseActivity {
}
