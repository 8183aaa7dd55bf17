package com.velberex.drink.UI;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.velberex.drink.R;
import com.velberex.drink.util.ConfigFile;

/**
 * Launcher: a shared header above the shown tab fragment and a bar of five tabs below it.
 */
public class FragmentTab extends BaseActivity implements View.OnClickListener {
    /** Tab ids in bar order: home, 品酒, 酒文化, 圈子, 游戏. */
    private static final int[] TAB_IDS = {R.id.tab_item_tv_home, R.id.tab_item_tv_buy,
            R.id.tab_item_tv_jwh, R.id.tab_item_tv_circle, R.id.tab_item_tv_game};

    /** The shared header; each tab fragment looks its views up through it. */
    public View headerLayout;
    private TextView commonTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigFile.deviceUuid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        setContentView(R.layout.activity_fragment);
        // Set before any fragment is added, because the fragments read it in onCreateView.
        headerLayout = findViewById(R.id.layout_main_header_frame);
        commonTitle = (TextView) findViewById(R.id.common_title);
        findViewById(R.id.layout_main_header_search_btn).setOnClickListener(this);
        findViewById(R.id.layout_drink_setting_btn).setOnClickListener(this);
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        showTab(0);
    }

    public void setCommon_title(String title) {
        commonTitle.setText(title);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_main_header_search_btn) {
            // LoginUserActivity goes on to the profile when a user is signed in.
            startActivity(new Intent(this, LoginUserActivity.class));
            return;
        }
        if (v.getId() == R.id.layout_drink_setting_btn) {
            startActivity(new Intent(this, SettingActivity.class));
            return;
        }
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) {
                showTab(i);
            }
        }
    }

    /** Replaces the shown fragment with a new one for the tab and colours the selected tab. */
    private void showTab(int index) {
        Fragment fragment;
        switch (index) {
            case 1:
                fragment = new BuyWineFragment();
                break;
            case 2:
                fragment = new JwhFragment();
                break;
            case 3:
                fragment = new CircleFragment();
                break;
            case 4:
                fragment = new GameFragment();
                break;
            default:
                fragment = new DrinkWineFragment();
        }
        getFragmentManager().beginTransaction().replace(R.id.fraggment_tab, fragment).commit();
        for (int i = 0; i < TAB_IDS.length; i++) {
            ((TextView) findViewById(TAB_IDS[i])).setTextColor(getResources().getColor(
                    i == index ? R.color.title_bg : R.color.jyblack));
        }
    }
}
