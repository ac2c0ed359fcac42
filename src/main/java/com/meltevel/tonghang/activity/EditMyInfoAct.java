/*
 * Declares an empty class with no members of its own.
 */
package com.meltevel.tonghang.activity;

public class EditMyInfoAct {}
