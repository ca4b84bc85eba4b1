package com.obrodex.fuhaozhuawawaji.me.bean;

/** A result whose data nobody reads. */
public class Empty {
}
