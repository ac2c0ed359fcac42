package com.dalvolor.flux.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public store method that takes a HashMap<String, Object>. The dispatcher calls it for
 * every action whose type equals value().
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BindAction {
    String value();
}
