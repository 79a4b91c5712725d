// Stand-in for the bp framework: a field set to now on insert and update.
package bp.jdbc.framework.annotation.eo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface EnableTimestamp {
}
