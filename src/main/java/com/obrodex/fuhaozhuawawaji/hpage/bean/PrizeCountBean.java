package com.obrodex.fuhaozhuawawaji.hpage.bean;

/** The result of memberSign/diamondsNumber; no caller reads its data. */
public class PrizeCountBean {
}
