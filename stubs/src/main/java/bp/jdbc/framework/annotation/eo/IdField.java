// Stand-in for the bp framework: the id field, filled on insert by its strategy when empty.
package bp.jdbc.framework.annotation.eo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.function.Supplier;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface IdField {
	Class<? extends Supplier<String>> value();
}
