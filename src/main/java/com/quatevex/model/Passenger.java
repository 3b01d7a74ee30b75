/*
 * Serializable holder for one passenger's id, name, card number, parent name, sex, photo reference
 * and address, set and read through plain accessors. It defines no equals or hashCode, so
 * instances are equal only when they are the same object.
 */
package com.quatevex.model;

import java.io.Serializable;

public class Passenger implements Serializable {

    /**
     * Every String field starts null until its setter runs.
     */
    private String passengerId;
    private String name;
    private String cardNo;
    private String parentName;
    /**
     * Stored as a plain int, and no set of allowed values is checked here.
     */
    private int sex;
    private String photo;
    private String address;

    public String getPassengerId() {
        return passengerId;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setPassengerId(String passengerId) {
        this.passengerId = passengerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public int getSex() {
        return sex;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPhoto() {
        return photo;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

}
