/*
 * Holds the values of one MSG_RECORD_ENTITY row with plain getters and setters and no logic. The
 * fields match MessageEntity's except that there is no read flag. MsgRecordEntityDao copies them
 * to and from the table's nine columns.
 */
package com.selridor.silk.provider.database.entity;

import java.io.Serializable;

/**
 * 消息记录
 */
public class MsgRecordEntity implements Serializable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 100L;

    /**
     * Null until the row is inserted, after which the DAO writes the new row id back here.
     */
    private Long AUTO_ID;
    /**
     * The table makes this column UNIQUE. Two records left at the default 0 collide, so the second
     * insert fails.
     */
    private long id;
    private long fromId;
    private long toId;
    private String content;
    private int type;
    private long createTime;
    /**
     * Not unique in this table, unlike in MESSAGE_ENTITY. The column is indexed and may be null.
     */
    private String talkId;
    private long ownerId;

    public MsgRecordEntity() {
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

    public long getFromId() {
        return this.fromId;
    }

    public void setFromId(long fromId) {
        this.fromId = fromId;
    }

    public long getToId() {
        return this.toId;
    }

    public void setToId(long toId) {
        this.toId = toId;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getTalkId() {
        return this.talkId;
    }

    public void setTalkId(String talkId) {
        this.talkId = talkId;
    }

    public long getOwnerId() {
        return this.ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

}
