package net.norvatec.fw.ioc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The field gets the view with this id. It is looked up in the activity, or inside the view held
 * by the field named inView (fragments). click names a method of the target, m(View) or m(), that
 * is called when the view is clicked.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {
	int id();

	String click() default "";

	String inView() default "";
}
