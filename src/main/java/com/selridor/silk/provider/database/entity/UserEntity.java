/*
 * A plain serializable bean for one user row, holding a database key AUTO_ID, the user's id,
 * profile fields and two timestamps, each with a getter and setter.
 */
package com.selridor.silk.provider.database.entity;

import java.io.Serializable;

/**
 * Entity mapped to table "USER_ENTITY".
 */
public class UserEntity implements Serializable {

    /**
     * A fixed serialVersionUID keeps previously serialized instances readable as long as the
     * fields stay compatible; changing the value makes them unreadable.
     */
    private static final long serialVersionUID = 100L;

    /**
     * Boxed, so it can be null, unlike the primitive id, which defaults to 0.
     */
    private Long AUTO_ID;
    private long id;
    private String name;
    private int sex;
    private String avatar;
    private String sign;
    private long createTime;
    private long updateTime;
    private int status;
    private int device;

    /**
     * A new instance has every number at 0 and every string null until set.
     */
    public UserEntity() {
    }

    public Long getAUTO_ID() {
        return this.AUTO_ID;
    }

    public void setAUTO_ID(Long AUTO_ID) {
        this.AUTO_ID = AUTO_ID;
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSex() {
        return this.sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSign() {
        return this.sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDevice() {
        return this.device;
    }

    public void setDevice(int device) {
        this.device = device;
    }

}
