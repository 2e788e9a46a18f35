/*
 * Holds a theme's title, preview URL and content URL as plain strings behind getters and setters,
 * with no checks on any of them.
 */
package com.galroria.app.entity;

/**
 * 主题模型
 * 
 */
public class Theme {

	private String topicTitle;// 主题标题
	private String topicPreviewUrl;// 主题预览地址
	private String topicContentUrl;// 内容地址

	public String getTopicContentUrl() {
		return topicContentUrl;
	}

	public void setTopicContentUrl(String topicContentUrl) {
		this.topicContentUrl = topicContentUrl;
	}

	public String getTopicPreviewUrl() {
		return topicPreviewUrl;
	}

	public void setTopicPreviewUrl(String topicPreviewUrl) {
		this.topicPreviewUrl = topicPreviewUrl;
	}

	public String getTopicTitle() {
		return topicTitle;
	}

	public void setTopicTitle(String topicTitle) {
		this.topicTitle = topicTitle;
	}
}
