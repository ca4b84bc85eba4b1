/*
 * Holds a user's details through plain getters and setters with no validation. Int fields default
 * to 0 and reference fields to null until set. Gender and successTotal are typed Object, so a
 * reader has to check and cast them before use.
 */
package com.obrodex.fuhaozhuawawaji.play.bean;

public class UserInfoBean {
  private String appVersion;
  private int balance;
  private String deviceNo;
  /**
   * Typed Object rather than a specific type, so any value can be stored here.
   */
  private Object gender;
  private String headImage;
  private String msg;
  private int msgtime;
  private int sendamount;
  /**
   * Object-typed like gender. A caller must check and cast it before use, and it may be null.
   */
  private Object successTotal;
  private int total;
  private int userId;
  private String userName;
  public String getAppVersion() {
    return appVersion;
  }

  public int getBalance() {
    return balance;
  }

  public String getDeviceNo() {
    return deviceNo;
  }

  public Object getGender() {
    return gender;
  }

  public String getHeadImage() {
    return headImage;
  }

  public String getMsg() {
    return msg;
  }

  public int getMsgtime() {
    return msgtime;
  }

  public int getSendamount() {
    return sendamount;
  }

  public Object getSuccessTotal() {
    return successTotal;
  }

  public int getTotal() {
    return total;
  }

  public int getUserId() {
    return userId;
  }

  public String getUserName() {
    return userName;
  }

  public void setAppVersion(String appVersion) {
    this.appVersion = appVersion;
  }

  public void setBalance(int balance) {
    this.balance = balance;
  }

  public void setDeviceNo(String deviceNo) {
    this.deviceNo = deviceNo;
  }

  public void setGender(Object gender) {
    this.gender = gender;
  }

  public void setHeadImage(String headImage) {
    this.headImage = headImage;
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }

  public void setMsgtime(int msgtime) {
    this.msgtime = msgtime;
  }

  public void setSendamount(int sendamount) {
    this.sendamount = sendamount;
  }

  public void setSuccessTotal(Object successTotal) {
    this.successTotal = successTotal;
  }

  public void setTotal(int total) {
    this.total = total;
  }

  public void setUserId(int userId) {
    this.userId = userId;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }
}
