/*
 * A Serializable user profile whose fields carry the project's json annotations, holding contact
 * handles, counts, level, location, address, avatar and registration date. It implements
 * KeyValue<Long>, so getKey exposes the numeric id. Two pairs of fields overlap: credit is text
 * while userCredit is a raw double, and header is a typed ImageDownloadAttach while userHeader is
 * a raw JsonNode. Each side has its own accessors, and nothing here copies one into the other.
 * getIntegrity turns twelve of the fields into a completeness percentage.
 */
package com.fenvivex.datamodel;

import com.fenvivex.collection.KeyValue;
import com.fenvivex.datetime.DateFormatPattern;
import com.fenvivex.json.JsonNode;
import com.fenvivex.json.annotation.Formatted;
import com.fenvivex.json.annotation.NotSerialized;
import com.fenvivex.json.annotation.Named;
import com.fenvivex.json.annotation.Wrapper;
import com.fenvivex.network.enumtype.UserGender;
import com.fenvivex.util.TextUtils2;

import java.io.Serializable;

/**
 * 用户model
 */
public class User implements KeyValue<Long>, Serializable {
    @Named(name = "userId")
    private long id;
    @Named(name = "userQQ")
    private String qq;
    @Named(name = "userWeibo")
    private String weibo;
    @Named(name = "userTelephone")
    private String telephone;
    @Named(name = "userFollowCount")
    private int followCount;
    @Named(name = "userCredit")
    @Formatted(mode = Formatted.Mode.PERCENTAGE, precision = 2)
    @NotSerialized
    private String credit;
    @Named(name = "userLevel")
    private int level;
    @Named(name = "userFansCount")
    private int fansCount;
    @Named(name = "userLocation")
    private Location location;
    @Named(name = "userAddress")
    private Address address;
    /**
     * A raw numeric credit with no annotation, set independently of credit; setCredit and
     * setUserCredit never touch each other.
     */
    private double userCredit;

    //用户头像
    @NotSerialized
    @Named(name = "userHeader")
    private ImageDownloadAttach header;

    //用户头像
    private JsonNode userHeader;

    /**
     * The raw JSON for the avatar, unrelated to the typed header returned by getHeader.
     */
    public JsonNode getUserHeader() {
        return userHeader;
    }

    public void setUserHeader(JsonNode userHeader) {
        this.userHeader = userHeader;
    }

    public double getUserCredit() {
        return userCredit;
    }

    public void setUserCredit(double userCredit) {
        this.userCredit = userCredit;
    }

    //邮箱
    @Named(name = "userMail")
    private String mail;
    //性别
    @Named(name = "userGender")
    private UserGender gender;
    //昵称
    @Named(name = "userNickName")
    private String nickName;
    //简介
    @Named(name = "userIntroduction")
    private String introduction;
    //手机号
    @Named(name = "userPhone")
    private String phone;
    //微信
    @Named(name = "userWechat")
    private String wechat;
    //注册日期
    @NotSerialized
    @Named(name = "userRegTime")
    @Wrapper(target = DateFormatPattern.YEAR4_CN_MONTH2_CN_DAY2_CN)
    private String regTime;

    /**
     * Leaves id at 0 and every reference null, so getIntegrity on a fresh User returns 0.
     */
    public User() {
    }

    /**
     * With a non-blank phone and nothing else set, getIntegrity gives 1 / 12 * 100 = 8.33,
     * truncated to 8.
     */
    public User(String phone) {
        this.phone = phone;
    }

    /**
     * Autoboxes the primitive id, so an unset id gives Long 0 rather than null.
     */
    @Override
    public Long getKey() {
        return this.id;
    }

    public long getId() {
        return id;
    }

    public String getRegTime() {
        return regTime;
    }

    public String getNickName() {
        return nickName;
    }

    public UserGender getGender() {
        return gender;
    }

    public String getPhone() {
        return phone;
    }

    public ImageDownloadAttach getHeader() {
        return header;
    }

    public String getMail() {
        return mail;
    }

    public int getLevel() {
        return level;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getCredit() {
        return credit;
    }

    public int getFansCount() {
        return fansCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getWechat() {
        return wechat;
    }

    public String getWeibo() {
        return weibo;
    }

    public String getQq() {
        return qq;
    }

    public Location getLocation() {
        return location;
    }

    public Address getAddress() {
        return address;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setRegTime(String regTime) {
        this.regTime = regTime;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setGender(UserGender gender) {
        this.gender = gender;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setHeader(ImageDownloadAttach header) {
        this.header = header;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public void setWeibo(String weibo) {
        this.weibo = weibo;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    /**
     * Counts twelve filled fields: four objects that must be non-null (gender must also not be
     * UNKNOW) and eight strings that must be non-blank per TextUtils2.isBlank. Id, level, both
     * counts, credit and regTime do not count. Example: 5 filled gives 5 / 12 * 100 = 41.67, cast
     * to 41, and all 12 give exactly 100.
     */
    public int getIntegrity() {
        int p = 0;
        if (address != null) {
            p++;
        }
        // A gender of UNKNOW counts as unset, the same as null.
        if (gender != null && !gender.equals(UserGender.UNKNOW)) {
            p++;
        }
        if (header != null) {
            p++;
        }
        if (location != null) {
            p++;
        }
        if (!TextUtils2.isBlank(introduction)) {
            p++;
        }
        if (!TextUtils2.isBlank(mail)) {
            p++;
        }
        if (!TextUtils2.isBlank(nickName)) {
            p++;
        }
        if (!TextUtils2.isBlank(phone)) {
            p++;
        }
        if (!TextUtils2.isBlank(qq)) {
            p++;
        }
        if (!TextUtils2.isBlank(telephone)) {
            p++;
        }
        if (!TextUtils2.isBlank(wechat)) {
            p++;
        }
        if (!TextUtils2.isBlank(weibo)) {
            p++;
        }
        // Dividing as double matters: integer p / 12 would be 0 for any p below 12. The int cast
        // truncates rather than rounds.
        return (int) ((double) p / 12 * 100.0);
    }
}
