// Stand-in for the bp framework: the data source of a DAO, a placeholder resolved from the Spring settings.
package bp.jdbc.framework.annotation.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DS {
	String value();
}
