package com.meltevel.tonghang.entity;

/**
 * Reply of a password reset or change; it carries nothing the app reads.
 */
public class ForgetEntity {
}
