// Stand-in for androidx.hilt's ViewModelInject annotation (hilt-lifecycle-viewmodel alpha, not
// served): marks a view model constructor that has a checked-in *_AssistedFactory.
package androidx.hilt.lifecycle;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.CONSTRUCTOR)
@Retention(RetentionPolicy.CLASS)
public @interface ViewModelInject {
}
