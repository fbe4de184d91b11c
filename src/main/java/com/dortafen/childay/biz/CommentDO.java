/*
 * Serializable data holder for one comment on an item, with a getter and a setter for each field.
 * It inherits the CommentConstant keys as constants. The deleted flag is stored as an int and read
 * as a boolean through isDeleted.
 */
package com.dortafen.childay.biz;

import java.io.Serializable;
import java.util.Date;

public class CommentDO implements Serializable, CommentConstant{

    /** serialVersionUID */
    private static final long serialVersionUID = 8585077786154057499L;

    /** 评论id */
    private long id;

    /** 评论内容 */
    private String content;

    /** 评论楼层 */
    private int floor;

    /**
     * Creation time, which stays null until set, like gmtModified.
     */
    private Date gmtCreate;

    private Date gmtModified;

    /** 评论者id */
    private long authorId;

    /** 评论者昵称 */
    private String authorNick;

    /** 评论者客户端信息 */
    private String authorClient;

    /** 物品id */
    private long itemId;

    /** 是否已经被删除，1表示已删除 */
    private int deleted;

    /** 评论提交客户端类型 */
    private int type;

    public String getAuthorClient() {
        return authorClient;
    }

    public long getAuthorId() {
        return authorId;
    }

    public String getAuthorNick() {
        return authorNick;
    }

    public String getContent() {
        return content;
    }

    public int getDeleted() {
        return deleted;
    }

    public int getFloor() {
        return floor;
    }

    public Date getGmtCreate() {
        return gmtCreate;
    }

    public Date getGmtModified() {
        return gmtModified;
    }

    public long getId() {
        return id;
    }

    public long getItemId() {
        return itemId;
    }

    public int getType() {
        return type;
    }

    /**
     * Only the value 1 counts as deleted, so 0, 2 or -1 all give false. getDeleted still returns
     * the raw value.
     */
    public boolean isDeleted() {
        return this.deleted == 1;
    }
    
    public void setAuthorClient(String authorClient) {
        this.authorClient = authorClient;
    }

    public void setAuthorId(long authorId) {
        this.authorId = authorId;
    }

    public void setAuthorNick(String authorNick) {
        this.authorNick = authorNick;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setGmtModified(Date gmtModified) {
        this.gmtModified = gmtModified;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public void setType(int type) {
        this.type = type;
    }

}
