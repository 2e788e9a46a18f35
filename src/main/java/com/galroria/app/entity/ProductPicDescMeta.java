/*
 * One description image with its position and pixel size. width and height give the aspect ratio:
 * a 750x1500 image drawn 375 wide is 750 tall.
 */
package com.galroria.app.entity;

import java.io.Serializable;

/**
 * 商品详情图
 */
public class ProductPicDescMeta implements Serializable {
	/**
	 * Keep this value while the serialized form stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int indexNum;// 排序
	private int width;
	private int height;
	private String imageDestPath;

	public int getIndexNum() {
		return indexNum;
	}

	public void setIndexNum(int indexNum) {
		this.indexNum = indexNum;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getImageDestPath() {
		return imageDestPath;
	}

	public void setImageDestPath(String imageDestPath) {
		this.imageDestPath = imageDestPath;
	}
}
