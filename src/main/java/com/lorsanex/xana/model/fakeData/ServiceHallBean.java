/*
 * Mutable holder for one service hall tile: a document ID, a display title and an image resource
 * ID. The constructor takes them as docID, title, image, which differs from the field order, so
 * check argument order at call sites.
 */
package com.lorsanex.xana.model.fakeData;

public class ServiceHallBean {

    private String Title;
    private int image;
    private int docID;

    public ServiceHallBean(int docID, String title, int image) {
        this.docID = docID;
        this.image = image;
        Title = title;
    }

    public int getDocID() {
        return docID;
    }

    public int getImage() {
        return image;
    }

    public String getTitle() {
        return Title;
    }

    public void setDocID(int docID) {
        this.docID = docID;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public void setTitle(String title) {
        Title = title;
    }
}
