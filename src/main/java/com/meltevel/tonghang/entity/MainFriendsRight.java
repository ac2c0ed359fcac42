/*
 * Empty entity class with no fields or methods.
 */
package com.meltevel.tonghang.entity;

public class MainFriendsRight {
}
