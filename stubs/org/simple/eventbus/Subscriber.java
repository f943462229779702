/*
 * Stand-in for the org.simple.eventbus library, which no registry serves: marks a method that
 * EventBus delivers events to.
 */
package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscriber {
	ThreadMode mode() default ThreadMode.MAIN;
}
