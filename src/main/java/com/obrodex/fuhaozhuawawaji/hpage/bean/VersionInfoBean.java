package com.obrodex.fuhaozhuawawaji.hpage.bean;

/** The result of front/appVersion; no caller reads its data. */
public class VersionInfoBean {
}
