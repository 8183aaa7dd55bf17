/*
 * Binds each friend-news post to a row that shows the author's head image, a grid of photos, name,
 * place, phone, time, message, like and reply counts, and one entry per reply. A single popup,
 * built once in the constructor, collects reply text for every row; the adapter itself receives
 * clicks from the popup's two buttons and from each row's like and reply buttons, which carry
 * their row position as a tag. Tapping reply stores that row in pos and the cached user in
 * userData, and saySend reads both when the server confirms, appending the new reply locally and
 * redrawing. Liking calls the server and changes the item's like state and count only when the
 * reply code is 1.
 */
package com.velberex.drink.listen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.velberex.drink.R;
import com.velberex.drink.UI.MyCircleActivity;
import com.velberex.drink.UI.PhotoActivity;
import com.velberex.drink.network.DrinkPicasso;
import com.velberex.drink.network.IOResponseBase;
import com.velberex.drink.network.RestAppClient;
import com.velberex.drink.struct.FriendNewsResponse;
import com.velberex.drink.struct.FriendNewsResponse.FriendNewsItem;
import com.velberex.drink.struct.FriendNewsResponse.PhotoItem;
import com.velberex.drink.struct.UserResponse.UserData;
import com.velberex.drink.util.CacheUtil;
import com.velberex.drink.util.ConfigFile;
import com.velberex.drink.util.DensityUtil;
import com.velberex.drink.util.NullUtils;
import com.velberex.drink.util.Util;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyCircleAdapter extends BaseAdapter implements OnClickListener
{

	private Context context = null;

	private List<FriendNewsItem> list = null;

	/**
	 * These views belong to the most recently built row; getView reassigns them on every call.
	 */
	private ImageView friendImgView = null;
	private GridView photoGirdview = null;
	private TextView myTime = null;
	private TextView myPhone = null;
	private TextView myName = null;
	private TextView myTitle = null;
	private TextView myPlace = null;

	private Button sayBtn = null;
	private Button greatBtn = null;

	private LinearLayout popuLayout = null;
	private PopupWindow popupWindow = null;
	private Button msgCancel = null;
	private Button msgSend = null;
	private EditText msgEdit = null;

	/**
	 * Needed as the outer instance for creating FriendNewsItem objects, which are inner-class
	 * instances, when a sent reply is added locally.
	 */
	private FriendNewsResponse friendNewsResponse;

	private LinearLayout reply_content_ll;

	/**
	 * Loaded from CacheUtil when the reply popup opens and read in saySend to fill in the new
	 * reply's nickname and user id.
	 */
	UserData userData;

	GridAdapter adapter;

	Drawable img;
	/**
	 * Row index of the last tapped like or reply button; saySend uses it, so the popup always
	 * replies to the row whose reply button opened it last.
	 */
	Integer pos;

	boolean isLikeReturn;

	public MyCircleAdapter(Context ctx, List<FriendNewsItem> list,
			FriendNewsResponse friendNewsResponse)
	{
		context = ctx;
		this.list = list;
		this.friendNewsResponse = friendNewsResponse;
		// The popup is inflated once here and shared by every row, so its edit text keeps its
		// content until sayCancel clears it.
		popuLayout = (LinearLayout) LayoutInflater.from(ctx).inflate(
				R.layout.layout_say, null);

		popupWindow = new PopupWindow(popuLayout, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		// Giving the popup a background, together with focusable and outside-touchable, lets a
		// touch outside it dismiss the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Resizes the window when the soft keyboard opens, so the input area stays above it.
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		msgCancel = (Button) popuLayout.findViewById(R.id.say_cancel);
		msgSend = (Button) popuLayout.findViewById(R.id.say_send);
		msgEdit = (EditText) popuLayout.findViewById(R.id.say_edit);

		msgCancel.setOnClickListener(this);
		msgSend.setOnClickListener(this);
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		LayoutInflater inflater = LayoutInflater.from(context);
		// A fresh row is inflated on every call, so the reply container filled in the loop below
		// always starts empty.
		View view = inflater.inflate(R.layout.my_circle_item, null);

		friendImgView = (ImageView) view.findViewById(R.id.circle_friend_img);
		photoGirdview = (GridView) view.findViewById(R.id.photoGirdview);
		myName = (TextView) view.findViewById(R.id.my_circle_name);
		myPhone = (TextView) view.findViewById(R.id.my_circle_phone);
		myPlace = (TextView) view.findViewById(R.id.my_circle_place);
		myTime = (TextView) view.findViewById(R.id.my_circle_time);
		myTitle = (TextView) view.findViewById(R.id.my_circle_title);

		sayBtn = (Button) view.findViewById(R.id.my_circle_btn_say);
		greatBtn = (Button) view.findViewById(R.id.my_circle_btn_great);

		reply_content_ll = (LinearLayout) view.findViewById(R.id.my_circle_reply_content);
		greatBtn.setOnClickListener(this);
		// The position tag is how onClick, clickGreat and clickSay find the row's item, because
		// one listener serves all rows.
		greatBtn.setTag(position);
		greatBtn.setText(list.get(position).post_like + "");

		sayBtn.setTag(position);
		sayBtn.setOnClickListener(this);
		sayBtn.setText(list.get(position).reply.size() + "");

		// An item whose post_id is 0 gets the default head image; otherwise the image is requested
		// by the poster's uid with ConfigFile.headTime appended to the query.
		if (list.get(position).post_id == 0)
		{
			friendImgView.setImageResource(R.drawable.user_default);
		}
		else
		{
			DrinkPicasso
					.with(context)
					.load(RestAppClient.serverUrl() + "/Statics/UserHead?uid="
							+ list.get(position).post_uid
							+ "&headtime="
							+ ConfigFile.headTime)
					.into(friendImgView);
		}
		// With no photos the grid is hidden; otherwise it is shown and given a GridAdapter over
		// this post's photos.
		if (list.get(position).post_photo.size() == 0)
		{
			photoGirdview.setVisibility(View.GONE);
		}
		if (list.get(position).post_photo.size() > 0)
		{
			photoGirdview.setVisibility(View.VISIBLE);
			initGirdViw(list.get(position).post_photo);
		}
		myName.setText(list.get(position).post_nickname);

		// 根据是否点赞，设置显示图片
		if (list.get(position).isMyLike)
		{
			img = context.getResources().getDrawable(R.drawable.wdqz_like);
		}
		else
		{
			img = context.getResources().getDrawable(R.drawable.wdqz_like);
		}

		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		greatBtn.setCompoundDrawables(img, null, null, null);

		// When addr is empty the place view is hidden instead of being set.
		if (NullUtils.isEmpty(list.get(position).addr))
		{
			myPlace.setVisibility(View.GONE);
		}
		else
		{
			myPlace.setText(list.get(position).addr);
		}

		if (!NullUtils.isEmpty(list.get(position).phoneFlag))
		{
			myPhone.setText(list.get(position).phoneFlag);
		}

		myTime.setText(list.get(position).getTime());
		myTitle.setText(ConfigFile.ToDBC(list.get(position).post_msg));

		List<FriendNewsItem> replyList = list.get(position).reply;
		int size = replyList.size();

		// Each reply gets its own inflated entry; the name view is tagged with the replier's uid
		// so tapping it opens that user's circle.
		for (int i = 0; i < size; i++)
		{
			View replyLl = inflater.inflate(R.layout.user_reply_item, null);
			TextView replyUserTv = (TextView) replyLl.findViewById(R.id.reply_item_username);
			TextView replyContentTv = (TextView) replyLl
					.findViewById(R.id.reply_item_content);

			replyUserTv.setText(replyList.get(i).post_nickname + ":");
			replyContentTv.setText(replyList.get(i).post_msg);
			replyUserTv.setTag(replyList.get(i).post_uid);
			reply_content_ll
					.addView(replyLl, new LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			replyUserTv.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// The tag set above holds the replier's uid; it is stored in
					// MyCircleActivity's static uid before that activity is started.
					Integer user_id = (Integer) v.getTag();
					MyCircleActivity.uid = user_id;
					Intent intent = new Intent(context, MyCircleActivity.class);
					context.startActivity(intent);
				}
			});
		}
		return view;
	}

	/**
	 * Attaches a GridAdapter to the grid of the row being built; tapping a photo sends every
	 * file_save path of this post plus the tapped index, so tapping the third of four photos sends
	 * four paths and ID 2.
	 */
	private void initGirdViw(final List<PhotoItem> post_photo)
	{
		adapter = new GridAdapter(context, post_photo);
		photoGirdview.setAdapter(adapter);
		photoGirdview.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				ArrayList<String> imgUrls = new ArrayList<String>();
				int size = post_photo.size();
				for (int i = 0; i < size; i++)
				{
					// These paths are passed as stored, without the server prefix that GridAdapter
					// adds when loading thumbnails.
					imgUrls.add(post_photo.get(i).file_save);
				}
				Intent intent = new Intent(context, PhotoActivity.class);
				intent.putExtra("IMGURLS", imgUrls);
				intent.putExtra("ID", position);
				context.startActivity(intent);
			}
		});

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.say_cancel:
				sayCancel();
				break;
			case R.id.say_send:
				// pos is the row set by the most recent clickSay or clickGreat, normally the reply
				// that opened the popup.
				saySend(pos);
				break;
			case R.id.my_circle_btn_great:
				clickGreat(v);
				break;
			case R.id.my_circle_btn_say:
				clickSay(v);
				break;
		}
	}

	private void clickSay(View v)
	{
		// The login token is read from default shared preferences under "key_token"; an empty
		// token shows a login prompt and the popup is not opened.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String token = sp.getString("key_token", null);
		if (NullUtils.isEmpty(token))
		{
			Toast.makeText(context, "请登录后评论", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// The cached user is looked up by the token as key and kept for saySend.
			userData = (UserData) CacheUtil.readObject(token, context);
			pos = (Integer) v.getTag();
			popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		}
	}

	private void clickShare()
	{

	}

	private void clickGreat(View v)
	{
		pos = (Integer) v.getTag();
		// The item is captured before the request, so the callback updates this post even if pos
		// changes while the request is pending.
		final FriendNewsItem likeItem = list.get(pos);
		RestAppClient.sharedDefault(context).executeGetPostLike(list.get(pos).post_id,
				new Callback<IOResponseBase>()
				{

					@Override
					public void success(IOResponseBase ioResponseBase, Response response)
					{
						Log.w("drinkLog", "executeGetPostLike OK");
						// Only code 1 counts as success; any other code or a network failure shows
						// the failure toast and leaves the item unchanged.
						isLikeReturn = ioResponseBase.code == 1;
						if (!isLikeReturn)
						{
							Toast.makeText(context, "喜欢失败", Toast.LENGTH_SHORT).show();
							return;
						}
						// The like is toggled once the server has taken it; the row is redrawn.
						likeItem.isMyLike = !likeItem.isMyLike;
						// Example: with post_like 5 and isMyLike false, the toggle makes isMyLike
						// true and post_like becomes 6; a second like brings it back to 5.
						likeItem.post_like = likeItem.post_like + (likeItem.isMyLike ? 1 : -1);
						MyCircleAdapter.this.notifyDataSetChanged();
					}

					@Override
					public void failure(RetrofitError error)
					{
						Log.w("drinkLog", "executeGetPostLike Error " + error.getMessage());
						isLikeReturn = false;
						Toast.makeText(context, "喜欢失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void sayCancel()
	{
		// Clears the shared edit text and dismisses the popup only if it is open; it is also
		// called after a successful send.
		msgEdit.setText("");
		if (popupWindow.isShowing())
		{
			popupWindow.dismiss();
		}
	}

	/**
	 * Returns true only for text of 1 to 140 chars; 141 chars or an empty string show a toast and
	 * return false.
	 */
	private boolean getEditText(String text)
	{
		if (text.length() > 140)
		{
			Toast.makeText(context, "超出字数限制，请删除部分内容", Toast.LENGTH_SHORT).show();
			return false;
		}
		else if (text.equals(""))
		{
			Toast.makeText(context, "请输入内容", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private void saySend(final int pos)
	{

		// Util.replaceBlank runs before validation, so the length check applies to the processed
		// text that is also sent.
		final String megReply = Util.replaceBlank(msgEdit.getText().toString());
		if (getEditText(megReply))
		{
			RestAppClient.sharedDefault(context).executeSendReply(megReply,
					list.get(pos).post_id + "", new Callback<IOResponseBase>()
					{
						@Override
						public void success(IOResponseBase ioResponseBase, Response response)
						{
							// Code 1 means the reply was stored, code 0 triggers the empty-message
							// toast, and any other code the generic failure toast.
							if (ioResponseBase.code == 1)
							{

								Toast.makeText(context, "评论成功", Toast.LENGTH_SHORT).show();
								popupWindow.dismiss();

								// Only message, nickname and uid are filled in; these are the
								// fields getView reads from each reply.
								FriendNewsItem item = friendNewsResponse.new FriendNewsItem();
								item.post_msg = megReply;
								item.post_nickname = userData.nickname;
								item.post_uid = userData.user_id;

								// The post is found again by post_id, and notifyDataSetChanged
								// rebuilds the rows so the new reply and its count appear.
								addReply(list.get(pos).post_id, item);
								MyCircleAdapter.this.notifyDataSetChanged();

								sayCancel();
							}
							else if (ioResponseBase.code == 0)
							{
								Toast.makeText(context, "消息为空", Toast.LENGTH_SHORT).show();
							}
							else
							{
								Toast.makeText(context, "评论失败", Toast.LENGTH_SHORT).show();

							}
						}

						@Override
						public void failure(RetrofitError error)
						{
							Log.w("drinkLog", "writeNewsActivity failuer " + error.getMessage());
							Toast.makeText(context, "发送错误", Toast.LENGTH_SHORT).show();
						}
					});
		}

	}

	/**
	 * Linear search for the first item with this post_id; if none matches, the reply is dropped
	 * without error.
	 */
	private void addReply(int post_id, FriendNewsItem item)
	{
		int size = list.size();
		FriendNewsItem postItem = null;
		for (int i = 0; i < size; i++)
		{
			int postId = list.get(i).post_id;
			if (postId == post_id)
			{
				postItem = list.get(i);
				break;
			}
		}
		if (postItem != null)
		{
			postItem.reply.add(item);
		}

	}

	/**
	 * Shows one post's photos as thumbnails, reusing recycled cells through ViewHolder; each cell
	 * loads serverUrl plus "/" plus file_save.
	 */
	public class GridAdapter extends BaseAdapter
	{
		private LayoutInflater listContainer;
		List<PhotoItem> post_photo;
		private boolean shape;

		public GridAdapter(Context context, List<PhotoItem> post_photo)
		{
			listContainer = LayoutInflater.from(context);
			this.post_photo = post_photo;
		}

		public boolean isShape()
		{
			return shape;
		}

		public void setShape(boolean shape)
		{
			this.shape = shape;
		}

		public int getCount()
		{
			return post_photo.size();
		}

		public Object getItem(int arg0)
		{
			return null;
		}

		public long getItemId(int arg0)
		{
			return 0;
		}

		private int selectedPosition = -1;

		public void setSelectedPosition(int position)
		{
			selectedPosition = position;
		}

		public int getSelectedPosition()
		{
			return selectedPosition;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;

			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = listContainer.inflate(R.layout.item_grid_circle, null);
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			DrinkPicasso
					.with(context)
					.load(RestAppClient.serverUrl() + "/" + post_photo.get(position).file_save)
					.resize(DensityUtil.dip2px(context, 80), DensityUtil.dip2px(context, 80))
					.into(holder.image);

			return convertView;
		}

		public class ViewHolder
		{
			public ImageView image;
		}
	}

}
