// Replacement of the afinal library (net.tsz.afinal.annotation.view.ViewInject): marks a field to be bound to
// the view with this id and, optionally, to click / item-click handler methods named here. MyActivity binds it.
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int id();

	String click() default "";


	String itemClick() default "";

	String itemLongClick() default "";
}
