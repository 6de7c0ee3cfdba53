/*
 * Holds the values of one MESSAGE_ENTITY row with plain getters and setters and no logic of its
 * own. MessageEntityDao copies each field to and from its column. It is Serializable so instances
 * can be passed outside the database.
 */
package com.selridor.silk.provider.database.entity;

import java.io.Serializable;

/**
 * Entity mapped to table "MESSAGE_ENTITY".
 */
public class MessageEntity implements Serializable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 100L;

    /**
     * Database key, separate from id. It stays null until the row is inserted, and the DAO then
     * writes the new row id back into it.
     */
    private Long AUTO_ID;
    private long id;
    private long fromId;
    private long toId;
    /**
     * content and talkId are the only nullable values apart from the key. A null here is stored as
     * SQL NULL.
     */
    private String content;
    private int type;
    private long createTime;
    /**
     * The table declares this column UNIQUE, so a second row with the same non-null talkId fails
     * on insert.
     */
    private String talkId;
    private long ownerId;
    /**
     * New instances count as read unless set otherwise. The DAO stores the flag as 1 or 0.
     */
    private boolean hasRead = true;

    public MessageEntity() {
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

    public boolean getHasRead() {
        return this.hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }

}
