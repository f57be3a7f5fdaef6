/*
 * Mutable holder for one category: id, name, thumbnail image and size. It is filled and read only
 * through its getters and setters. Its fields default to 0 or an empty string, so a getter never
 * returns null unless null was set.
 */
package com.cybefen.xml.entity;

/**
 * @Description: 分类实体类
 */
public class Category_Entity {

    private int mCategory_id = 0;
    private String mCategory_name = "";
    private String mThumbImg = "";
	
	private int mCategory_size = 0;
	
	


	public Category_Entity() {
	}

	public int getmCategory_id() {
		return mCategory_id;
	}

	public void setmCategory_id(int mCategory_id) {
		this.mCategory_id = mCategory_id;
	}

	

	public String getmThumbImg() {
		return mThumbImg;
	}

	public void setmThumbImg(String mThumbImg) {
		this.mThumbImg = mThumbImg;
	}

	public String getmCategory_name() {
		return mCategory_name;
	}

	public void setmCategory_name(String mCategory_name) {
		this.mCategory_name = mCategory_name;
	}

	public int getmCategory_size() {
		return mCategory_size;
	}

	public void setmCategory_size(int mCategory_size) {
		this.mCategory_size = mCategory_size;
	}


    
}
