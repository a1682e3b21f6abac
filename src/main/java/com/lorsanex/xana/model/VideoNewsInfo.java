/*
 * Carries one video news item and converts it to and from NewsInfo, mapping NewsInfo's videoUrl to
 * mp4Path and its origin to author in both directions. Instances are built empty, from a single
 * url, or by copying fields out of a NewsInfo; getNewsInfo copies them back. removeDuplicate
 * filters a list by newsId, keeping the first item for each id in original order. The url and
 * channelId fields are touched by none of the conversions.
 */
package com.lorsanex.xana.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class VideoNewsInfo implements Serializable
{

    private static final long serialVersionUID = 1L;
    private String author; // 作者
    /**
     * newsId is the only field removeDuplicate compares; two items with equal ids count as
     * duplicates whatever their other fields hold.
     */
    private String newsId;// 唯一标识
    private String title;// 标题
    private String summary;// 摘要
    private String url;// 在线视频地址
    private String titleImg;// 图片地址
    private String fileUuid;// 在线视频的FileUuid
    private String commAmount;// 评论条数
    private String commentFlag;// 是否有评论
    private String channelId;
    private String mp4Path;//视频 播放网址
    private String shareUrl;//视频 分享网址
    private String fullFormatTime; //全格式时间
    private String weixinUrl;//微信链接

    public String getNewsId()
    {
        return newsId;
    }

    public void setNewsId(String newsId)
    {
        this.newsId = newsId;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getAuthor()
    {
        return author;
    }

    public void setAuthor(String author)
    {
        this.author = author;
    }

    public String getSummary()
    {
        return summary;
    }

    public void setSummary(String summary)
    {
        this.summary = summary;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getTitleImg()
    {
        return titleImg;
    }

    public void setTitleImg(String titleImg)
    {
        this.titleImg = titleImg;
    }

    public String getFileUuid()
    {
        return fileUuid;
    }

    public void setFileUuid(String fileUuid)
    {
        this.fileUuid = fileUuid;
    }

    public String getCommAmount()
    {
        return commAmount;
    }

    public void setCommAmount(String commAmount)
    {
        this.commAmount = commAmount;
    }

    public String getCommentFlag()
    {
        return commentFlag;
    }

    public void setCommentFlag(String commentFlag)
    {
        this.commentFlag = commentFlag;
    }

    /**
     * 视频去重
     */
    public static ArrayList<VideoNewsInfo> removeDuplicate(ArrayList<VideoNewsInfo> list)
    {
        // The class does not override equals or hashCode, so the set alone only rejects the very
        // same object twice; the id list below does the filtering and the set keeps insertion
        // order for the result.
        LinkedHashSet<VideoNewsInfo> newslistSet = new LinkedHashSet<VideoNewsInfo>();
        // contains scans linearly, so the loop's cost grows with the square of the list length.
        List<String> newsIdList = new ArrayList<String>();
        // A null or empty input skips the loop and yields a new empty list, never null.
        if (list != null && list.size() > 0)
        {
            for (VideoNewsInfo newsInfo : list)
            {
                // Worked case: ids A, B, A, C give A, B, C, with the first A kept. A null newsId
                // is matched like any other value, so only the first item with a null id survives;
                // a null element throws NullPointerException here.
                if(!newsIdList.contains(newsInfo.getNewsId())){
                    newsIdList.add(newsInfo.getNewsId());
                    newslistSet.add(newsInfo);
                }
            }
        }
        // Returns a fresh list, so the input list is left unchanged.
        return new ArrayList<VideoNewsInfo>(newslistSet);
    }


    public String getChannelId()
    {
        return channelId;
    }

    public void setChannelId(String channelId)
    {
        this.channelId = channelId;
    }

    public String getMp4Path()
    {
        return mp4Path;
    }

    public void setMp4Path(String mp4Path)
    {
        this.mp4Path = mp4Path;
    }

    public String getShareUrl()
    {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl)
    {
        this.shareUrl = shareUrl;
    }

    public String getFullFormatTime()
    {
        return fullFormatTime;
    }

    public void setFullFormatTime(String fullFormatTime)
    {
        this.fullFormatTime = fullFormatTime;
    }

    public VideoNewsInfo()
    {
    }

    /**
     * Copies eleven fields from the NewsInfo; unlike getVideoNewsInfo it leaves weixinUrl null. A
     * null argument throws NullPointerException on the first getter call.
     */
    public VideoNewsInfo(NewsInfo newsInfo){
        this.setNewsId(newsInfo.getNewsId());
        this.setFileUuid(newsInfo.getFileUuid());
        this.setCommAmount(newsInfo.getCommAmount());
        this.setCommentFlag(newsInfo.getCommentFlag());
        this.setShareUrl(newsInfo.getShareUrl());
        this.setSummary(newsInfo.getSummary());
        this.setTitle(newsInfo.getTitle());
        this.setTitleImg(newsInfo.getTitleImg());
        this.setMp4Path(newsInfo.getVideoUrl());
        this.setAuthor(newsInfo.getOrigin());
        this.setFullFormatTime(newsInfo.getFullFormatTime());
    }

    /**
     * Sets only url, the field the NewsInfo conversions skip; mp4Path and every other field stay
     * null.
     */
    public VideoNewsInfo(String url){
        this.setUrl(url);
    }

    /**
     * Builds a new instance with the same eleven fields as the NewsInfo constructor plus
     * weixinUrl, twelve in total.
     */
    public static VideoNewsInfo getVideoNewsInfo(NewsInfo newsInfo){
        VideoNewsInfo videoNewsInfo = new VideoNewsInfo();
        videoNewsInfo.setNewsId(newsInfo.getNewsId());
        videoNewsInfo.setFileUuid(newsInfo.getFileUuid());
        videoNewsInfo.setCommAmount(newsInfo.getCommAmount());
        videoNewsInfo.setCommentFlag(newsInfo.getCommentFlag());
        videoNewsInfo.setShareUrl(newsInfo.getShareUrl());
        videoNewsInfo.setSummary(newsInfo.getSummary());
        videoNewsInfo.setTitle(newsInfo.getTitle());
        videoNewsInfo.setTitleImg(newsInfo.getTitleImg());
        videoNewsInfo.setMp4Path(newsInfo.getVideoUrl());
        videoNewsInfo.setAuthor(newsInfo.getOrigin());
        videoNewsInfo.setFullFormatTime(newsInfo.getFullFormatTime());
        videoNewsInfo.setWeixinUrl(newsInfo.getWeixinUrl());
        return videoNewsInfo;
    }



    /**
     * Reverse of getVideoNewsInfo: writes the same twelve fields into a new NewsInfo, turning
     * mp4Path back into videoUrl and author into origin; url and channelId are dropped.
     */
    public static NewsInfo getNewsInfo(VideoNewsInfo videoNewsInfo){
        NewsInfo newsInfo = new NewsInfo();
        newsInfo.setNewsId(videoNewsInfo.getNewsId());
        newsInfo.setFileUuid(videoNewsInfo.getFileUuid());
        newsInfo.setCommAmount(videoNewsInfo.getCommAmount());
        newsInfo.setCommentFlag(videoNewsInfo.getCommentFlag());
        newsInfo.setShareUrl(videoNewsInfo.getShareUrl());
        newsInfo.setSummary(videoNewsInfo.getSummary());
        newsInfo.setTitle(videoNewsInfo.getTitle());
        newsInfo.setTitleImg(videoNewsInfo.getTitleImg());
        newsInfo.setVideoUrl(videoNewsInfo.getMp4Path());
        newsInfo.setOrigin(videoNewsInfo.getAuthor());
        newsInfo.setFullFormatTime(videoNewsInfo.getFullFormatTime());
        newsInfo.setWeixinUrl(videoNewsInfo.getWeixinUrl());
        return newsInfo;
    }


    public String getWeixinUrl()
    {
        return weixinUrl;
    }


    public void setWeixinUrl(String weixinUrl)
    {
        this.weixinUrl = weixinUrl;
    }
}
