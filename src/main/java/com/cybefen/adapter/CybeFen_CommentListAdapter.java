/*
 * Fills comment rows with the author's name, the comment date as year-month-day and the comment
 * text. A sharing icon is shown only for comments marked as sharing. A row the list passes in is
 * reused, and its child views are looked up again on every call.
 */
package com.cybefen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybefen.android.apps.R;
import com.cybefen.xml.entity.Comment_Entity;

import java.text.SimpleDateFormat;
import java.util.List;

public class CybeFen_CommentListAdapter extends
		ArrayAdapter<Comment_Entity> {

	List<Comment_Entity> commentEntities;

	public CybeFen_CommentListAdapter(Context context,
			List<Comment_Entity> commentEntities) {
		super(context, 0, commentEntities);
		this.commentEntities = commentEntities;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item_comment, null);
		}

		TextView person_name = (TextView) convertView
				.findViewById(R.id.comment_person_name);
		TextView date = (TextView) convertView.findViewById(R.id.comment_date);
		TextView content = (TextView) convertView
				.findViewById(R.id.comment_content);

		Comment_Entity commentEntity = commentEntities.get(position);
		person_name.setText(commentEntity.getmUserName());
		// Month and day are always two digits, so the third month and fifth day print as 03 and
		// 05.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		date.setText(dateFormat.format(commentEntity.getmComment_Date()));
		content.setText(commentEntity.getmComment_Content());
		// Both branches set the visibility, so a reused row never keeps the icon state of the
		// comment it showed before; INVISIBLE still reserves the icon's space.
		if (commentEntity.isSharing()) {
			ImageView ico = (ImageView) convertView
					.findViewById(R.id.comment_sharing);
			ico.setVisibility(View.VISIBLE);
		} else {
			ImageView ico = (ImageView) convertView
					.findViewById(R.id.comment_sharing);
			ico.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

}
