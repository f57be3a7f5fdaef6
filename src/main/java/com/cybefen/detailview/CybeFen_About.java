/*
 * An about screen that shows the app's installed version name, records a page view, and closes
 * from either the back image or the OK button. It also makes the links in one text view clickable.
 */
package com.cybefen.detailview;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybefen.android.apps.R;
import com.cybefen.android.apps.CybeFen;

public class CybeFen_About extends Activity {
	
	private TextView application_version;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.detailview_about);
		// Records a page view through the static tracker on CybeFen each time this screen is
		// created.
		CybeFen.tracker.trackPageView("/About");
		application_version = (TextView)findViewById(R.id.cybefen_version);
		try {
			// Reads this app's own package info; if the lookup fails, the version field is left
			// blank.
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			application_version.setText(versionName);
		} catch (PackageManager.NameNotFoundException e) {
			application_version.setText("");
			e.printStackTrace();
		}
		
		ImageView btn_backforward = (ImageView)findViewById(R.id.backforward);
		btn_backforward.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CybeFen_About.this.finish();
			}
		});
		
		// Does the same as the back image: both just finish the activity.
		Button btn_ok = (Button)findViewById(R.id.ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CybeFen_About.this.finish();				
			}
		});
		
		TextView sina_blog = (TextView)findViewById(R.id.sina_blog);
		// Without LinkMovementMethod, links in this text are drawn but do not respond to taps.
		sina_blog.setMovementMethod(LinkMovementMethod.getInstance());
		
	}
}
