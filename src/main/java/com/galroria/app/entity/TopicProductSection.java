/*
 * Describes one topic section: a title, a picture URL, a single string of product ids, an int
 * topic type, a preview count kept as a string, and a list of Product objects, all stored and
 * returned exactly as set.
 */
package com.galroria.app.entity;

import java.util.List;

public class TopicProductSection {
    private String topicTitle;
    private String topicPicUrl;
    /**
     * The ids are held as one string and topicProductList is set separately, so nothing here keeps
     * the two in step.
     */
    private String topicProductIds;
    private int topicType;
    /**
     * Kept as a String rather than a number, so callers must parse it before using it as a count.
     */
    private String productPreviewCount;
    private List<Product> topicProductList;

    public String getTopicTitle() {
        return topicTitle;
    }

    public void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
    }

    public String getTopicPicUrl() {
        return topicPicUrl;
    }

    public void setTopicPicUrl(String topicPicUrl) {
        this.topicPicUrl = topicPicUrl;
    }

    public String getTopicProductIds() {
        return topicProductIds;
    }

    public void setTopicProductIds(String topicProductIds) {
        this.topicProductIds = topicProductIds;
    }

    public int getTopicType() {
        return topicType;
    }

    public void setTopicType(int topicType) {
        this.topicType = topicType;
    }

    public String getProductPreviewCount() {
        return productPreviewCount;
    }

    public void setProductPreviewCount(String productPreviewCount) {
        this.productPreviewCount = productPreviewCount;
    }

    public List<Product> getTopicProductList() {
        return topicProductList;
    }

    public void setTopicProductList(List<Product> topicProductList) {
        this.topicProductList = topicProductList;
    }
}
