package com.obrodex.fuhaozhuawawaji.me.bean;

/** The result of advertisements/advertisemenDetail; no caller reads its data. */
public class BroadCastDtl {
}
