// Stand-in for androidx.hilt's Assisted annotation (hilt-common alpha, not served): marks the
// view model constructor parameter that the assisted factory supplies.
package androidx.hilt;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.CLASS)
public @interface Assisted {
}
