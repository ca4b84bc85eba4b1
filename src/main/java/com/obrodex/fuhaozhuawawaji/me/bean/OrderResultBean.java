package com.obrodex.fuhaozhuawawaji.me.bean;

/** The result of memberAccount/recharge; no caller reads its data. */
public class OrderResultBean {
}
