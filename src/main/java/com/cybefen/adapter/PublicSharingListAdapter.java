/*
 * Extends the user sharing list with the sharer's avatar and name on each row, using its own row
 * layout. Its holder adds these two views on top of the parent holder. It stores the name before
 * handing the entity to the parent holder, and opens the user info screen with that name when the
 * avatar is tapped.
 */
package com.cybefen.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cybefen.android.apps.R;
import com.cybefen.detailview.User_Info;
import com.cybefen.xml.entity.Sharing_Entity;

import java.util.List;

public class PublicSharingListAdapter extends UserSharingListAdapter {

	public PublicSharingListAdapter(Context context,
			List<Sharing_Entity> entities, ListView listView) {
		super(context, entities, listView);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.list_item_public_sharing, null);
			// Listeners are attached once, when the row is created; later binding only changes the
			// data they read.
			holder = new ViewHolder(convertView);
			holder.setListener(mContext);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		initViewHolder(position, holder);

		return convertView;
	}

	public class ViewHolder extends UserSharingListAdapter.ViewHolder {

		ImageView avatar;
		TextView userName;
		String str_userName = "";

		public ViewHolder(View view) {
			super(view);
			avatar = (ImageView) view.findViewById(R.id.user_avatar);
			userName = (TextView) view.findViewById(R.id.username);
		}

		@Override
		public void setEntity(Sharing_Entity entity) {
			// Stored in a field that the avatar listener reads when tapped, so a reused row opens
			// the user it currently shows.
			str_userName = entity.getmUserName();
			userName.setText(entity.getmUserName());
			super.setEntity(entity);
		}

		@Override
		public void setListener(final Context context) {
			avatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, User_Info.class);
					intent.putExtra("userName", str_userName);
					context.startActivity(intent);
				}
			});
			// The parent's listeners are still attached after the avatar's.
			super.setListener(context);
		}

	}

}
