/*
 * Holds one member's list row as plain values: a screen creates it, fills each field through its
 * setter and reads the values back through the getters. No check, conversion or default is applied
 * beyond Java's null. Every field but action is a String, so numbers such as age or a view count
 * stay text, and any parsing is left to the reader. The class does no I/O and keeps no link to
 * other objects; action is its only field holding a mutable object.
 */
package app.model;

import org.json.JSONObject;

/**
 * One member row of a list, as the screens read it from the server's JSON.
 */
public class MemberProfile {

    /**
     * Each value is kept exactly as set, and empty strings stay empty rather than becoming null. A
     * field that was never set reads as null. AppHelper.loadProfilePhoto and buildProfileDetail
     * call methods on their string arguments, so passing them an unset field throws
     * NullPointerException.
     */
    private String id, userId, matriId, age, height, casteName, religionName, cityName, stateName,
            countryName, mtongueName, profileBy, photo1, photo1Approve, photoProtect,
            photoViewStatus, photoPassword, photoViewCount, fstatus, idProofApprove,
            profile, username, designationName, educationName;
    /**
     * Stored by reference, so the object getAction returns is the same instance that was set. A
     * change made through it is therefore seen by every holder of this profile.
     */
    private JSONObject action;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMatriId() {
        return matriId;
    }

    public void setMatriId(String matriId) {
        this.matriId = matriId;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getCasteName() {
        return casteName;
    }

    public void setCasteName(String casteName) {
        this.casteName = casteName;
    }

    public String getReligionName() {
        return religionName;
    }

    public void setReligionName(String religionName) {
        this.religionName = religionName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getMtongueName() {
        return mtongueName;
    }

    public void setMtongueName(String mtongueName) {
        this.mtongueName = mtongueName;
    }

    public String getProfileBy() {
        return profileBy;
    }

    public void setProfileBy(String profileBy) {
        this.profileBy = profileBy;
    }

    public String getPhoto1() {
        return photo1;
    }

    public void setPhoto1(String photo1) {
        this.photo1 = photo1;
    }

    public String getPhoto1Approve() {
        return photo1Approve;
    }

    public void setPhoto1Approve(String photo1Approve) {
        this.photo1Approve = photo1Approve;
    }

    public String getPhotoProtect() {
        return photoProtect;
    }

    public void setPhotoProtect(String photoProtect) {
        this.photoProtect = photoProtect;
    }

    public String getPhotoViewStatus() {
        return photoViewStatus;
    }

    public void setPhotoViewStatus(String photoViewStatus) {
        this.photoViewStatus = photoViewStatus;
    }

    public String getPhotoPassword() {
        return photoPassword;
    }

    public void setPhotoPassword(String photoPassword) {
        this.photoPassword = photoPassword;
    }

    public String getPhotoViewCount() {
        return photoViewCount;
    }

    public void setPhotoViewCount(String photoViewCount) {
        this.photoViewCount = photoViewCount;
    }

    public String getFstatus() {
        return fstatus;
    }

    public void setFstatus(String fstatus) {
        this.fstatus = fstatus;
    }

    public String getIdProofApprove() {
        return idProofApprove;
    }

    public void setIdProofApprove(String idProofApprove) {
        this.idProofApprove = idProofApprove;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public JSONObject getAction() {
        return action;
    }

    /**
     * Replaces the reference; after a null is set, getAction returns null, so callers must check
     * for null before reading keys.
     */
    public void setAction(JSONObject action) {
        this.action = action;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setDesignationName(String designationName) {
        this.designationName = designationName;
    }

    public void setEducationName(String educationName) {
        this.educationName = educationName;
    }
}
