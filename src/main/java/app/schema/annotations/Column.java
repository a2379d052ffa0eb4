/*
 * Kept at runtime on fields: a required name, plus notNull and unique flags that both default to
 * false.
 */
package app.schema.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String name();

    boolean notNull() default false;

    boolean unique() default false;
}
