// Stand-in for xUtils' @Id (not served by any registry), written for this app: marks the primary
// key field; an int or long key left at 0 is numbered by the database on save.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
}
