/*
 * Provides a search screen that switches among three views: a grid of hot keywords loaded by a
 * SOAP request, a list of search results, and a list of past search words kept in search.log.
 * onCreate starts the hot-keyword request, and a successful reply fills the grid. Tapping a
 * keyword, tapping a history entry or pressing the search button runs a search through the result
 * handler. The search field shows the history whenever it gains focus or is clicked, and
 * onBackPressed steps back from results to history or grid before leaving. The log keeps at most
 * ten words, newest first, separated by '#'.
 */
package com.cybefen.android.apps;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cybefen.comm.CybeFenCommon;
import com.cybefen.comm.SoapDataHandler_ProductEntity;
import com.cybefen.comm.SoapDataHandler_SingleRequest;
import com.cybefen.util.Hot_Keyword;
import com.cybefen.web.GetDataBySoap;
import com.cybefen.web.Cybefen_DownloadThread;
import com.cybefen.xml.parser.HotSearchWord_ListParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class CybeFen_Search extends Activity {

	private EditText edt_searchKey;

	private ImageButton imgBtn_searchButton;

	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while this activity is
	 * alive.
	 */
	public static CybeFen_Search instance = null;

	private LinearLayout ll_search, ll_grid;

	private ListView lv_searchView;

	private ListView lv_searchedWords;

	private Context mContext;

	private Hot_Keyword hotKeyWord;

	private AbsoluteLayout abs_layout;

	private Button btn_pre_words, btn_next_words;

	private SoapDataHandler_ProductEntity searchView_handler;

	private SoapDataHandler_SingleRequest getHotkeyword_handler;

	private ArrayAdapter<String> adapterSearchedWords;

	/**
	 * Becomes true only after a hot-keyword reply with what == 1; onBackPressed uses it to decide
	 * whether results can close back into the grid or the history.
	 */
	private boolean getHotKeywordSuccess = false;

	private Hot_Keyword.OnEdageOfPage edageOfPage;

	/**
	 * Keyword the result handler sends; it is updated on each search click before the handler is
	 * reset.
	 */
	private String str_searchKeyword = "";

	/**
	 * Past search words read from search.log, newest first; stays null until the file exists and
	 * has been read.
	 */
	private String[] searchedWordsArray = null;

	private final String TAG = "CybeFen_SearchView";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cybefen_search);

		mContext = this;

		instance = this;

		init();

		// Runs after init because init creates getHotkeyword_handler; the grid is shown only when
		// its reply succeeds.
		getHotkeyword_handler.process();
	}

	private void init() {

		edt_searchKey = (EditText) findViewById(R.id.searchkey);

		imgBtn_searchButton = (ImageButton) findViewById(R.id.searchbutton);

		edt_searchKey.requestFocus();

		ll_grid = (LinearLayout) findViewById(R.id.ll_grid);
		abs_layout = (AbsoluteLayout) findViewById(R.id.abs_layout);

		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		lv_searchView = (ListView) findViewById(R.id.list);

		lv_searchedWords = (ListView) findViewById(R.id.list_searched_words);

		btn_pre_words = (Button) findViewById(R.id.btn_pre_words);
		btn_next_words = (Button) findViewById(R.id.btn_next_words);
		// Shared callbacks: Hot_Keyword calls them on keyword taps and page edges, and the history
		// list reuses onTextClick so choosing a past word runs the same search.
		edageOfPage = new Hot_Keyword.OnEdageOfPage() {

			public void onTextClick(String str) {
				edt_searchKey.setText(str);
				imgBtn_searchButton.performClick();
			}

			public void onNonLastPage() {
				btn_next_words.setEnabled(true);
			}

			public void onNonFirstPage() {
				btn_pre_words.setEnabled(true);
			}

			public void onLastPage() {
				btn_next_words.setEnabled(false);
			}

			public void onFirstPage() {
				btn_pre_words.setEnabled(false);
			}
		};
		initHandler();

		setListener();

	}

	private void initHandler() {
		searchView_handler = new SoapDataHandler_ProductEntity(
				"SearchView", CybeFen.instance, this,
				lv_searchView) {

			public Map<String, String> getSoapData() {
				// Reads str_searchKeyword when the request is built, so each reSet after a search
				// click fetches the new keyword, PAGE_SIZE items at a time starting from
				// pageIndex.
				soapData = GetDataBySoap.getProductEntityList("Search",
						str_searchKeyword, CybeFenCommon.PAGE_SIZE, pageIndex);
				return soapData;
			}

			// Shown in the result list when the search returns nothing.
			protected View getListEmptyView() {
				TextView txt_search_empty = new TextView(mContext);
				txt_search_empty.setText(R.string.no_match_content);
				txt_search_empty.setTextColor(Color.BLACK);
				txt_search_empty.setGravity(Gravity.CENTER);
				return txt_search_empty;
			}

		};

		getHotkeyword_handler = new SoapDataHandler_SingleRequest() {

			private Map<String, Object> parserResult;

			public Map<String, String> getSoapData() {

				return GetDataBySoap.getHotSearchWord();
			}

			// Reads parserResult, which only getParser_Result assigns, so parsing must run before
			// this message is handled; any what other than 1 leaves the screen unchanged.
			protected void handle(Message msg) {

				int result = msg.what;

				if (result == 1) {
					getHotKeywordSuccess = true;
					ll_grid.setVisibility(View.VISIBLE);
					ll_search.setVisibility(View.GONE);
					ArrayList<String> keywords = (ArrayList<String>) parserResult
							.get("Result");

					// The new Hot_Keyword lays the keywords out in abs_layout and reports page
					// edges back through edageOfPage.
					hotKeyWord = new Hot_Keyword(keywords, CybeFen_Search.this, abs_layout,
							edageOfPage);

				}

			}

			public Map<String, Object> getParser_Result(String parseContent) {
				HotSearchWord_ListParser parser = new HotSearchWord_ListParser();
				return parserResult = parser.parse(parseContent);
			}
		};

	}

	private void setListener() {
		imgBtn_searchButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				edt_searchKey.requestFocus();

				str_searchKeyword = edt_searchKey.getText().toString().trim();

				// The text is trimmed first, so a key of only spaces also shows the empty-key
				// message.
				if (str_searchKeyword.equals("")) {
					Toast.makeText(mContext, R.string.search_key_empty,
							Toast.LENGTH_SHORT).show();
				} else {
					// Logged before the search so the history already contains this word the next
					// time the field is focused.
					writeSearchWordToLog(str_searchKeyword);
					ll_grid.setVisibility(View.GONE);
					ll_search.setVisibility(View.VISIBLE);
					lv_searchedWords.setVisibility(View.GONE);
					CybeFen.tracker
							.trackEvent("SearchView",
									"Search_Query", str_searchKeyword, 1);
					// Resetting the handler starts the query over with the new str_searchKeyword.
					searchView_handler.reSet();

					// Any failure while hiding the keyboard, such as getCurrentFocus returning
					// null, is ignored so the search still goes ahead.
					try {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					} catch (Exception e) {

					}
				}

			}
		});

		btn_pre_words.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				hotKeyWord.showPrePage();
			}
		});

		btn_next_words.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				hotKeyWord.showNextPage();
			}
		});

		edt_searchKey.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					initSearchedKeyWordsArray();
					if (searchedWordsArray != null) {
						displaySearchedWords();
					}
				}
			}
		});
		
		edt_searchKey.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				initSearchedKeyWordsArray();
				if(searchedWordsArray!=null){
					displaySearchedWords();
				}
			}
		});

	}

	public void onBackPressed() {
		// Example: results are showing after a successful hot-keyword load and a history adapter
		// exists, so back hides the results, shows the history list and clears the field; without
		// a history adapter the grid is shown instead.
		if (ll_search.isShown() && getHotKeywordSuccess) {
			ll_search.setVisibility(View.GONE);
			if(adapterSearchedWords!=null){
				ll_grid.setVisibility(View.GONE);
				lv_searchedWords.setVisibility(View.VISIBLE);
				displaySearchedWords();
			}else{
				ll_grid.setVisibility(View.VISIBLE);
				lv_searchedWords.setVisibility(View.GONE);
			}
			edt_searchKey.setText("");
		} else if(lv_searchedWords.isShown()){
			ll_search.setVisibility(View.GONE);
			ll_grid.setVisibility(View.VISIBLE);
			lv_searchedWords.setVisibility(View.GONE);
			edt_searchKey.setText("");
		}else {
			// Nothing is left to close inside the screen, so back leaves through CybeFen.instance
			// when it exists.
			if(CybeFen.instance!=null)
				CybeFen.instance.onBackPressed();
			else
				super.onBackPressed();
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onDestroy() {

		// Cleared before super.onDestroy so the static field no longer points at this activity.
		instance = null;

		super.onDestroy();
	}
	
	private void displaySearchedWords() {
		ll_grid.setVisibility(View.GONE);
		ll_search.setVisibility(View.GONE);
		lv_searchedWords.setVisibility(View.VISIBLE);

		// A new adapter is built on each call, so the list reflects the array last read from the
		// file.
		adapterSearchedWords = new ArrayAdapter<String>(
				this, R.layout.simple_text_view,
				searchedWordsArray);
		lv_searchedWords
				.setAdapter(adapterSearchedWords);
		lv_searchedWords
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(
							AdapterView<?> parent,
							View v, int position,
							long id) {
						TextView text = (TextView) v;
						String word = text.getText()
								.toString();
						edageOfPage
								.onTextClick(word);
					}
				});
	}
	
	private void initSearchedKeyWordsArray(){
		// Creates the download folder if needed, since writeSearchWordToLog later creates
		// search.log inside it.
		File folder = new File(
				Cybefen_DownloadThread.DOWNLOAD_FOLDER_PATH);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File searchLogFile = new File(
				Cybefen_DownloadThread.DOWNLOAD_FOLDER_PATH
						+ "search.log");
		if (searchLogFile.exists()) {
			try {
				FileInputStream fin = new FileInputStream(searchLogFile);
				// available() sizes the buffer to the whole file, and one read fills it.
				int length = fin.available();
				byte[] buffer = new byte[length];
				fin.read(buffer);

				// Splitting on '#' drops trailing empty strings, so "b#a#" gives ["b", "a"].
				searchedWordsArray = EncodingUtils
						.getString(buffer, "UTF-8").split(
								"#");

				fin.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void writeSearchWordToLog(String searchWord) {
		// The history is kept in the file too if it was not read yet.
		if (searchedWordsArray == null) {
			initSearchedKeyWordsArray();
		}
		// A word already in the history returns without rewriting, so its place in the list does
		// not change.
		if (searchedWordsArray != null) {
			for (String word : searchedWordsArray) {
				if (word.equals(searchWord)) {
					return;
				}
			}
		}
		File searchLogFile = new File(
				Cybefen_DownloadThread.DOWNLOAD_FOLDER_PATH
						+ "search.log");
		try {
			if (!searchLogFile.exists()) {
				searchLogFile.createNewFile();
			}
			// Opening without append truncates the file, so it is rewritten whole.
			FileOutputStream fout = new FileOutputStream(searchLogFile);
			fout.write((searchWord + "#").getBytes());
			if (searchedWordsArray != null) {
				// The new word goes first and at most nine older ones follow, so the log holds ten
				// words; for example, with a to j stored, searching k writes k#a#...#i# and j is
				// dropped.
				for (int i = 0; i < searchedWordsArray.length && i < 9; i++) {
					fout.write((searchedWordsArray[i] + "#").getBytes());
				}
			}

			fout.close();
			
			// Re-reads the file so searchedWordsArray matches what was just written.
			initSearchedKeyWordsArray();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
