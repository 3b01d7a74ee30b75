/*
 * Holds one sign-in event: a card number and sign time, image and picture-path references, two int
 * upload markers, the matching FamilyDetails, and the bus, school and trip the event belongs to.
 * Every String field starts as "" and every number as 0, so only familyDetails is null on a new
 * record. Two records are equal when cardno and signtime match, whatever the other fields hold.
 * clone gives a copy whose FamilyDetails is separate too.
 */
package com.quatevex.model;

import java.io.Serializable;

/**
 * 签到记录实体类
 * 
 */
public class SignRecord implements Serializable, Cloneable {

    /**
     * These defaults keep string fields non-null unless a setter is given null.
     */
    private String familyid = "";
    private long signtime = 0L;
    private String image = "";
    private String type = "";
    private String cardno = "";
    private String picpath = "";
    private int uploadpic = 0;
    private int uploadrecord = 0;

    private FamilyDetails familyDetails;

    private boolean createRecord = false;

    /**
     * 所在班车编号
     */
    private int busid = 0;
    /**
     * 车台号
     */
    private String busno = "";
    /**
     * 学校 编号
     */
    private String schoolid = "";

    /**
     * tripid is a String kept apart from the int serverTripid. Both getTripid/setTripid and the
     * deprecated getTripidOld/setTripidOld read and write it, so either pair changes the same
     * value.
     */
    private String tripid = "";
    
    /**
     * 服务器线路id
     */
    private int serverTripid = 0;
    
    /**
     * 开始时间
     */
    private String tripBeginTime = "";
    private String tripEndTime = "";

    /**
     * 是否已通知结束
     */
    private int notifyEnd = 0;

    public String getFamilyid() {
        return familyid;
    }

    public void setUploadpic(int uploadpic) {
        this.uploadpic = uploadpic;
    }

    public void setSigntime(long signtime) {
        this.signtime = signtime;
    }

    public void setFamilyDetails(FamilyDetails familyDetails) {
        this.familyDetails = familyDetails;
    }

    public void setFamilyid(String familyid) {
        this.familyid = familyid;
    }

    public long getSigntime() {
        return signtime;
    }

    public void setUploadrecord(int uploadrecord) {
        this.uploadrecord = uploadrecord;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    public void setBusid(int busid) {
        this.busid = busid;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * super.clone copies each field as is, then familyDetails is replaced by its own clone so
     * edits to the copy's family details leave the source untouched. familyDetails must be set
     * first: when it is null, getFamilyDetails().clone() throws NullPointerException.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        SignRecord sr = (SignRecord) super.clone();
        sr.setFamilyDetails((FamilyDetails) sr.getFamilyDetails().clone());
        return sr;
    }

    public String getType() {
        return type;
    }

    public void setServerTripid(int serverTripid) {
        this.serverTripid = serverTripid;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public String getCardno() {
        return cardno;
    }

    public void setNotifyEnd(int notifyEnd) {
        this.notifyEnd = notifyEnd;
    }

    public void setPicpath(String picpath) {
        this.picpath = picpath;
    }

    /**
     * Only cardno and signtime decide equality. For example, two records with the same cardno and
     * signtime 1000 in both are equal even if busno or familyid differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // getClass keeps subclasses from matching a plain SignRecord.
        if (getClass() != obj.getClass())
            return false;
        SignRecord other = (SignRecord) obj;
        if (cardno == null) {
            if (other.cardno != null)
                return false;
        } else if (!cardno.equals(other.cardno))
            return false;
        if (signtime != other.signtime) {
            return false;
        }
        return true;
    }

    public String getPicpath() {
        return picpath;
    }

    public void setBusno(String busno) {
        this.busno = busno;
    }

    public int getUploadpic() {
        return uploadpic;
    }

    public void setSchoolid(String schoolid) {
        this.schoolid = schoolid;
    }

    public int getUploadrecord() {
        return uploadrecord;
    }

    @Deprecated
    public void setTripidOld(String tripid) {
        this.tripid = tripid;
    }

    /**
     * Uses the same two fields as equals, so equal records always share a hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((cardno == null) ? 0 : cardno.hashCode());
        // Folds the 64-bit signtime into 32 bits by XOR with its high half, as Long.hashCode does.
        // For example, cardno null and signtime 5 give 31*(31*1+0)+5 = 966.
        result = prime * result + (int) (signtime ^ (signtime >>> 32));
        return result;
    }

    public FamilyDetails getFamilyDetails() {
        return familyDetails;
    }

    public void setTripid(String tripid) {
        this.tripid = tripid;
    }

    public int getBusid() {
        return busid;
    }

    public void setTripBeginTime(String tripBeginTime) {
        this.tripBeginTime = tripBeginTime;
    }

    public void setTripEndTime(String tripEndTime) {
        this.tripEndTime = tripEndTime;
    }

    public String getBusno() {
        return busno;
    }

    public String getSchoolid() {
        return schoolid;
    }

    @Deprecated
    public String getTripidOld() {
        return tripid;
    }

    public String getTripid() {
        return tripid;
    }
    
    public int getServerTripid() {
        return serverTripid;
    }

    public String getTripBeginTime() {
        return tripBeginTime;
    }

    public String getTripEndTime() {
        return tripEndTime;
    }

    public int getNotifyEnd() {
        return notifyEnd;
    }

    /**
     * Prints every field, with familyDetails shown through its own toString, or null when unset.
     */
    @Override
    public String toString() {
        return "SignRecord [familyid=" + familyid + ", signtime=" + signtime
                + ", image=" + image + ", type=" + type + ", cardno=" + cardno
                + ", picpath=" + picpath + ", uploadpic=" + uploadpic
                + ", uploadrecord=" + uploadrecord + ", familyDetails="
                + familyDetails + ", createRecord=" + createRecord + ", busid="
                + busid + ", busno=" + busno + ", schoolid=" + schoolid
                + ", tripid=" + tripid + ", serverTripid="+serverTripid + ", tripBeginTime=" + tripBeginTime + ", tripEndTime="
                + tripEndTime + ", notifyEnd=" + notifyEnd + "]";
    }

}
