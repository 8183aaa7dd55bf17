/*
 * Shows a fixed menu of five entries below the shared header and opens a screen for the entry
 * tapped. Each row is a map holding an icon resource, a title and an id, and the click listener
 * switches on that id. Three of the entries set a static field on their target activity before
 * starting it. The scan entry starts the capture screen for a result; onActivityResult then sends
 * the scanned text to the server and shows the returned product details in a dialog.
 */
package com.velberex.drink.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.velberex.drink.R;
import com.velberex.drink.network.RestAppClient;
import com.velberex.drink.struct.ScanCodeResponse;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CircleFragment extends Fragment {
    private RelativeLayout circleScrollLayout;
    private ListView circleOneListView;
    private ArrayList<HashMap<String, Object>> circleOneListData;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        circleScrollLayout = (RelativeLayout) inflater.inflate(R.layout.list_wine_drink_circle, null);
        init();
        return circleScrollLayout;
    }

    /**
     * The host must be a FragmentTab; the header and title set here belong to it.
     */
    private void init() {
        ((FragmentTab) getActivity()).headerLayout.findViewById(R.id.head_class).setVisibility(View.GONE);
        ((FragmentTab) getActivity()).setCommon_title("圈子");
        circleOneListView = (ListView) circleScrollLayout.findViewById(R.id.drink_circle_one_list);
        circleOneListData = new ArrayList<HashMap<String, Object>>();
        setList();
    }

    private void setList() {
        // The id, not the position, picks the action: the scan row sits at position 2 but carries
        // id 3.
        circleOneListData.add(addListData(R.drawable.cycle1, "我的圈子", 0));
        circleOneListData.add(addListData(R.drawable.cycle2, "酒友圈", 1));
        circleOneListData.add(addListData(R.drawable.cycle3, "扫一扫", 3));
        circleOneListData.add(addListData(R.drawable.cycle4, "积分", 4));
        circleOneListData.add(addListData(R.drawable.cycle5, "活动", 5));

        // "pic" goes to select_img as an image resource and "title" goes to select_title; "id" is
        // kept for the click handler but is not displayed.
        SimpleAdapter circleOneAdapter = new SimpleAdapter(getActivity().getApplicationContext(), circleOneListData,
                R.layout.wine_circle_select_item,
                new String[]{"pic", "title"},
                new int[]{R.id.select_img, R.id.select_title});
        circleOneListView.setAdapter(circleOneAdapter);

        circleOneListView.setOnItemClickListener(new ListItemOnClickListener());
    }

    private HashMap<String, Object> addListData(int pic, String title, int id) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("pic", pic);
        map.put("title", title);
        map.put("id", id);
        return map;
    }

    public class ListItemOnClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
            Intent intent;
            // Every row made by addListData carries its id as an Integer.
            int id = (Integer) ((HashMap) parent.getItemAtPosition(position)).get("id");
            switch (id){
                case 0: {
                    // The user id reaches MyCircleActivity through a static field rather than an
                    // intent extra, so it is set before the activity starts.
                    MyCircleActivity.uid = -1;
                    intent = new Intent(getActivity().getApplicationContext(), MyCircleActivity.class);
                    startActivity(intent);
                    break;
                }
                case 1: {
                    intent = new Intent(getActivity().getApplicationContext(), CircleFriendActivity.class);
                    startActivity(intent);
                    break;
                }
                case 2: {
                    intent = new Intent(getActivity().getApplicationContext(), MapBaiduActivity.class);
                    startActivity(intent);
                    break;
                }
                case 3: {
                    intent = new Intent(getActivity().getApplicationContext(), CaptureActivity.class);
                    // Request code 0; the scan text comes back through onActivityResult.
                    startActivityForResult(intent, 0);
                    break;
                }
                case 4:{
                    // Rows 4 and 5 open the same activity and are told apart only by the static
                    // tabNum set just before it starts.
                    ScoreActivity.tabNum = 0;
                    intent = new Intent(getActivity(), ScoreActivity.class);
                    startActivity(intent);
                    break;
                }
                case 5:{
                    ScoreActivity.tabNum = 1;
                    intent = new Intent(getActivity(), ScoreActivity.class);
                    startActivity(intent);
                    break;

                }
            }

        }
    }
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, since the scanner is the only activity this fragment starts
        // for a result; cancelled scans are ignored.
        if (resultCode == Activity.RESULT_OK) {
            Bundle b = data.getExtras();
            // The scanned text is read from the "result" extra.
            String scanResult = b.getString("result");
            RestAppClient.sharedDefault(getActivity()).executeScanCode(scanResult, new Callback<ScanCodeResponse>() {
                @Override
                public void success(ScanCodeResponse scanCodeResponse, Response response) {
                    // When the response has no data, nothing is shown.
                    if(scanCodeResponse.data!=null){
                        // One line each for name, price, place of origin, registered supplier and
                        // validity status, all taken from the response.
                        String msg = "商品名称 : " + scanCodeResponse.data.name + "\n售价 : " + scanCodeResponse.data.price + " 元\n产地 : " + scanCodeResponse.data.fac_name
                                + "\n注册企业: " + scanCodeResponse.data.supplier + "\n是否有效 : " + scanCodeResponse.data.fac_status;
                        new AlertDialog.Builder(getActivity()).setTitle("商品信息").setMessage(msg).setNeutralButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Any request failure gets the same short toast.
                    Toast.makeText(getActivity(), "扫码查询失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
