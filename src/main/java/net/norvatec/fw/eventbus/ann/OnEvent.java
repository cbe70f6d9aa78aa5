package net.norvatec.fw.eventbus.ann;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The method is called when the event of this name is fired, once EventInjectUtil has registered
 * its object. ui runs it on the main thread.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnEvent {
	String name();

	// Every caller sets it; listeners get the event whether their screen is in front or not
	// (CircleFragment hears SpecialActivity from the background), so it changes nothing.
	boolean onBefore() default false;

	boolean ui() default false;
}
