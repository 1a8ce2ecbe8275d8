/*
 * Immutable set of texts for a consent dialog, built in steps: each Builder setter stores one
 * string and returns the builder for chaining, and build copies the five strings into a new
 * ApplyBean. Texts never set stay null.
 */
package com.xiaomi.mgp.sdk.plugins.dialog;

/**
 * The texts of an ApplyDialog: title, content, the extra link and the two button labels. The
 * request type tags which consent the dialog asks for (SDKApplyUtils).
 */
public class ApplyBean {

    private final String title;
    private final String content;
    private final String extra;
    private final String acceptedBtn;
    private final String deniedBtn;

    /**
     * Copies the builder's current values, so later setter calls on the same builder do not change
     * a bean already built.
     */
    private ApplyBean(Builder builder) {
        this.title = builder.title;
        this.content = builder.content;
        this.extra = builder.extra;
        this.acceptedBtn = builder.acceptedBtn;
        this.deniedBtn = builder.deniedBtn;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }

    public String getAcceptedBtn() {
        return acceptedBtn;
    }

    public String getDeniedBtn() {
        return deniedBtn;
    }

    public static class Builder {
        private final int requestType;
        private String title;
        private String content;
        private String extra;
        private String acceptedBtn;
        private String deniedBtn;

        /**
         * The request type is fixed when the builder is made and has no setter.
         */
        public Builder(int requestType) {
            this.requestType = requestType;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder setAcceptedBtn(String acceptedBtn) {
            this.acceptedBtn = acceptedBtn;
            return this;
        }

        public Builder setDeniedBtn(String deniedBtn) {
            this.deniedBtn = deniedBtn;
            return this;
        }

        /**
         * May be called more than once; each call gives a separate bean holding the builder's
         * values at that moment.
         */
        public ApplyBean build() {
            return new ApplyBean(this);
        }
    }
}
