package com.obrodex.fuhaozhuawawaji.me.bean;

/** The result of message/customerServer; no caller reads its data. */
public class CustomerBean {
}
