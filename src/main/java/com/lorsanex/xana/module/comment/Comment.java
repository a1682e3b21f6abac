/*
 * Holds one comment as read from the comment list reply, together with the comments it quotes.
 * Only commentType and upAmount can be changed after creation. CommentActivity sets commentType on
 * the first hot entry and the first latest entry so those rows draw group headers.
 */
package com.lorsanex.xana.module.comment;

import java.util.ArrayList;

/**
 * 一条评论；parent 是它引用的楼层，最早的在前
 */
public class Comment {

    /**
     * 1 热门评论的第一条，2 最新评论的第一条，其他不显示分组头
     */
    private int commentType;
    private String commentId;
    private long newsId;
    private String nickName;
    private String ipInfo;
    /**
     * 毫秒时间戳的文本
     */
    private String commentTime;
    private String content;
    private String userImgUrl;
    private int upAmount;
    /**
     * Not initialised here, so it stays null unless the parsed reply fills it.
     */
    private ArrayList<Comment> parent;

    public int getCommentType() {
        return commentType;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    public String getCommentId() {
        return commentId;
    }

    public long getNewsId() {
        return newsId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getIpInfo() {
        return ipInfo;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public String getContent() {
        return content;
    }

    public String getUserImgUrl() {
        return userImgUrl;
    }

    public int getUpAmount() {
        return upAmount;
    }

    public void setUpAmount(int upAmount) {
        this.upAmount = upAmount;
    }

    public ArrayList<Comment> getParent() {
        return parent;
    }
}
