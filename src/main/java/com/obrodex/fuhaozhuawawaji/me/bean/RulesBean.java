package com.obrodex.fuhaozhuawawaji.me.bean;

/** The result of message/getPolicy; no caller reads its data. */
public class RulesBean {
}
