/*
 * Plain holder for shared content: a title, a summary and a link, each null until set.
 */
package com.lorsanex.xana.common.share;

/**
 * 分享的内容：标题、摘要和链接
 */
public class ShareInfo
{
	private String Title;
	private String Summary;
	private String ShareUrl;

	public String getTitle()
	{
		return Title;
	}

	public void setTitle(String title)
	{
		Title = title;
	}

	public String getSummary()
	{
		return Summary;
	}

	public void setSummary(String summary)
	{
		Summary = summary;
	}

	public String getShareUrl()
	{
		return ShareUrl;
	}

	public void setShareUrl(String shareUrl)
	{
		ShareUrl = shareUrl;
	}
}
