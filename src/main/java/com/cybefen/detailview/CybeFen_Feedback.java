/*
 * Collects feedback text and an optional e-mail address and sends them, with the device model,
 * through a SOAP request. The send button checks the input and starts the request, disabling
 * itself until the reply handler runs. On success the page closes; on a network-error reply it
 * stays open.
 */
package com.cybefen.detailview;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cybefen.android.apps.R;
import com.cybefen.comm.SoapDataHandler_SingleRequest;
import com.cybefen.web.GetDataBySoap;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CybeFen_Feedback extends Activity
{

	private EditText edt_content, edt_emial;
	private Button btn_send;
	private SoapDataHandler_SingleRequest feedback_handler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detailview_feedback);
		init();
	}

	private void init()
	{
		((TextView) findViewById(R.id.title)).setText(R.string.menu_feedback);
		ImageView backforward = (ImageView) findViewById(R.id.backforward);

		backforward.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
				// overridePendingTransition exists only from API level 5 (Eclair), so older
				// devices skip the animation.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				
			}
		});

		edt_content = (EditText) findViewById(R.id.content);
		edt_emial = (EditText) findViewById(R.id.email);
		btn_send = (Button) findViewById(R.id.send);

		feedback_handler = new SoapDataHandler_SingleRequest()
		{

			@Override
			public Map<String, String> getSoapData()
			{
				// The fields are read when the request is built, so they reflect the text at send
				// time.
				String content = edt_content.getText().toString();
				// Appending "" turns the editable text into a String.
				String email = edt_emial.getText() + "";
				String model = Build.MODEL + "";

				return GetDataBySoap.recordFeedback(content, email, model);
			}

			@Override
			protected void handle(Message msg)
			{
				btn_send.setEnabled(true);
				int result = msg.what;

				// Codes of zero or below, and code 2, all show the network-error message. Other
				// codes above 2 show nothing, though the button is still re-enabled.
				if (result <= 0)
				{
					Toast.makeText(getApplicationContext(),
							R.string.netword_error, Toast.LENGTH_SHORT).show();
				}
				else if (result == 2)
				{
					Toast.makeText(getApplicationContext(),
							R.string.netword_error, Toast.LENGTH_SHORT).show();
				}
				else if (result == 1)
				{
					Toast.makeText(getApplicationContext(), R.string.success,
							Toast.LENGTH_SHORT).show();
					edt_content.setText("");

					finish();
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
						overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

				}

			}
		};

		btn_send.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				String content = edt_content.getText().toString();
				String email = edt_emial.getText().toString();
				// Content is required; the e-mail is optional.
				if (content != null && !content.equals(""))
				{
					// The domain needs at least one dotted label before a final 2-or-more letter or 1–3
					// digit part, so a bare name@host is refused. The bracketed numeric form is
					// also accepted.
					String mailPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$";
					Pattern pattern = Pattern.compile(mailPattern);
					Matcher matcher = pattern.matcher(email);
					// An empty e-mail skips the pattern check; a non-empty one must match before
					// anything is sent.
					if (!email.equals("") && !matcher.matches())
						Toast.makeText(getApplicationContext(),
								R.string.mail_pattern_wrong, Toast.LENGTH_SHORT)
								.show();
					else
					{
						// Disabled until handle() re-enables it, which prevents duplicate
						// submissions.
						btn_send.setEnabled(false);
						feedback_handler.process();
					}
				}
				else
				{
					Toast.makeText(getApplicationContext(),
							R.string.feedback_content_empty, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}
}
