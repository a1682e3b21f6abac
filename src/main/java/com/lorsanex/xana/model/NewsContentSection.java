/*
 * Serializable holder for one news item's content-page data: text fields, numeric flags, image and
 * other URL lists, and ten extra string slots. Every accessor is a plain get or set except
 * getDocID, which merges the two id fields. Because the class is Serializable, the List fields
 * must hold serializable list implementations when the object is written out.
 */
package com.lorsanex.xana.model;

import java.io.Serializable;
import java.util.List;

/**
 * Description:新闻数据 内容页面获取数据
 */
public class NewsContentSection implements Serializable {
    /**
     * DocID and DocId are separate fields. getDocID prefers the first and falls back to the
     * second, while getDocId returns only the second.
     */
    private String DocID;
    private String DocId;
    private String Title;
    /**
     * NodeId, IsLink, IsMoreImg and Attr are ints and read 0 until set.
     */
    private int NodeId;
    private String PubTime;
    private String LinkUrl;
    private String Abstract;
    private String keyword;
    private String Editor;
    private String Author;
    private int IsLink;
    private String SourceName;
    /**
     * PicLinks is a single string, separate from the image lists below; nothing here splits it or
     * keeps it in step with them.
     */
    private String PicLinks;
    private int IsMoreImg;
    /**
     * imgarray, tarray, uarray and allPics are kept as given, and the getters return the same list
     * objects, so changes made through them reach this item.
     */
    private List<String> imgarray;
    private String SubTitle;
    private int Attr;
    private String m4v;
    private List<String> tarray;
    private List<String> uarray;//图片的url数组【如果没有就是空】
    private List<String> allPics;
    private String IntroTitle;
    
    //特殊值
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

    /**
     * Setting DocID to null or an empty string makes getDocID defer to DocId again.
     */
    public void setDocID(String DocID) {
        this.DocID = DocID;
    }

    /**
     * Falls back to DocId when DocID is null or empty. For example, DocID null with DocId "42"
     * returns "42". If both are unset, the result is null.
     */
    public String getDocID() {
        return (DocID==null||DocID.equals(""))?DocId:DocID;
    }

    public void setDocId(String DocId) {
        this.DocId = DocId;
    }

    public String getDocId() {
        return this.DocId;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getTitle() {
        return this.Title;
    }

    public void setNodeId(int NodeId) {
        this.NodeId = NodeId;
    }

    public int getNodeId() {
        return this.NodeId;
    }

    public void setPubTime(String PubTime) {
        this.PubTime = PubTime;
    }

    public String getPubTime() {
        return this.PubTime;
    }

    public void setLinkUrl(String LinkUrl) {
        this.LinkUrl = LinkUrl;
    }

    public String getLinkUrl() {
        return this.LinkUrl;
    }

    public void setAbstract(String Abstract) {
        this.Abstract = Abstract;
    }

    public String getAbstract() {
        return this.Abstract;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return this.keyword;
    }

    public void setEditor(String Editor) {
        this.Editor = Editor;
    }

    public String getEditor() {
        return this.Editor;
    }

    public void setAuthor(String Author) {
        this.Author = Author;
    }

    public String getAuthor() {
        return this.Author;
    }

    public void setIsLink(int IsLink) {
        this.IsLink = IsLink;
    }

    public int getIsLink() {
        return this.IsLink;
    }

    public void setSourceName(String SourceName) {
        this.SourceName = SourceName;
    }

    public String getSourceName() {
        return this.SourceName;
    }

    public void setPicLinks(String PicLinks) {
        this.PicLinks = PicLinks;
    }

    public String getPicLinks() {
        return this.PicLinks;
    }

    public void setIsMoreImg(int IsMoreImg) {
        this.IsMoreImg = IsMoreImg;
    }

    public int getIsMoreImg() {
        return this.IsMoreImg;
    }

    public void setImgarray(List<String> imgarray) {
        this.imgarray = imgarray;
    }

    public List<String> getImgarray() {
        return this.imgarray;
    }

    public void setSubTitle(String SubTitle){
    	this.SubTitle = SubTitle;
    }
    
    public String getSubTitle(){
    	return this.SubTitle;
    }
    
    public void setAttr(int Attr){
    	this.Attr = Attr;
    }
    
    public int getAttr(){
    	return this.Attr;
    }
    
    public void setM4v(String m4v){
    	this.m4v = m4v;
    }
    
    public String getM4v(){
    	return this.m4v;
    }
    
    public void setTarray(List<String> tarray){
    	this.tarray = tarray;
    }
    
    public List<String> getTarray(){
    	return this.tarray;
    }
    
    /**
     * The list is stored exactly as passed, so a caller can leave null here instead of an empty
     * list.
     */
    public void setUarray(List<String> uarray){
    	this.uarray =uarray;
    }
    
    public List<String> getUarray(){
    	return this.uarray;
    }
    
    public void setAllPics(List<String> allPics){
    	this.allPics = allPics;
    }
    
    public List<String> getAllPics(){
    	return this.allPics;
    }

    public void setIntroTitle(String IntroTitle){
        this.IntroTitle = IntroTitle;
    }

    public String getIntroTitle(){
        return this.IntroTitle;
    }

    /**
     * Ext1 to Ext10 are plain string slots with simple accessors, and nothing here gives them
     * meaning.
     */
    public void setExt1(String Ext1){
        this.Ext1 = Ext1;
    }

    public String getExt1(){
        return this.Ext1;
    }

    public void setExt2(String Ext2){
        this.Ext2 = Ext2;
    }

    public String getExt2(){
        return this.Ext2;
    }

    public void setExt3(String Ext3){
        this.Ext3 = Ext3;
    }

    public String getExt3(){
        return this.Ext3;
    }

    public void setExt4(String Ext4){
        this.Ext4 = Ext4;
    }

    public String getExt4(){
        return this.Ext4;
    }

    public void setExt5(String Ext5){
        this.Ext5 = Ext5;
    }

    public String getExt5(){
        return this.Ext5;
    }

    public void setExt6(String Ext6){
        this.Ext6 = Ext6;
    }

    public String getExt6(){
        return this.Ext6;
    }

    public void setExt7(String Ext7){
        this.Ext7 = Ext7;
    }

    public String getExt7(){
        return this.Ext7;
    }

    public void setExt8(String Ext8){
        this.Ext8 = Ext8;
    }

    public String getExt8(){
        return this.Ext8;
    }

    public void setExt9(String Ext9){
        this.Ext9 = Ext9;
    }

    public String getExt9(){
        return this.Ext9;
    }

    public void setExt10(String Ext10){
        this.Ext10 = Ext10;
    }

    public String getExt10(){
        return this.Ext10;
    }
}
