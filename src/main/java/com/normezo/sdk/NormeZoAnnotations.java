package com.normezo.sdk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Holds the SDK's annotations:
 * 1. {@link NormeZoDontCollectAnalyticsOnListener} - don't collect analytics on the annotated listener classes.
 * 2. {@link NormeZoDontInvokeEventsForListener} - don't invoke events for the annotated listener classes.
 */
public interface NormeZoAnnotations {
	/**
	 * Use this annotation on a listener class (or any of its sub classes) so analytics are not collected for it.
	 */
	@Inherited
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.TYPE)
	public @interface NormeZoDontCollectAnalyticsOnListener {};
	
	/**
	 * Use this annotation on a listener class (or any of its sub classes) so events won't be invoked for it.
	 */
	@Inherited
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.TYPE)
	public @interface NormeZoDontInvokeEventsForListener {};
}
