/*
 * Holds a member's profile and session data: ids for several accounts, an access token, contact
 * and profile strings, level, experience and score numbers, and an int flag, each behind a plain
 * getter and setter with no validation.
 */
package com.galroria.app.entity;

/**
 * 当前登陆用户的信息
 * 
 */
public class VipInfo {

    private String vipId;
    /**
     * Held in memory alongside the profile; VipInfoCache reads its token from the stored JSON
     * string under "AccessToken", not from this object.
     */
    private String accessToken;
    private String vipCode;
    private String wxUnionId;
    private String wechatId;
    private String appOpenId;
    private String mobile;
    private String nickName;
    private String avatarUrl;
    /**
     * Birthday and constellation are free-form strings; nothing here derives one from the other or
     * checks their format.
     */
    private String birthday;
    private String constellation;
    /**
     * Level id, experience and score are ints that default to 0 when not set, with no range checks
     * and no link to vipLevelTitle.
     */
    private int vipLevelId;
    private String vipLevelTitle;
    private int vipExperience;
    private int vipScore;
    /**
     * Int flag stored exactly as given; the class does not restrict it to any set of values.
     */
    private int isRz;


    public String getVipId() {
        return vipId;
    }

    public void setVipId(String vipId) {
        this.vipId = vipId;
    }

    public String getVipCode() {
        return vipCode;
    }

    public void setVipCode(String vipCode) {
        this.vipCode = vipCode;
    }

    public String getWxUnionId() {
        return wxUnionId;
    }

    public void setWxUnionId(String wxUnionId) {
        this.wxUnionId = wxUnionId;
    }

    public String getWechatId() {
        return wechatId;
    }

    public void setWechatId(String wechatId) {
        this.wechatId = wechatId;
    }

    public String getAppOpenId() {
        return appOpenId;
    }

    public void setAppOpenId(String appOpenId) {
        this.appOpenId = appOpenId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getVipScore() {
        return vipScore;
    }

    public void setVipScore(int vipScore) {
        this.vipScore = vipScore;
    }

    public int getIsRz() {
        return isRz;
    }

    public void setIsRz(int isRz) {
        this.isRz = isRz;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public int getVipLevelId() {
        return vipLevelId;
    }

    public void setVipLevelId(int vipLevelId) {
        this.vipLevelId = vipLevelId;
    }

    public String getVipLevelTitle() {
        return vipLevelTitle;
    }

    public void setVipLevelTitle(String vipLevelTitle) {
        this.vipLevelTitle = vipLevelTitle;
    }

    public int getVipExperience() {
        return vipExperience;
    }

    public void setVipExperience(int vipExperience) {
        this.vipExperience = vipExperience;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
