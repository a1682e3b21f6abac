/*
 * Holds one saved favourite article: id, title, picture link, link address, a comment switch and a
 * language flag.
 */
package com.lorsanex.xana.model;

/**
 * 收藏的文章，对应 _favorite_news_info 表的一行
 */
public class FavoriteBean {

	private String DocId;
	private String Title;
	private String PicLink;
	private String LinkUrl;
	/**
	 * Defaults to true, so favourites that never set it allow comments.
	 */
	private boolean comment = true;
	/**
	 * The "language" preference the favourite was saved under (1 Chinese, 0 English).
	 */
	private int fromEnglish = 1;

	public String getDocId() {
		return DocId;
	}

	public void setDocId(String docId) {
		DocId = docId;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getPicLink() {
		return PicLink;
	}

	public void setPicLink(String picLink) {
		PicLink = picLink;
	}

	public String getLinkUrl() {
		return LinkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		LinkUrl = linkUrl;
	}

	/**
	 * Returns true unless setComment(false) was called.
	 */
	public boolean isComment() {
		return comment;
	}

	public void setComment(boolean comment) {
		this.comment = comment;
	}

	public int getFromEnglish() {
		return fromEnglish;
	}

	public void setFromEnglish(int fromEnglish) {
		this.fromEnglish = fromEnglish;
	}
}
