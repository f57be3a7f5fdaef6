/*
 * Registers a new account: the form is checked on the device, then sent as one SOAP request
 * through a SoapDataHandler_SingleRequest whose handle method reports the outcome. The terms
 * checkbox turns the register button on and off, and a disabled button takes no clicks. The click
 * handler copies the form into the userName, password and email fields before calling process.
 * getSoapData reads those same fields, so the request carries the values from the latest click. On
 * success the credentials are saved as the login state and the activity finishes with RESULT_OK.
 */
package com.cybefen.detailview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cybefen.android.apps.R;
import com.cybefen.android.apps.CybeFen;
import com.cybefen.comm.SoapDataHandler_SingleRequest;
import com.cybefen.comm.CybeFen_UserInfo;
import com.cybefen.web.GetDataBySoap;
import com.cybefen.xml.entity.ErrorInfo;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CybeFen_Sign_Up extends Activity
{

    /**
     * Written by the register click handler, then read by getSoapData and, on success, by
     * saveLoginState.
     */
    private String userName = "";
    private String password = "";
    private String email = "";
    /**
     * Checked before any validation; while true, a click only shows the in-progress toast.
     */
    private boolean is_progressing = false;
    private final String TAG = "CybeFen_Sign_Up";

    private Button btn_register;
    private ImageView backforward;// 后退
    private EditText edt_userName;
    private EditText edt_password;
    private EditText edt_confirm_password;
    private EditText edt_email;
    private CheckBox chx_accept_term;

    private SoapDataHandler_SingleRequest sign_up_handler;

    private ProgressDialog mProgressDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	this.setContentView(R.layout.detailview_sign_up);
	CybeFen.tracker.trackPageView("/Sign_Up");

	init();

    }

    private void init()
    {


	TextView title = (TextView)findViewById(R.id.title);
	title.setText(R.string.register);

	mProgressDlg = new ProgressDialog(CybeFen_Sign_Up.this);
	mProgressDlg.setMessage(getString(R.string.sign_up_ing));
	mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);

	backforward = (ImageView)findViewById(R.id.backforward);
	edt_userName = (EditText)findViewById(R.id.register_username);
	edt_password = (EditText)findViewById(R.id.register_password);
	edt_confirm_password = (EditText)findViewById(R.id.register_confirm_password);
	edt_email = (EditText)findViewById(R.id.register_email_address);
	chx_accept_term = (CheckBox)findViewById(R.id.register_accept_term);
	btn_register = (Button)findViewById(R.id.register);

	// Message codes handled: zero or below means a network error, 2 a server-side error whose
	// description is in the parsed result, and 1 success; other positive values only dismiss the
	// dialog.
	sign_up_handler = new SoapDataHandler_SingleRequest()
	{

	    @Override
	    public Map<String, String> getSoapData()
	    {
		return GetDataBySoap.signUp(userName, password, email);
	    }

	    @Override
	    protected void handle(Message msg)
	    {
		int result = msg.what;
		

		// The progress dialog shown before process is dismissed for every outcome.
		runOnUiThread(new  Runnable() {
		    
		    @Override
		    public void run()
		    {
			mProgressDlg.dismiss();
		    }
		});
		if (result <= 0)
		{
		    Toast.makeText(getApplicationContext(), R.string.netword_error, Toast.LENGTH_SHORT).show();
		}
		else
		{
		    if (result == 2)
		    {
			// The server's error entity is read from parse_Result under the key "errorInfo".
			ErrorInfo errorInfo = (ErrorInfo) parse_Result.get("errorInfo");
			Toast.makeText(getApplicationContext(), errorInfo.getErrorDesc(), Toast.LENGTH_SHORT).show();
		    }
		    else if (result == 1)
		    {
			Toast.makeText(getApplicationContext(), R.string.success, Toast.LENGTH_SHORT).show();
			CybeFen_UserInfo.saveLoginState(getApplicationContext(), userName, password);
			// RESULT_OK tells the caller that registration succeeded with the login state already
			// saved.
			CybeFen_Sign_Up.this.setResult(RESULT_OK);
			finish();
		    }

		}
	    }

	};

	setListener();
    }

    private void setListener()
    {

	backforward.setOnClickListener(new View.OnClickListener()
	{
	    @Override
	    public void onClick(View v)
	    {
		finish();
	    }
	});

	chx_accept_term.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
	{

	    @Override
	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	    {
		// Keeps the register button's enabled state equal to the checkbox, so the register click
		// handler only runs while the terms are accepted.
		if(isChecked)
		{
		    btn_register.setEnabled(true);
		}else
		{
		    btn_register.setEnabled(false);
		}
	    }
	});

	btn_register.setOnClickListener(new View.OnClickListener()
	{
	    @Override
	    public void onClick(View v)
	    {
		userName = edt_userName.getText().toString();
		password = edt_password.getText().toString();
		String confirm_password = edt_confirm_password.getText().toString();
		email = edt_email.getText().toString();

		  /* 
		   * 正则表达式规则:
		   * 1.([a-zA-Z0-9\-]+\.)+表示有别.分开的
		   * 2.([a-zA-Z]{2,}|[0-9]{1,3})(\]?)表示有效域名
		   */  
		Pattern pattern=Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$");  
		Matcher matcher=pattern.matcher(email);  
		if(is_progressing)
		{
		    Toast.makeText(getApplicationContext(), R.string.sign_up_ing, Toast.LENGTH_SHORT).show();
		}
		else
		{
		    // Checks run in order and only the first failure is shown; two empty passwords count
		    // as matching.
		    if(userName.equals(""))
		    {
			Toast.makeText(getApplicationContext(), "userName can not be empty", Toast.LENGTH_SHORT).show();
		    }else if(!password.equals(confirm_password))
		    {
			Toast.makeText(getApplicationContext(), "the two password do not match", Toast.LENGTH_SHORT).show();
		    }else if(!matcher.matches())  
		    {
			Toast.makeText(getApplicationContext(), R.string.mail_pattern_wrong, Toast.LENGTH_SHORT).show();
		    }else
		    {
	                // The dialog is shown before the request starts and dismissed in handle.
	                mProgressDlg.show();
			sign_up_handler.process();
		    }
		}
	    }
	});
    }
    
}
