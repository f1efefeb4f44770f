// Stand-in for ACRA (the real one takes over the process's crash handler and mails logcat): only the members this app calls.
package org.acra.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Where crash reports would go. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ReportsCrashes {
    String formKey() default "";

    String mailTo() default "";
}
