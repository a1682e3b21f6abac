/*
 * Holds one search hit: content id, three title image strings, source, title, file uuid, a list of
 * origin URLs and a release date, each read and written through plain accessors with no checks.
 */
package com.lorsanex.xana.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchResult implements Serializable {
	private String contentId;
	private String titleImg;
	private String titleImgMiddle;
	private String titleImgSmall;
	private String origin;
	private String title;
	private String fileUuid;
	/**
	 * Typed as ArrayList rather than List, so callers must pass that concrete class; the setter
	 * keeps the given list by reference.
	 */
	private ArrayList<String> originUrl;
	/**
	 * releaseDate stays a string; no date parsing or format check happens here.
	 */
	private String releaseDate;

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getTitleImg() {
		return titleImg;
	}

	public void setTitleImg(String titleImg) {
		this.titleImg = titleImg;
	}

	public String getTitleImgMiddle() {
		return titleImgMiddle;
	}

	public void setTitleImgMiddle(String titleImgMiddle) {
		this.titleImgMiddle = titleImgMiddle;
	}

	public String getTitleImgSmall() {
		return titleImgSmall;
	}

	public void setTitleImgSmall(String titleImgSmall) {
		this.titleImgSmall = titleImgSmall;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFileUuid() {
		return fileUuid;
	}

	public void setFileUuid(String fileUuid) {
		this.fileUuid = fileUuid;
	}

	public ArrayList<String> getOriginUrl() {
		return originUrl;
	}

	public void setOriginUrl(ArrayList<String> originUrl) {
		this.originUrl = originUrl;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}
}
