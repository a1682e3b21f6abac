/*
 * Holds the details of one article as plain mutable fields: identifiers, titles, source data, body
 * text, picture lists, counts and ten spare string slots. Every setter stores its argument as
 * given and every getter returns the stored value, so no field is validated, trimmed or derived
 * from another. Field names keep their leading capital letters and the accessors mirror them, for
 * example DocID pairs with getDocID. Because it is Serializable with no declared serialVersionUID,
 * Java computes the stream identifier from the class shape, so adding, removing or retyping a
 * field changes it.
 */
package com.lorsanex.xana.model;

import java.io.Serializable;
import java.util.List;

/**
 * 文章详细信息
 *
 */
public class NewsDetailBean implements Serializable {
    /**
     * DocID and SiteId are primitive ints, so an unset bean reports 0 and a caller cannot tell a
     * missing id from a real zero.
     */
    private int DocID;
    private int SiteId;
    private String Url;
    private String Title;
    /**
     * PubTime, CreateTime and LastModify are kept as strings; this class neither parses them nor
     * checks any date format.
     */
    private String PubTime;
    private String Subscriber;
    private String Author;
    private String IntroTitle;
    private String SubTitle;
    /**
     * Sabstract and AutoAbstract are independent; nothing here fills AutoAbstract from Content or
     * falls back from one to the other.
     */
    private String Sabstract;
    private String AutoAbstract;
    private String Keyword;
    private String Category;
    private String CreateTime;
    private String LastModify;
    private String SourceName;
    private String SourceUrl;
    private String SourceIcon;
    private List<String> PicLinks;
    /**
     * WordCount and PicCount are set separately and never recomputed, so PicCount can differ from
     * the size of PicLinks or ContentPics.
     */
    private int WordCount;
    private int PicCount;
    private String Multiattach;
    private String Content;
    private String Liability;
    private String Tags;
    private List<String> ContentPics; //content内容中的所有图片
    /**
     * Ext1 through Ext10 are spare strings whose meaning this class does not define.
     */
    private String Ext1;
    private String Ext2;
    private String Ext3;
    private String Ext4;
    private String Ext5;
    private String Ext6;
    private String Ext7;
    private String Ext8;
    private String Ext9;
    private String Ext10;


    public void setDocID(int DocID) {
        this.DocID = DocID;
    }

    public int getDocID() {
        return DocID;
    }

    public void setSiteId(int SiteId) {
        this.SiteId = SiteId;
    }

    public int getSiteId() {
        return SiteId;
    }

    public void setUrl(String Url) {
        this.Url = Url;
    }

    public String getUrl() {
        return Url;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getTitle() {
        return Title;
    }

    public void setPubTime(String PubTime) {
        this.PubTime = PubTime;
    }

    public String getPubTime() {
        return PubTime;
    }

    public void setSubscriber(String Subscriber) {
        this.Subscriber = Subscriber;
    }

    public String getSubscriber() {
        return Subscriber;
    }

    public void setAuthor(String Author) {
        this.Author = Author;
    }

    public String getAuthor() {
        return Author;
    }

    public void setIntroTitle(String IntroTitle) {
        this.IntroTitle = IntroTitle;
    }

    public String getIntroTitle() {
        return IntroTitle;
    }

    public void setSubTitle(String SubTitle) {
        this.SubTitle = SubTitle;
    }

    public String getSubTitle() {
        return SubTitle;
    }

    public void setSabstract(String Sabstract) {
        this.Sabstract = Sabstract;
    }

    public String getSabstract() {
        return Sabstract;
    }

    public void setAutoAbstract(String AutoAbstract) {
        this.AutoAbstract = AutoAbstract;
    }

    public String getAutoAbstract() {
        return AutoAbstract;
    }

    public void setKeyword(String Keyword) {
        this.Keyword = Keyword;
    }

    public String getKeyword() {
        return Keyword;
    }

    public void setCategory(String Category) {
        this.Category = Category;
    }

    public String getCategory() {
        return Category;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setLastModify(String LastModify) {
        this.LastModify = LastModify;
    }

    public String getLastModify() {
        return LastModify;
    }

    public void setSourceName(String SourceName) {
        this.SourceName = SourceName;
    }

    public String getSourceName() {
        return SourceName;
    }

    public void setSourceUrl(String SourceUrl) {
        this.SourceUrl = SourceUrl;
    }

    public String getSourceUrl() {
        return SourceUrl;
    }

    public void setSourceIcon(String SourceIcon) {
        this.SourceIcon = SourceIcon;
    }

    public String getSourceIcon() {
        return SourceIcon;
    }

    /**
     * Stores the caller's list object itself, so later changes to that list show through
     * getPicLinks; null is accepted.
     */
    public void setPicLinks(List<String> PicLinks) {
        this.PicLinks = PicLinks;
    }

    public List<String> getPicLinks() {
        return PicLinks;
    }

    public void setWordCount(int WordCount) {
        this.WordCount = WordCount;
    }

    public int getWordCount() {
        return WordCount;
    }

    public void setPicCount(int PicCount) {
        this.PicCount = PicCount;
    }

    public int getPicCount() {
        return PicCount;
    }

    public void setMultiattach(String Multiattach) {
        this.Multiattach = Multiattach;
    }

    public String getMultiattach() {
        return Multiattach;
    }

    /**
     * Replacing Content leaves WordCount, PicCount and ContentPics as they were; callers must
     * update those themselves if they should match.
     */
    public void setContent(String Content) {
        this.Content = Content;
    }

    public String getContent() {
        return Content;
    }

    public void setLiability(String Liability) {
        this.Liability = Liability;
    }

    public String getLiability() {
        return Liability;
    }

    public void setTags(String Tags) {
        this.Tags = Tags;
    }

    public String getTags() {
        return Tags;
    }

    /**
     * Like setPicLinks, keeps the given list by reference and accepts null.
     */
    public void setContentPics(List<String> ContentPics) {
        this.ContentPics = ContentPics;
    }

    public List<String> getContentPics() {
        return ContentPics;
    }

    /**
     * Each Ext setter overwrites only its own slot; the ten slots share no storage or ordering.
     */
    public void setExt1(String Ext1) {
        this.Ext1 = Ext1;
    }

    public String getExt1() {
        return Ext1;
    }

    public void setExt2(String Ext2) {
        this.Ext2 = Ext2;
    }

    public String getExt2() {
        return Ext2;
    }

    public void setExt3(String Ext3) {
        this.Ext3 = Ext3;
    }

    public String getExt3() {
        return Ext3;
    }

    public void setExt4(String Ext4) {
        this.Ext4 = Ext4;
    }

    public String getExt4() {
        return Ext4;
    }

    public void setExt5(String Ext5) {
        this.Ext5 = Ext5;
    }

    public String getExt5() {
        return Ext5;
    }

    public void setExt6(String Ext6) {
        this.Ext6 = Ext6;
    }

    public String getExt6() {
        return Ext6;
    }

    public void setExt7(String Ext7) {
        this.Ext7 = Ext7;
    }

    public String getExt7() {
        return Ext7;
    }

    public void setExt8(String Ext8) {
        this.Ext8 = Ext8;
    }

    public String getExt8() {
        return Ext8;
    }

    public void setExt9(String Ext9) {
        this.Ext9 = Ext9;
    }

    public String getExt9() {
        return Ext9;
    }

    public void setExt10(String Ext10) {
        this.Ext10 = Ext10;
    }

    public String getExt10() {
        return Ext10;
    }
}
