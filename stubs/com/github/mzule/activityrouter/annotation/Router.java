// Stand-in for ActivityRouter's @Router (not served by any registry), written for this app:
// only the members the app uses. Routers reads it from the activities in the manifest.
package com.github.mzule.activityrouter.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Router {
    /** Route patterns such as "chat/:userName": host, then path segments; ":name" is a value. */
    String[] value();

    /** Names of values handed over as int extras instead of strings. */
    String[] intExtra() default {};
}
