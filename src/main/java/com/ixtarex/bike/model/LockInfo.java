/*
 * Only stores the lock values, each one as a string including the lock type, with no checks on
 * format or presence.
 */
package com.ixtarex.bike.model;

/**
 * 扫码借车的应答：锁的 MAC、密码、密钥和类型。
 */
public class LockInfo {
    private String deviceId;
    private String boothKey;
    private String conKey;
    /**
     * Being a string, this value needs equals rather than == when it is compared.
     */
    private String lockType;

    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public String getBoothKey() { return boothKey; }
    public void setBoothKey(String boothKey) { this.boothKey = boothKey; }
    public String getConKey() { return conKey; }
    public void setConKey(String conKey) { this.conKey = conKey; }
    public String getLockType() { return lockType; }
    public void setLockType(String lockType) { this.lockType = lockType; }
}
