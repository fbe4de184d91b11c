/*
 * Serializable holder that links an account from another source (refer) to a site user id,
 * together with that source's user name and password.
 */
package com.dortafen.childay.biz;

import java.io.Serializable;

public class CooperationUserDO implements Serializable{

    /** serialVersionUID */
    private static final long serialVersionUID = -1651980657109459565L;

    /** 合作用户对应的本站用户ID*/
    private long baibutaoId;
    
    /** 合作用户名 */
    private String cooperUserName;
    
    /** 合作用户密码*/
    private String cooperPassWord;
    
    /** 来源 */
    private String refer;
    
    /**
     * The only constructor takes the source. baibutaoId stays 0, and the name and password stay
     * null until set.
     */
    public CooperationUserDO(String refer) {
        this.refer = refer;
    }
    
    public long getBaibutaoId() {
        return baibutaoId;
    }
    
    public String getCooperPassWord() {
        return cooperPassWord;
    }
    
    public String getCooperUserName() {
        return cooperUserName;
    }
    
    public String getRefer() {
        return refer;
    }
    
    public void setBaibutaoId(long baibutaoId) {
        this.baibutaoId = baibutaoId;
    }
    
    public void setCooperPassWord(String cooperPassWord) {
        this.cooperPassWord = cooperPassWord;
    }
    
    public void setCooperUserName(String cooperUserName) {
        this.cooperUserName = cooperUserName;
    }
    
    public void setRefer(String refer) {
        this.refer = refer;
    }
}
