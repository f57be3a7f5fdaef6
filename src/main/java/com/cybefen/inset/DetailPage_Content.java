/*
 * Reads the product id from the extras, shows a loading panel and fetches the detail; handle()
 * hides the panel and shows either the content or the error text. setValue fills the labels and
 * builds one ImageView per screenshot URL. It keeps the static drawables list in step with the
 * images shown, so Screen_Shots can read them in order.
 */
package com.cybefen.inset;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cybefen.android.apps.R;
import com.cybefen.comm.SoapDataHandler_SingleRequest;
import com.cybefen.detailview.Screen_Shots;
import com.cybefen.util.AsyncImageLoader;
import com.cybefen.util.AsyncImageLoader_WithoutSave;
import com.cybefen.util.CommonUtil;
import com.cybefen.web.GetDataBySoap;
import com.cybefen.xml.entity.Product_Entity;
import com.cybefen.xml.entity.Product_Entity_Detail;
import com.cybefen.xml.parser.ApplicationDetail_Parser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Map;

/**
 * Description tab of the detail page. Loads the detail of the extras' "product_entity" and shows
 * it with its screenshots; a tap on a screenshot opens Screen_Shots.
 */
public class DetailPage_Content extends Activity {

	/**
	 * The screenshots in their order, read by Screen_Shots.
	 */
	public static ArrayList<Drawable> drawables = new ArrayList<Drawable>();

	private Context mContext;
	private String productId;

	private LinearLayout ll_loading;
	private TextView txt_error_info;
	private ScrollView sv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.inset_detailpage_content);

		mContext = this;

		init();
	}

	private void init() {
		// Needs the extras to hold a Product_Entity under "product_entity"; otherwise this line
		// throws.
		productId = ((Product_Entity) getIntent().getExtras().getSerializable(
				"product_entity")).getmProductID();

		ll_loading = (LinearLayout) findViewById(R.id.progress_loading);
		txt_error_info = (TextView) findViewById(R.id.error_info);
		sv_content = (ScrollView) findViewById(R.id.detailpage_content);

		new SoapDataHandler_SingleRequest() {

			@Override
			public Map<String, String> getSoapData() {
				return GetDataBySoap.getDetailPage(productId);
			}

			@Override
			public Map<String, Object> getParser_Result(String parseContent) {
				return (parse_Result = new ApplicationDetail_Parser().parse(parseContent));
			}

			@Override
			protected void handle(Message msg) {
				// Hidden on both outcomes, and then only one of the content and the error info is
				// made visible.
				ll_loading.setVisibility(View.GONE);
				if (msg.what == 1) {
					sv_content.setVisibility(View.VISIBLE);
					setValue((Product_Entity_Detail) parse_Result.get("Result"));
				} else {
					txt_error_info.setVisibility(View.VISIBLE);
				}
			}
		}.process();
	}

	private void setValue(Product_Entity_Detail detail) {
		// The icon goes through the shared cache the lists use.
		final ImageView thumbnail = (ImageView) findViewById(R.id.thumbnail);
		// A non-null return is shown at once; the callback sets the same view if the image arrives
		// later.
		Drawable icon = AsyncImageLoader.loadDrawable(detail.getmImage(),
				new AsyncImageLoader.ImageCallback() {
					public void imageloaded(Drawable imageDrawable, String imageUrl) {
						thumbnail.setImageDrawable(imageDrawable);
					}
				});
		if (icon != null) {
			thumbnail.setImageDrawable(icon);
		}

		((TextView) findViewById(R.id.application_name)).setText(detail.getmProductName());
		setLabelText(R.id.application_version, R.string.application_version, detail.getmVersion());
		setLabelText(R.id.application_size, R.string.application_size,
				CommonUtil.calSize((long) detail.getmSize()));
		setLabelText(R.id.application_releasedate, R.string.application_releasedate,
				new SimpleDateFormat("yyyy-MM-dd").format(detail.getmReleaseData()));
		setLabelText(R.id.application_developer, R.string.application_developers,
				TextUtils.join(",", detail.getmDevelopers()));
		setLabelText(R.id.application_language, R.string.application_language, detail.getmLanguage());
		setLabelText(R.id.application_run_enviroment, R.string.application_enviroment,
				detail.getmPlatform());
		((TextView) findViewById(R.id.price)).setText(detail.ismIsFree()
				? R.string.application_charge_free : R.string.application_charge_charge);
		((RatingBar) findViewById(R.id.rating)).setRating(detail.getmScore());
		((TextView) findViewById(R.id.description)).setText(detail.getmDescp());

		// Screenshots are not kept in the shared cache. Each shows the default image, also held in
		// drawables, until its own arrives.
		LinearLayout ll_screen_shots = (LinearLayout) findViewById(R.id.screen_shorts);
		// Each screenshot fills the strip's height, keeps its aspect ratio through
		// setAdjustViewBounds and has 2 pixels of margin on each side.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		params.setMargins(2, 0, 2, 0);
		// One listener serves every screenshot, and it does not pass on which image was tapped.
		View.OnClickListener openScreenShots = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, Screen_Shots.class));
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		};
		AsyncImageLoader_WithoutSave imageLoader = new AsyncImageLoader_WithoutSave();
		// Cleared before refilling so that index i of drawables matches screenshot i.
		drawables.clear();
		for (int i = 0; i < detail.getmScreenShots().size(); i++) {
			// Copied to a final local so the callback writes back to its own slot.
			final int index = i;
			final ImageView imageView = new ImageView(mContext);
			imageView.setLayoutParams(params);
			imageView.setAdjustViewBounds(true);
			imageView.setImageResource(R.drawable.cybefen_default);
			imageView.setOnClickListener(openScreenShots);
			ll_screen_shots.addView(imageView);
			// The default image holds slot i until the callback replaces it, so every index has a
			// drawable even before its image loads.
			drawables.add(imageView.getDrawable());

			AsyncImageLoader_WithoutSave.ImageCallback callback = new AsyncImageLoader_WithoutSave.ImageCallback() {
				public void imageloaded(Drawable imageDrawable, String imageUrl) {
					imageView.setImageDrawable(imageDrawable);
					drawables.set(index, imageDrawable);
				}
			};
			String url = detail.getmScreenShots().get(i);
			// A non-null result goes through the same callback, so slot i and the view are updated
			// the same way on either path.
			Drawable cacheImage = imageLoader.loadDrawable(url, callback);
			if (cacheImage != null) {
				callback.imageloaded(cacheImage, url);
			}
		}
	}

	/**
	 * Shows the label string followed by the value.
	 */
	private void setLabelText(int viewId, int labelId, String value) {
		((TextView) findViewById(viewId)).setText(getString(labelId) + value);
	}
}
