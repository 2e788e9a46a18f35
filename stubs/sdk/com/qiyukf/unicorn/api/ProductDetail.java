// Stand-in for the Qiyu SDK's ProductDetail: the product card sent with a chat.
package com.qiyukf.unicorn.api;

public class ProductDetail {
    private String title;
    private String desc;
    private String note;
    private String picture;
    private String url;
    private int show;

    public static class Builder {
        private final ProductDetail productDetail = new ProductDetail();

        public Builder setTitle(String title) {
            productDetail.title = title;
            return this;
        }

        public Builder setDesc(String desc) {
            productDetail.desc = desc;
            return this;
        }

        public Builder setNote(String note) {
            productDetail.note = note;
            return this;
        }

        public Builder setPicture(String picture) {
            productDetail.picture = picture;
            return this;
        }

        public Builder setUrl(String url) {
            productDetail.url = url;
            return this;
        }

        public Builder setShow(int show) {
            productDetail.show = show;
            return this;
        }

        public ProductDetail create() {
            return productDetail;
        }
    }
}
