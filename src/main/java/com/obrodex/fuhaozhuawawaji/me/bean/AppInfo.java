package com.obrodex.fuhaozhuawawaji.me.bean;

/** The result of message/officialNews; no caller reads its data. */
public class AppInfo {
}
