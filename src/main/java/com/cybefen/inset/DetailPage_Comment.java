/*
 * Reads the product id on create, starts paging comments through a list handler, and fetches the
 * detail once for the two counts. Two single-request handlers post a comment or a review. A shared
 * click listener fills str_comment or str_review, disables the control it used and calls
 * process(). Each handler's handle() reports the outcome and enables the controls again.
 * Throughout, msg.what 1 is treated as success.
 */
package com.cybefen.inset;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cybefen.adapter.CybeFen_CommentListAdapter;
import com.cybefen.android.apps.R;
import com.cybefen.comm.CybeFenCommon;
import com.cybefen.comm.CybeFen_UserInfo;
import com.cybefen.comm.SoapDataHandler_General;
import com.cybefen.comm.SoapDataHandler_SingleRequest;
import com.cybefen.detailview.CybeFen_Sign_In;
import com.cybefen.web.GetDataBySoap;
import com.cybefen.xml.entity.Comment_Entity;
import com.cybefen.xml.entity.Product_Entity;
import com.cybefen.xml.entity.Product_Entity_Detail;
import com.cybefen.xml.parser.ApplicationDetail_Parser;
import com.cybefen.xml.parser.CommentList_Parser;

import java.util.Map;

/**
 * Comment tab of the detail page: the comments of the extra "product_entity", ten per page, a box
 * to post one, and the repute and disrepute counts with buttons to add to them. Posting and
 * rating need a signed-in user.
 */
public class DetailPage_Comment extends Activity {

	private Context mContext;
	private String productId;

	private ListView lv_comment;
	private EditText edt_comment;
	private Button btn_send;
	private ImageView imv_repute, imv_disrepute;
	private TextView txt_repute_count, txt_disrepute_count;

	/**
	 * Local copies of the server counts. Each successful review raises one by one, so the labels
	 * change without fetching the detail again.
	 */
	private int repute, disrepute;
	// Read when the request is built, so the click sets them before process().
	private String str_comment, str_review;

	private SoapDataHandler_General<Comment_Entity> comment_handler;
	private SoapDataHandler_SingleRequest recordComment_handler;
	private SoapDataHandler_SingleRequest recordReview_handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.inset_detailpage_comment);

		mContext = this;

		init();
	}

	private void init() {
		// The intent must carry a Product_Entity under "product_entity"; without it this line
		// throws and the page has no product id.
		productId = ((Product_Entity) getIntent().getSerializableExtra("product_entity"))
				.getmProductID();

		lv_comment = (ListView) findViewById(R.id.list);
		edt_comment = (EditText) findViewById(R.id.comment_area);
		btn_send = (Button) findViewById(R.id.comment_send);
		imv_repute = (ImageView) findViewById(R.id.repute);
		imv_disrepute = (ImageView) findViewById(R.id.disrepute);
		txt_repute_count = (TextView) findViewById(R.id.reputecount);
		txt_disrepute_count = (TextView) findViewById(R.id.disreputecount);

		initHandler();
		setListener();
	}

	private void initHandler() {
		// The list handler supplies pageIndex, soapData, parserResult and entities. These
		// overrides build the request for the current page, parse the reply and wrap the loaded
		// entities in the adapter.
		comment_handler = new SoapDataHandler_General<Comment_Entity>(this, lv_comment) {

			@Override
			public Map<String, String> getSoapData() {
				// Asks for PAGE_SIZE comments of page pageIndex. Assigning soapData keeps the
				// request on the handler as well as returning it.
				return (soapData = GetDataBySoap.GetProductReviews(productId, CybeFenCommon.PAGE_SIZE, pageIndex));
			}

			@Override
			public Map<String, Object> getParser_Result(String parseContent) {
				return (parserResult = new CommentList_Parser().parse(parseContent));
			}

			@Override
			protected BaseAdapter getAdapter() {
				return new CybeFen_CommentListAdapter(mContext, entities);
			}

			// Used as the list's view when there are no comments.
			@Override
			protected View getListEmptyView() {
				TextView txt_comment_empty = new TextView(mContext);
				txt_comment_empty.setText(R.string.no_comment);
				txt_comment_empty.setTextColor(Color.BLACK);
				txt_comment_empty.setGravity(Gravity.CENTER);
				return txt_comment_empty;
			}
		};
		// Called right after construction, so comments are requested as soon as the tab opens.
		comment_handler.refresh();

		// The counts come with the product detail; they stay blank if it fails.
		new SoapDataHandler_SingleRequest() {

			@Override
			public Map<String, String> getSoapData() {
				return GetDataBySoap.getDetailPage(productId);
			}

			@Override
			public Map<String, Object> getParser_Result(String parseContent) {
				// Kept in parse_Result so that handle() can read its "Result" entry.
				return (parse_Result = new ApplicationDetail_Parser().parse(parseContent));
			}

			@Override
			protected void handle(Message msg) {
				if (msg.what == 1) {
					// The "Result" entry holds the Product_Entity_Detail that
					// ApplicationDetail_Parser built.
					Product_Entity_Detail detail = (Product_Entity_Detail) parse_Result.get("Result");
					repute = detail.getmRepute();
					disrepute = detail.getmDisrepute();
					// Adding "" turns the count into a String; passing the int to setText would be
					// taken as a string resource id.
					txt_repute_count.setText("" + repute);
					txt_disrepute_count.setText("" + disrepute);
				}
			}
		}.process();

		recordComment_handler = new SoapDataHandler_SingleRequest() {

			@Override
			public Map<String, String> getSoapData() {
				// str_comment is read now, at request time, so it holds the text the click
				// captured.
				return GetDataBySoap.recordComment(CybeFen_UserInfo.getUserName(mContext),
						productId, str_comment);
			}

			@Override
			protected void handle(Message msg) {
				if (msg.what == 1) {
					Toast.makeText(mContext, R.string.success, Toast.LENGTH_SHORT).show();
					edt_comment.setText("");
					// Reloads from the first page so the new comment shows.
					comment_handler.reSet();
				} else {
					Toast.makeText(mContext, R.string.failed, Toast.LENGTH_SHORT).show();
				}
				// Enabled again on both outcomes, after the click disabled it.
				btn_send.setEnabled(true);
			}
		};

		recordReview_handler = new SoapDataHandler_SingleRequest() {

			@Override
			public Map<String, String> getSoapData() {
				// Sends REVIEW_REPUTE or REVIEW_DISREPUTE, as chosen by the image that was tapped.
				return GetDataBySoap.recordReview(CybeFen_UserInfo.getUserName(mContext),
						productId, str_review);
			}

			@Override
			protected void handle(Message msg) {
				int result = msg.what;
				if (result == 1) {
					Toast.makeText(mContext, R.string.review_success, Toast.LENGTH_SHORT).show();
					// The string chosen at click time decides which counter grows. For example,
					// repute 4 shows 5 after a successful repute.
					if (str_review.equals(CybeFenCommon.REVIEW_REPUTE)) {
						txt_repute_count.setText("" + (++repute));
					} else {
						txt_disrepute_count.setText("" + (++disrepute));
					}
				} else if (result == 2 && parse_Result.get(CybeFenCommon.KEY_ERRORINFO) != null) {
					// The server refuses a second review by the same user with an error.
					Toast.makeText(mContext, R.string.already_reviewed, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, R.string.review_fail, Toast.LENGTH_SHORT).show();
				}
				// Both images were disabled together at click time, so both are enabled again
				// whatever the result.
				imv_repute.setEnabled(true);
				imv_disrepute.setEnabled(true);
			}
		};
	}

	private void setListener() {
		// Send, repute and disrepute share one listener: a guest is sent to sign in first.
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checked first, so a guest who taps any of the three controls is sent to sign in
				// and nothing is posted.
				if (!CybeFen_UserInfo.isLogin(mContext)) {
					Toast.makeText(mContext, R.string.unsignin_notice, Toast.LENGTH_SHORT).show();
					startActivity(new Intent(mContext, CybeFen_Sign_In.class));
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				} else if (v == btn_send) {
					str_comment = edt_comment.getText().toString();
					// Only an exactly empty string is refused; text of spaces alone is sent.
					if (str_comment.equals("")) {
						Toast.makeText(mContext, R.string.comment_content_empty, Toast.LENGTH_SHORT)
								.show();
					} else {
						// Disabled until handle() runs, so a comment cannot be sent twice.
						btn_send.setEnabled(false);
						recordComment_handler.process();
					}
				} else {
					// Any view other than btn_send that reaches here is one of the images.
					// imv_repute maps to REVIEW_REPUTE and anything else to REVIEW_DISREPUTE.
					str_review = v == imv_repute ? CybeFenCommon.REVIEW_REPUTE
							: CybeFenCommon.REVIEW_DISREPUTE;
					// Both are disabled so a second rating cannot start before handle() answers.
					imv_repute.setEnabled(false);
					imv_disrepute.setEnabled(false);
					recordReview_handler.process();
				}
			}
		};
		btn_send.setOnClickListener(clickListener);
		imv_repute.setOnClickListener(clickListener);
		imv_disrepute.setOnClickListener(clickListener);
	}
}
