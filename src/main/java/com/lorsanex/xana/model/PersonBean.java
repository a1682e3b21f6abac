/*
 * Holds one person's name, description, phone, job and an int for the identification photo, with a
 * public no-argument constructor and plain getters and setters.
 */
package com.lorsanex.xana.model;

public class PersonBean {
    private String leaderName;
    private String leaderDescription;
    /**
     * Unlike the other fields this is an int, so it reads 0 until set; the class does not say what
     * the number refers to.
     */
    private int identificationPhoto;
    private String leaderPhone;
    private String leaderJob;

    public PersonBean() {
    }

    public String getLeaderName() {
        return leaderName;
    }

    public void setLeaderName(String leaderName) {
        this.leaderName = leaderName;
    }

    public String getLeaderDescription() {
        return leaderDescription;
    }

    public void setLeaderDescription(String leaderDescription) {
        this.leaderDescription = leaderDescription;
    }

    public int getIdentificationPhoto() {
        return identificationPhoto;
    }

    public void setIdentificationPhoto(int identificationPhoto) {
        this.identificationPhoto = identificationPhoto;
    }

    public String getLeaderPhone() {
        return leaderPhone;
    }

    public void setLeaderPhone(String leaderPhone) {
        this.leaderPhone = leaderPhone;
    }

    public String getLeaderJob() {
        return leaderJob;
    }

    public void setLeaderJob(String leaderJob) {
        this.leaderJob = leaderJob;
    }
}
