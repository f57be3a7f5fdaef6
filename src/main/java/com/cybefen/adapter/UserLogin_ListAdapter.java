/*
 * Lists saved login accounts in one of two layouts, chosen by the type passed to the constructor,
 * with a delete button on every row. Tapping delete removes the user from the in-memory list and
 * from the database through DataHelper. When no users remain, it notifies a listener.
 */
package com.cybefen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybefen.android.apps.R;

import java.util.List;

import bravelio.util.DataHelper;
import bravelio.util.UserInfo;

/**
 * 登录对话框用户列表适配器
 */
public class UserLogin_ListAdapter extends BaseAdapter {
	public static int TYPE_NORMAL = 1;
	public static int TYPE_WEIBO = 2;
	private Context mContext;
	private LayoutInflater mInflater;
	private List<UserInfo> userList;
	private int type;
	OnDeleteUserListener mDeleteUserListener;

	public UserLogin_ListAdapter(Context c, List<UserInfo> users, int type) {
		mContext = c;
		this.userList = users;
		this.type = type;
		// The two constants are the only accepted types, and any other value throws here. This
		// means no adapter exists with an unknown layout.
		if (type != TYPE_NORMAL && type != TYPE_WEIBO)
			throw new RuntimeException("type must be either UserInfo_Adapter.TYPE_NORMAL or UserInfo_Adapter.TYPE_WEIBO");
		mInflater = LayoutInflater.from(c);
	}

	public int getCount() {
		return userList.size();
	}

	public UserInfo getItem(int position) {
		return userList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * 获取列表每一项的内容
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final UserInfo user = userList.get(position);
		if (convertView == null) {
			// The layout is chosen only at inflation. Every row shares the same type, so a
			// recycled view already has the right layout.
			if (type == TYPE_NORMAL)
				convertView = mInflater.inflate(R.layout.list_item_normal_user, null);
			else
				convertView = mInflater.inflate(R.layout.list_item_weibo_user, null);
		}
		// 头像需在每次绑定时设置，否则复用的视图会显示其他用户的头像
		if (type != TYPE_NORMAL) {
			ImageView iv = (ImageView) convertView.findViewById(R.id.user_avatar);
			iv.setImageDrawable(user.getUserIcon());
		}
		TextView tv = (TextView) convertView.findViewById(R.id.username);
		ImageView delete = (ImageView) convertView.findViewById(R.id.delete);
		try {
			tv.setText(user.getUsername());
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("------------position:"+position);
					// Removes the item at the position captured during this bind.
					// notifyDataSetChanged then rebinds the rows, so new listeners carry the
					// shifted positions.
					userList.remove(position);
					notifyDataSetChanged();
					DataHelper dbHelper = new DataHelper(mContext);
					// The database entry is deleted by user name, not by list position.
					dbHelper.DelUserInfo(user.getUsername());
					dbHelper.close();
					// onListEmpty fires only on the delete that empties the list, and only if a
					// listener has been set.
					if (mDeleteUserListener!=null && userList.size() == 0)
						mDeleteUserListener.onListEmpty();

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * 删除用户数据后列表为空时回调
	 */
	public interface OnDeleteUserListener {
		public void onListEmpty();
	}

	public void setOnDeleteUserListener(OnDeleteUserListener listener) {
		mDeleteUserListener = listener;
	}

}
