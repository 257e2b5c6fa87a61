/*
 * A method annotation kept at runtime that carries an event name, a key and a properities string.
 * All three are optional and default to empty, or to "{}" for properities.
 */
package router.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface ScreenTrackEvent {
    String eventName() default "";

    String key() default "";

    String properities() default "{}";//json
}
