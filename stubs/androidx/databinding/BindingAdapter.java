// Stand-in for androidx.databinding's @BindingAdapter (databinding-runtime is served by no registry): a marker
// only; the app's bindings call their adapters directly.
package androidx.databinding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
public @interface BindingAdapter {
    String[] value();

    boolean requireAll() default true;
}
