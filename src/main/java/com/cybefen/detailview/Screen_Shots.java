/*
 * A full-screen gallery of screenshots taken from the drawables list held by DetailPage_Content,
 * with one row of index dots below it. onCreate first builds one dot per image and then attaches
 * the adapter, so dot positions line up with gallery positions. The selection listener moves the
 * highlight from the last selected dot to the new one.
 */
package com.cybefen.detailview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cybefen.android.apps.R;
import com.cybefen.inset.DetailPage_Content;

import java.util.ArrayList;

public class Screen_Shots extends Activity {
	/**
	 * The starting list is replaced in onCreate by the shared list.
	 */
	private ArrayList<Drawable> images = new ArrayList<Drawable>();
	private Gallery gallery;
	private Context mContext;
	private LinearLayout ll_index_images;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.detailview_screen_shots);

		mContext = this;
		gallery = (Gallery) findViewById(R.id.gallery);
		ll_index_images = (LinearLayout) findViewById(R.id.ll_index_images);
		
		// This points to the same list object as DetailPage_Content.drawables, so it must be
		// filled before this screen starts. The dot count and the adapter count both come from it.
		images = DetailPage_Content.drawables;
		
		createImageIndex();

		ImageAdapter adapter = new ImageAdapter();

		gallery.setAdapter(adapter);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Starts at 0, so the first selection resets dot 0 and then highlights the chosen dot.
			// Moving from 2 to 3 turns dot 2 back to normal and dot 3 to selected.
			private int lastPosition ;
			

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			
				((ImageView)ll_index_images.getChildAt(lastPosition)).setImageResource(R.drawable.image_index_normal);
				((ImageView)ll_index_images.getChildAt(position)).setImageResource(R.drawable.image_index_selected);
				
				lastPosition = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {	
				// Falls back to the first image when nothing is selected.
				gallery.setSelection(0);
			}
		});
	}

	/**
	 * Adds one index dot per screenshot below the gallery.
	 */
	private void createImageIndex() {
		
		// A single params object is shared by all the dots; each dot gets a margin of 2 pixels on
		// its left and right.
		LinearLayout.LayoutParams  params = 
			new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(2, 0, 2, 0);
		
		ImageView imageView;
		for(int i = 0 ; i < images.size() ; i++){
			imageView = new ImageView(mContext);
			imageView.setImageResource(R.drawable.image_index_normal);
			imageView.setLayoutParams(params);
			ll_index_images.addView(imageView);
		}
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is created for each call and convertView is not reused.
			ImageView imageView = new ImageView(mContext);
			Drawable drawable = images.get(position);

			imageView.setBackgroundDrawable(drawable);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			return imageView;
		}

	}

	@Override
	public void onBackPressed() {
		finish();
		// Called right after finish, so the fade animations replace the default exit transition.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}
