/*
 * Process-wide holder of the signed-in user's state. It has one eagerly created static instance,
 * reached through getInstance, with plain getters and setters for the token, names, join date and
 * a claim map. Nothing is synchronized, and every field starts null except the token, which starts
 * as an empty Token.
 */
package com.example.wholeprocess.Login;

import java.util.Map;

/**
 * 当前登录用户（LoginActivity登录后填写，各页面读取）
 */
public class UserRepository {
    private static final UserRepository userRepository = new UserRepository();

    private UserMessageModel.Token token = new UserMessageModel.Token();
    private String userName;
    private String nickName;
    private String joinDate;
    private Map<String, String> claimMap;

    public static UserRepository getInstance() {
        return userRepository;
    }

    public UserMessageModel.Token getToken() {
        return token;
    }

    public void setToken(UserMessageModel.Token token) {
        this.token = token;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setJoinDate(String joinDate) {
        this.joinDate = joinDate;
    }

    public Map<String, String> getClaimMap() {
        return claimMap;
    }

    public void setClaimMap(Map<String, String> claimMap) {
        this.claimMap = claimMap;
    }

    /**
     * 当前用户是否拥有该权限
     */
    public boolean getClaim(String claimType) {
        // Only key presence counts and the mapped value is ignored; before a map is set, every
        // claim check returns false.
        return claimMap != null && claimMap.containsKey(claimType);
    }
}
