/*
 * Drives a paged ListView filled from SOAP requests. It owns the entity list and adapter, shows a
 * loading, empty or error view in the list's parent, and fetches the next page when scrolling
 * nears the end. getData marks the list busy and passes this object to Handle_SoapData as both
 * data source and Handler. handleMessage then reads pageCount from soapData and the page from
 * parserResult, appends the entities and marks the list idle again. Subclasses supply the adapter
 * and fill soapData and parserResult through the Get_Hanle_SoapData methods.
 */
package com.cybefen.comm;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cybefen.android.apps.R;
import com.cybefen.util.Handle_SoapData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class SoapDataHandler_General<T> extends Handler implements Get_Hanle_SoapData {
	/**
	 * Values of listState. While it is LIST_GETING_DATA, getData, refresh, reSet and insertRecord
	 * do nothing, so only one request runs at a time.
	 */
	protected static int LIST_IDLE = 1;
	protected static int LIST_GETING_DATA = 2;
	
	/**
	 * Values of listDataState, which records what the last finished request produced. refresh
	 * retries only on first load or after LIST_DATA_ERROR.
	 */
	private static final int LIST_DATA_ERROR = 3;
	private static final int LIST_DATA_EMPTY = 4;
	private static final int LIST_DATA_OK = 5;

	private View list_data_error;
	private View list_data_empty;
	private LinearLayout list_data_loading;
	private LinearLayout footer_view;
	
	protected ListView mListView;
	/**
	 * pageIndex is the next page to request; it starts at 1 and advances only after a page that
	 * has records. pageCount starts at 0, so scrolling loads nothing until the first reply sets
	 * it.
	 */
	protected int pageIndex = 1;
	protected int pageCount = 0;
	
	private View list_empty;
	/**
	 * While true, the loading state is shown as a full-size view in the list's parent, set as the
	 * empty view. Afterwards, a footer is used for later pages.
	 */
	private boolean IS_FIRST_LOADING = true;
	protected int listState = LIST_IDLE;
	private int listDataState = LIST_DATA_EMPTY;
	
	protected List<T> entities;
	protected BaseAdapter listAdapter;
	public	Context mContext;

	protected Map<String, Object> parserResult;
	protected Map<String, String> soapData;
	
	private final String TAG = SoapDataHandler_General.class.getSimpleName();

	public SoapDataHandler_General(Context context, ListView listView) {
		mContext = context;
		mListView = listView;

		init();
	}

	/**
	 * getAdapter runs here, inside the base constructor, so subclass fields are not yet assigned
	 * when it is called. The error, empty and loading views get MATCH_PARENT so they fill the
	 * list's place when shown as its empty view.
	 */
	private void init() {
		entities = new ArrayList<T>();
		listAdapter = getAdapter();
		
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 
				AbsListView.LayoutParams.MATCH_PARENT);
		list_data_error = getListErrorView();
		list_data_error.setLayoutParams(layoutParams);
		list_data_empty = getListEmptyView();
		list_data_empty.setLayoutParams(layoutParams);
		list_data_loading = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.listview_loading_bar, null);
		list_data_loading.setLayoutParams(layoutParams);

		// A second, separately inflated loading bar serves as the footer, so one view is never
		// both the empty view and the footer.
		footer_view = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.listview_loading_bar, null);
	
		setListener();
	} 

	protected View getListErrorView() {
		TextView error = new TextView(mContext);
		error.setText(R.string.network_not_good_enough);
		error.setTextColor(Color.BLACK);
		error.setGravity(Gravity.CENTER);
		
		return error;
	}

	protected View getListEmptyView() {
		TextView empty = new TextView(mContext);
		empty.setText(R.string.list_empty);
		empty.setTextColor(Color.BLACK);
		empty.setGravity(Gravity.CENTER);
		return empty;
	}

	protected void setListener() {
		final OnScrollListener onScrollListener = new OnScrollListener() {
			private int mLastVisiblePosition = -1;
			private int total = -1;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (listState == LIST_IDLE) {
					// Loads only when more pages remain and the last visible row is within five of
					// the end. For example, with 20 rows and rows 10 to 15 visible, 15 >= 20 - 5,
					// so a load starts.
					if (pageIndex <= pageCount && mLastVisiblePosition >= total - 5) {
						getData();
						// getData calls setAdapter again, which resets the scroll position, so the
						// selection is put back: on the last row after a fling, otherwise on the
						// last visible row.
						if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
							mListView.setSelection(total - 1);
						} else {
							mListView.setSelection(mLastVisiblePosition);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Only records positions. Loading is decided in onScrollStateChanged, so nothing
				// loads until the scroll state changes.
				mLastVisiblePosition = firstVisibleItem + visibleItemCount - 1;
				total = totalItemCount;
			}
		};

		mListView.setOnScrollListener(onScrollListener);
	}


	private void getData() {
		if (listState != LIST_GETING_DATA) {
			listState = LIST_GETING_DATA;

			// The list's parent must be a ViewGroup, because the loading view is added to it. On
			// later loads the footer is added before setAdapter is called again, so the adapter is
			// set with the footer in place.
			if (IS_FIRST_LOADING) {
				list_empty = list_data_loading;
				((ViewGroup) mListView.getParent()).addView(list_empty);
				mListView.setEmptyView(list_empty);
			} else {
				mListView.addFooterView(footer_view);
				mListView.setAdapter(listAdapter);
			}
			listAdapter.notifyDataSetChanged();
			// this is passed twice: once as the Get_Hanle_SoapData source and once as the Handler
			// that receives the result message.
			Handle_SoapData.handle_data(this, this);
		}
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	public void handleMessage(Message msg) {
		int result = msg.what;

		// Any message whose what is not 1 is handled as a failure in the else branch.
		if (result == 1) { // 成功
			// pageCount is read from the request map. Without it one page is assumed, so after a
			// first page with records, pageIndex 2 > pageCount 1 and scrolling loads nothing more.
			if (soapData.get("pageCount") != null) {
				pageCount = Integer.parseInt(soapData.get("pageCount"));
			} else {
				pageCount = 1;
			}
			
			// parserResult must hold "State" as a String, "recordCount" as an Integer and "Result"
			// as a List of T. A missing key makes the cast or unboxing throw.
			if (((String) parserResult.get("State")).equals("success")) {
				int size = (Integer) parserResult.get("recordCount");

				if (size > 0) {
					List<T> tempProductEntities = (List<T>) parserResult.get("Result");
					entities.addAll(tempProductEntities);
					pageIndex++;
					listDataState = LIST_DATA_OK;

				} else {
					listDataState = LIST_DATA_EMPTY;
				}

				// After a successful reply, the empty-list text replaces the loading view, and it
				// shows only while the adapter has no rows.
				list_empty = list_data_empty;
			} else if (IS_FIRST_LOADING) {
				// the service answered with a failure: shown, and loaded again, as a network error
				list_empty = list_data_error;
				listDataState = LIST_DATA_ERROR;
			}

			// On the first reply, the loading view is swapped for the chosen empty view and the
			// adapter is set; later replies only remove the footer.
			if (IS_FIRST_LOADING) {
				((ViewGroup) mListView.getParent()).removeView(list_data_loading);
				((ViewGroup) mListView.getParent()).addView(list_empty);
				mListView.setEmptyView(list_empty);
				IS_FIRST_LOADING = false;
				mListView.setAdapter(listAdapter);
			} else {
				mListView.removeFooterView(footer_view);
			}
			
			listAdapter.notifyDataSetChanged();
		} else {
			if (IS_FIRST_LOADING) {
				((ViewGroup) mListView.getParent()).removeView(list_empty); // 把加载的视图移除
				list_empty = list_data_error;
				try {
					((ViewGroup) mListView.getParent()).addView(list_empty);
				} catch (Exception e) {
				}
				mListView.setEmptyView(list_empty);
				mListView.setAdapter(listAdapter);
			} else {
				mListView.removeFooterView(footer_view); 
			}
			listAdapter.notifyDataSetChanged();
			listDataState = LIST_DATA_ERROR;
		}
		// Reset in every branch, so later scroll, refresh or reSet calls can start a new request.
		listState = LIST_IDLE; 
	}

	protected abstract BaseAdapter getAdapter();

	/**
	 * Retries only when nothing is loaded and no request is running, and only on first load or
	 * after an error. The current empty view is removed and paging restarts at page 1.
	 */
	public void refresh() {
		if (listState != LIST_GETING_DATA && entities.size() <= 0) {
			if (IS_FIRST_LOADING || listDataState == LIST_DATA_ERROR) {
				((ViewGroup) mListView.getParent()).removeView(list_empty);
				IS_FIRST_LOADING = true;
				pageIndex = 1;
				pageCount = 0;
				getData();
			}
		}
	}

	/**
	 * Unlike refresh, clears the loaded entities and reloads from page 1 whatever the last result
	 * was. It is ignored while a request is running.
	 */
	public void reSet() {
		if (listState != LIST_GETING_DATA) {
			try {
				((ViewGroup) mListView.getParent()).removeView(list_empty);
			} catch (Exception e) {
			}
			IS_FIRST_LOADING = true;
			pageIndex = 1;
			pageCount = 0;
			entities.clear();
			listAdapter.notifyDataSetChanged();
			getData();
		}
	}

	/**
	 * An out-of-range position throws inside the try, and the exception is swallowed, leaving the
	 * list unchanged.
	 */
	public void removeView(int position) {
		try {
			entities.remove(position);
			listAdapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}
}
