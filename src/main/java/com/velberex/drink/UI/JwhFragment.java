/*
 * Shows the drink culture tab: four fixed shortcut rows and a category list fetched from the
 * server. onAttach keeps the Activity, onCreateView inflates the layout, init wires the header,
 * the shortcut clicks and the list item clicks, and getCategoryList fills the category list
 * asynchronously. Each navigation passes its choice to the next screen by writing a public static
 * field on the target class before starting it, so that field must be set before the Intent is
 * launched. The category list in data is shared between the network callback and the item click
 * handler.
 */
package com.velberex.drink.UI;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velberex.drink.R;
import com.velberex.drink.listen.JwhCategoryAdapter;
import com.velberex.drink.network.RestAppClient;
import com.velberex.drink.struct.JyqCategoryResponse;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class JwhFragment extends Fragment implements View.OnClickListener {
    private RelativeLayout jwhLayout; //components
    /**
     * Kept from onAttach and handed to the adapter when the categories arrive.
     */
    Activity activity;
    JwhCategoryAdapter jyqCategoryAdapter;
    private NotMoveListView mCategoryListView;
    /**
     * Categories from the last successful response; a tapped row's position indexes into this
     * list.
     */
    ArrayList<JyqCategoryResponse.CategoryItem> data;
    LinearLayout mJj_ll;
    LinearLayout mQj_ll;
    LinearLayout mHqdz_ll;
    LinearLayout mHd_ll;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        jwhLayout = (RelativeLayout) inflater.inflate(R.layout.list_jwh, null);
        init();
        getCategoryList();

        return jwhLayout;
    }

    /**
     * Runs before getCategoryList so the listeners are in place before data arrives; it casts the
     * host to FragmentTab to change the shared header, so any other host throws
     * ClassCastException.
     */
    private void init() {
        // 隐藏扫描按钮
        ((FragmentTab)getActivity()).headerLayout.findViewById(R.id.head_class).setVisibility(View.GONE);
        // 修改顶部标题
        ((FragmentTab)getActivity()).setCommon_title("酒文化");

        mJj_ll = (LinearLayout) jwhLayout.findViewById(R.id.jj_ll);
        mJj_ll.setOnClickListener(this);
        mQj_ll = (LinearLayout) jwhLayout.findViewById(R.id.qj_ll);
        mQj_ll.setOnClickListener(this);
        mHqdz_ll = (LinearLayout) jwhLayout.findViewById(R.id.hqdz_ll);
        mHqdz_ll.setOnClickListener(this);
        mHd_ll = (LinearLayout) jwhLayout.findViewById(R.id.hd_ll);
        mHd_ll.setOnClickListener(this);

        mCategoryListView = (NotMoveListView) jwhLayout.findViewById(R.id.category_list);
        mCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen category's ca_sname and ca_title are stored statically on
                // JwhListActivity, which reads them when it starts to choose the article query and
                // the title.
                JwhListActivity.slug = data.get(position).ca_sname;
                JwhListActivity.ca_title = data.get(position).ca_title;
                Intent intent = new Intent(getActivity(), JwhListActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.jj_ll:
                MessageArticleFragment.slug = "jingjiuci";
                Intent intent = new Intent(getActivity(), MessageArticleFragment.class);
                startActivity(intent);
                break;
            case R.id.qj_ll:
                MessageArticleFragment.slug = "quanjiuci";
                Intent qjintent = new Intent(getActivity(), MessageArticleFragment.class);
                startActivity(qjintent);
                break;
            case R.id.hqdz_ll:
                MessageArticleFragment.slug = "huaquan";
                Intent hqintent = new Intent(getActivity(), MessageArticleFragment.class);
                startActivity(hqintent);
                break;
            case R.id.hd_ll:
                ScoreActivity.tabNum = 1;
                Intent hdintent = new Intent(getActivity(), ScoreActivity.class);
                startActivity(hdintent);
                break;
        }
    }

    private void getCategoryList() {
        RestAppClient.sharedDefault(getActivity()).executeGetJyqCategoryList("zixun", new Callback<JyqCategoryResponse>() {
            @Override
            public void success(JyqCategoryResponse jyqCategoryResponse, Response response) {
                data = jyqCategoryResponse.data;
                // A response without data leaves the list with no adapter, so nothing is shown and
                // no error appears.
                if(data != null){

                    jyqCategoryAdapter = new JwhCategoryAdapter(activity,data);
                    mCategoryListView.setAdapter(jyqCategoryAdapter);
                }
            }
            @Override
            public void failure(RetrofitError error) {
                Log.w("JwhFragment","分类获取失败"+error.getMessage());
                // On failure the message is logged and a short toast is shown; the category list
                // stays empty.
                Toast.makeText(getActivity(), "分类获取失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
