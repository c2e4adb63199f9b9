/*
 * Carries only a phone number string, null until a setter fills it.
 */
package com.ixtarex.bike.model;

/**
 * 新接口的用户信息（DBManager 保存）。
 */
public class UserInfo {
    private String phoneNum;

    public String getPhoneNum() { return phoneNum; }
    public void setPhoneNum(String phoneNum) { this.phoneNum = phoneNum; }
}
