/*
 * A marker for methods and types with CLASS retention, so it is stored in class files but not
 * visible through runtime reflection.
 */
package router.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface TrackMarker {

}
