package com.obrodex.fuhaozhuawawaji.hpage.bean;

/** The pop-up of activity/pop; no caller reads its data. */
public class PopBean {
}
