/*
 * Switches between tab-style content layouts when footer buttons are clicked. Each button's tag
 * must hold the layout it shows. With TYPE_HANDLER, each layout's tag holds a
 * SoapDataHandler_General whose refresh is called when the layout is shown or its button is
 * clicked again. Subclasses set these tags in setButtonTag and setLayoutTag, which the constructor
 * calls. Because those calls run inside the superclass constructor, subclass field initializers
 * have not run yet when they execute.
 */
package com.cybefen.util;

import android.view.View;
import android.view.ViewGroup;

import com.cybefen.android.apps.R;
import com.cybefen.comm.SoapDataHandler_General;

public abstract class LayoutSelect_ClickListener implements View.OnClickListener {

	private ViewGroup vg_layout;
	private View imb_current;
	private int type = TYPE_NORMAL;
	public static final int TYPE_HANDLER = 1;
	public static final int TYPE_NORMAL = 2;
	private int selectedImage = R.drawable.footer_button_bg_selected;
	private int unselectedImage = R.drawable.footer_button_bg_normal;

	/**
	 * 
	 * @param defaultLayout
	 *            默认显示的布局
	 * @param defaultButton
	 *            默认点击的按钮
	 * @param type
	 *            某个布局是否有自己的handler； TYPE_HANDLER有，TYPE_NORMAL没有；
	 *            类型必须为二者之中一个，否则抛出异常
	 */
	public LayoutSelect_ClickListener(View defaultButton,
			ViewGroup defaultLayout, int type) {
		this.imb_current = defaultButton;
		this.vg_layout = defaultLayout;
		// Any other value is rejected, so type is only ever one of the two constants.
		if (type == TYPE_HANDLER || type == TYPE_NORMAL) {
			this.type = type;
		} else {
			throw new RuntimeException(
					"Type must be either TYPE_HANDLER or TYPE_NORMAL");
		}
		setButtonTag();
		setLayoutTag();
	}

	/**
	 * 设置按钮之间切换的图片
	 * 
	 * @param selectedImage
	 *            选中样式
	 * @param unselectedImage
	 *            未选中样式
	 */
	public void setImageResource(int selectedImage, int unselectedImage) {
		// Takes effect from the next switch; backgrounds already set are not changed.
		this.selectedImage = selectedImage;
		this.unselectedImage = unselectedImage;
	}

	/**
	 * setButtonTag用于设置按钮的标签。这个标签指向了按钮对应的布局
	 */
	public abstract void setButtonTag();

	/**
	 * setLayoutTag用于设置布局的标签。这个标签指向了布局的SoapHander（存储更新数据的接口）。
	 * 在执行了此方法后，当点击某个按钮时，布局将会调用这个Handler的refresh方法。
	 */
	public abstract void setLayoutTag();

	@Override
	public void onClick(View v) {
		// The selected button's tag must be a ViewGroup, or this cast fails.
		ViewGroup current_layout = (ViewGroup) imb_current.getTag();
		// Clicking the selected button again keeps the same layout and only refreshes its data.
		if (imb_current.equals(v)) {
			// 当按下当前选中的layout的按钮时，无需动作。只执行更新数据动作。
			if (type == TYPE_HANDLER) {
				@SuppressWarnings("unchecked")
				SoapDataHandler_General<Object> current_handler = (SoapDataHandler_General<Object>) current_layout
						.getTag();
				if (current_handler != null) {
					current_handler.refresh();
				}
			}
		} else {
			// Hides the old layout, shows the clicked button's layout, then refreshes the new one
			// when type is TYPE_HANDLER.
			current_layout.setVisibility(View.GONE);
			ViewGroup click_layout = (ViewGroup) v.getTag();
			click_layout.setVisibility(View.VISIBLE);
			if (type == TYPE_HANDLER) {
				@SuppressWarnings("unchecked")
				SoapDataHandler_General<Object> click_handler = (SoapDataHandler_General<Object>) click_layout
						.getTag();
				if (click_handler != null) {
					click_handler.refresh();
				}
			}
			// Backgrounds are swapped before the selection moves, so the old button gets the
			// unselected image and the clicked one becomes current.
			imb_current.setBackgroundResource(unselectedImage);
			v.setBackgroundResource(selectedImage);
			imb_current = v;
		}
	}
}
