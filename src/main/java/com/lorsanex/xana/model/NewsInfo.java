/*
 * Plain holder of one video news item as text fields. The fields cover identifiers, comment count
 * and comment flag, share and WeChat links, summary, title, title image, video link, origin and a
 * ready formatted time. Every field, including the comment count, is a String, so any arithmetic
 * or comparison needs parsing first. Fields that are never set stay null.
 */
package com.lorsanex.xana.model;

/**
 * 视频新闻信息，与 VideoNewsInfo 互相转换
 */
public class NewsInfo {

	private String newsId;
	private String fileUuid;
	/**
	 * A String, not a number, so it must be parsed before it can be added to or compared
	 * numerically.
	 */
	private String commAmount;
	private String commentFlag;
	private String shareUrl;
	private String summary;
	private String title;
	private String titleImg;
	private String videoUrl;
	private String origin;
	/**
	 * Already formatted text; nothing in this class parses or reformats it.
	 */
	private String fullFormatTime;
	private String weixinUrl;

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getFileUuid() {
		return fileUuid;
	}

	public void setFileUuid(String fileUuid) {
		this.fileUuid = fileUuid;
	}

	public String getCommAmount() {
		return commAmount;
	}

	public void setCommAmount(String commAmount) {
		this.commAmount = commAmount;
	}

	public String getCommentFlag() {
		return commentFlag;
	}

	public void setCommentFlag(String commentFlag) {
		this.commentFlag = commentFlag;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleImg() {
		return titleImg;
	}

	public void setTitleImg(String titleImg) {
		this.titleImg = titleImg;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public String getFullFormatTime() {
		return fullFormatTime;
	}

	public void setFullFormatTime(String fullFormatTime) {
		this.fullFormatTime = fullFormatTime;
	}

	public String getWeixinUrl() {
		return weixinUrl;
	}

	public void setWeixinUrl(String weixinUrl) {
		this.weixinUrl = weixinUrl;
	}
}
