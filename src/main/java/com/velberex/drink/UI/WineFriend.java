/*
 * Inflates list_wine_friend as this fragment's view and adds no other behaviour.
 */
package com.velberex.drink.UI;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velberex.drink.R;

/**
 * 酒友
 */
public class WineFriend extends Fragment{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentWineFriend = inflater.inflate(R.layout.list_wine_friend, null);
		return fragmentWineFriend;	
	}

	
}
