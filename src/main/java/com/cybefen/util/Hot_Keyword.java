/*
 * Shows a list of keywords as underlined, clickable TextViews placed by absolute position in an
 * AbsoluteLayout, ten to a page. The constructor works out the last page index, fills
 * currentKeyWords with the first page and lays it out. showPrePage and showNextPage move index,
 * refill currentKeyWords, remove the old views and lay the page out again. setLayout places the
 * words in rows from left to right, wrapping when the layout width runs out. OnEdageOfPage tells
 * the host whether the shown page is the first or last page and passes on the text of clicked
 * words.
 */
package com.cybefen.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class Hot_Keyword {

	/**
	 * Used as pixels for measuring with mPaint and as sp for the TextView.
	 */
	private int textSize = 20;
	private int textColor = Color.BLACK;
	/**
	 * Given in dp; the constructor multiplies both spacings by the screen density.
	 */
	private int horizonSpace = 14;
	private int verticalSpace = 20;
	private Activity activity;
	private AbsoluteLayout abs_layout;
	private int pageSize = 10;
	private ArrayList<String> keyWrods;
	/**
	 * Zero-based index of the page now shown.
	 */
	private int index = 0;
	private int firstPage = 0;
	private int lastPage;
	private float deviceDensity;
	Paint mPaint;
	private ArrayList<String> currentKeyWords;
	private OnEdageOfPage edageOfPage;

	public interface OnEdageOfPage {
		public void onFirstPage();

		public void onNonFirstPage();

		public void onLastPage();

		public void onNonLastPage();

		public void onTextClick(String currentText);
	}

	/**
	 * 热词自定义控件
	 * 
	 * @param keywords
	 * @param activity
	 * @param abs_layout
	 * @param edageOfPage
	 */
	public Hot_Keyword(ArrayList<String> keywords, Activity activity,
			AbsoluteLayout abs_layout, OnEdageOfPage edageOfPage) {
		this.keyWrods = keywords;
		this.activity = activity;
		this.abs_layout = abs_layout;
		this.edageOfPage = edageOfPage;
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
		deviceDensity = mDisplayMetrics.density;
		// Example: at density 1.5, a spacing of 14 becomes 21 px and a spacing of 20 becomes 30
		// px.
		horizonSpace = (int) (horizonSpace * deviceDensity);
		verticalSpace = (int) (verticalSpace * deviceDensity);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(5);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setTextSize(textSize);
		mPaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));
		// Integer division: 25 words give (24)/10 = 2, so pages 0 to 2; 10 words give 0; an empty
		// list gives (-1)/10 = 0.
		lastPage = (keywords.size() - 1) / pageSize;
		edageOfPage.onFirstPage();
		if (firstPage == lastPage) {
			edageOfPage.onLastPage();
			// A single page shows the caller's list itself; paging never clears it, because both
			// paging methods stop at the first and last page.
			currentKeyWords = keywords;
		} else {
			currentKeyWords = new ArrayList<String>();
			for (int i = 0; i < pageSize; i++) {
				currentKeyWords.add(keywords.get(i));
			}
		}
		setLayout();
	}

	/**
	 * 显示前一页热词
	 */
	public void showPrePage() {
		// On the first page nothing changes; the host is only told again that this is the first
		// page.
		if (index != firstPage) {
			index--;
			currentKeyWords.clear();
			if (index == firstPage) {
				edageOfPage.onFirstPage();
			} else {
				edageOfPage.onNonFirstPage();
			}
			if (index == lastPage) {
				edageOfPage.onLastPage();
			} else {
				edageOfPage.onNonLastPage();
			}
			// A page before the last is always full, so the ten indexes index*10 to index*10+9
			// always exist.
			for (int i = 0; i < pageSize; i++) {
				currentKeyWords.add(keyWrods.get(index * pageSize + i));
			}
			abs_layout.removeAllViews();
			setLayout();
		} else {
			edageOfPage.onFirstPage();
		}
	}

	/**
	 * 显示下一页热词
	 */
	public void showNextPage() {
		System.out.println("-------showNextPage------------,currentPage:"
				+ index);
		// On the last page nothing is rebuilt; the host is only told again that this is the last
		// page.
		if (index == lastPage) {
			edageOfPage.onLastPage();
		} else {
			index++;
			currentKeyWords.clear();
			if (index == firstPage) {
				edageOfPage.onFirstPage();
			} else {
				edageOfPage.onNonFirstPage();
			}
			if (index == lastPage) {
				edageOfPage.onLastPage();
				// The last page may be partial: with 25 words, page 2 takes items 20 to 24.
				for (int i = index * pageSize; i < keyWrods.size(); i++) {
					currentKeyWords.add(keyWrods.get(i));
				}
			} else {
				edageOfPage.onNonLastPage();
				for (int i = 0; i < pageSize; i++) {
					currentKeyWords.add(keyWrods.get(index * pageSize + i));
				}
			}
			abs_layout.removeAllViews();
			setLayout();
		}
	}

	/**
	 * 布局热词
	 */
	private void setLayout() {
		// Before the layout has been measured, getWidth returns 0, and each word then falls into
		// the currentX == 0 branch and gets its own row at x = 0.
		int abs_layout_width = abs_layout.getWidth();
		int currentX = 0;
		int currentY = 0;
		Rect mRect = new Rect();
		for (int i = 0; i < currentKeyWords.size(); i++) {
			String mText = currentKeyWords.get(i).trim();
			int length = mText.length();
			// 获取文本宽度
			int text_width = (int) Math.ceil(mPaint.measureText(mText, 0,
					length) * deviceDensity);
			mPaint.getTextBounds(mText, 0, length, mRect);
			// 获取文本高度
			int text_height = (int) Math.ceil(Math.abs(mRect.height())
					* deviceDensity);
			int currentTextX = 0;
			int currentTextY = 0;
			// The word fits in the rest of the row: it goes at the cursor, and the cursor moves
			// past it plus the horizontal gap.
			if (text_width <= abs_layout_width - currentX) {
				currentTextX = currentX;
				currentTextY = currentY;
				currentX = currentX + text_width + horizonSpace;
			} else {
				// A word too wide even for an empty row still goes at the row start, and the row
				// advances so the next word begins a fresh row.
				if (currentX == 0) {
					currentTextX = 0;
					currentTextY = currentY;
					currentX = 0;
					currentY = currentY + text_height + verticalSpace;
				} else {
					currentTextX = 0;
					currentTextY = currentY + text_height + verticalSpace;
					currentX = text_width + horizonSpace;
					currentY = currentY + text_height + verticalSpace;
				}
			}
			TextView textview = new TextView(activity);
			// The text goes through Html.fromHtml to be underlined, so any markup in a keyword is
			// read as HTML.
			textview.setText(Html.fromHtml("<u>" + mText + "</u>"));
			textview.setTextColor(textColor);
			textview.setTextSize(textSize);
			ViewGroup.LayoutParams mGroupParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(
					mGroupParams);
			param.x = currentTextX;
			param.y = currentTextY;
			textview.setLayoutParams(param);
			textview.setOnClickListener(clickListener);
			abs_layout.addView(textview);
		}
	}

	/**
	 * Passes on the rendered text, without the underline tags, as the clicked keyword.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TextView text = (TextView) v;
			edageOfPage.onTextClick(text.getText().toString());
		}
	};
}
