/*
 * A runtime-retained method annotation with optional eventName, key and properities values, where
 * properities defaults to "{}" and the others to empty.
 */
package router.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface TrackEvent {
    String eventName() default "";

    String key() default "";

    String properities() default "{}";//json
}
