/*
 * A serializable holder for a user's nick, session id, refer value and numeric user id, with plain
 * getters and setters and no checks. Until set, userId is 0 and the other fields are null.
 */
package com.dortafen.childay.biz;

import com.dortafen.childay.biz.enums.ReferEnum;

import java.io.Serializable;

public class UserDO implements Serializable {

  /**
   * A fixed value lets serialized instances stay readable across edits to the class.
   */
  private static final long serialVersionUID = -7619767075944183877L;

  private String nick;

  private String sessionId;

  private ReferEnum refer;

  private long userId;

  public String getNick() {
    return nick;
  }

  public ReferEnum getRefer() {
    return refer;
  }

  public String getSessionId() {
    return sessionId;
  }

  public long getUserId() {
    return userId;
  }

  public void setNick(String nick) {
    this.nick = nick;
  }

  public void setRefer(ReferEnum refer) {
    this.refer = refer;
  }

  public void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }

  public void setUserId(long userId) {
    this.userId = userId;
  }

}
