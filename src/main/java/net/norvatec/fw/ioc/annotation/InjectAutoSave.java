package net.norvatec.fw.ioc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The field is saved under key when its activity or fragment pauses, and restored when it is
 * recreated. type "List" marks a list of classType beans.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectAutoSave {
	String key();

	Class<?> classType() default Object.class;

	String type() default "";
}
