/*
 * Loads a paged list of games from the REST client and shows it in a ListView inside the host tab
 * screen. onCreateView inflates the layout, adjusts the shared header and starts the request. The
 * Retrofit callback merges the returned page into gameResponeItemList, then setGameList binds or
 * refreshes the adapter. The page number p decides whether the list is reset and a new adapter
 * created (page 1) or the existing adapter is notified.
 */
package com.velberex.drink.UI;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velberex.drink.R;
import com.velberex.drink.listen.GameAdapter;
import com.velberex.drink.network.RestAppClient;
import com.velberex.drink.struct.GameResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GameFragment extends Fragment {
    private static final int REFRESH = 0;
    private static final int LOAD = 1;
    /**
     * Holds every item shown so far; page 1 clears it, and when it is empty it is replaced by the
     * response's own list rather than filled from it.
     */
    private List<GameResponse.GameListItem> gameResponeItemList;
    private GameAdapter adapter;
    /**
     * Page number (1-based) and page size sent with each request.
     */
    private int p = 1;
    private int ps = 10;
    private RelativeLayout gameLayout;
    private ListView mListView;

    /**
     * The host must be a FragmentTab, since the shared header and title are changed through casts
     * of getActivity() before the layout is inflated; any other host throws ClassCastException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 隐藏扫描按钮
        ((FragmentTab)getActivity()).headerLayout.findViewById(R.id.head_class).setVisibility(View.GONE);
        // 修改顶部标题
        ((FragmentTab)getActivity()).setCommon_title("游戏");
        gameLayout = (RelativeLayout) inflater.inflate(R.layout.game_layout, null);
        mListView = (ListView) gameLayout.findViewById(R.id.game_list);
        gameResponeItemList = new ArrayList<>();
        setGameListData();
        return gameLayout;
    }

    private void setGameListData() {
        RestAppClient.sharedDefault(getActivity()).executeGame("a", p, ps, new Callback<GameResponse>() {
            @Override
            public void success(GameResponse gameResponse, Response response) {
                Log.w("drinkLog","gameOk ");
                // Page 1 starts from an empty list so a reload does not duplicate items.
                if(p == 1)gameResponeItemList.clear();
                if(gameResponse.data != null){
                    if (gameResponse.data.size() > 0) {
                        if(0 == gameResponeItemList.size()){
                            gameResponeItemList = gameResponse.data;
                        }else{
                            for (GameResponse.GameListItem item : gameResponse.data) {
                                gameResponeItemList.add(item);
                            }

                        }
                    } else if (p > 1) {
                        // An empty page beyond the first moves p back one, so the next request
                        // asks for the same page again; for example p 3 with no items becomes 2.
                        p = p - 1;
                    }
                    // Runs even for an empty page, but a null data field skips it, leaving the
                    // list and adapter as they were.
                    setGameList();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.w("drinkLog","game失败： " + error.getMessage());
                Toast.makeText(getActivity(), "游戏获取失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
    * 注册listview adapter*/
    private void setGameList() {
        // Only page 1 builds a new adapter; later pages rely on the existing adapter already
        // holding gameResponeItemList, which was extended in place.
        if(p == 1){
            adapter = new GameAdapter(getActivity(), gameResponeItemList);
            mListView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }
}
