/*
 * Field-name keys for a comment. Each one matches the name of a CommentDO field, and CommentDO
 * implements this interface to use them unqualified.
 */
package com.dortafen.childay.biz;

public interface CommentConstant {

    String ID = "id";
    String CONTENT = "content";
    String FLOOR = "floor";
    String GMT_CREATE = "gmtCreate";
    String GMT_MODIFIED = "gmtModified";
    String AUTHOR_ID = "authorId";
    String AUTHOR_NICK = "authorNick";
    String AUTHOR_CLIENT = "authorClient";
    String ITEM_ID = "itemId";
    String DELETED = "deleted";
    String TYPE = "type";
    
}
