// Stand-in for the bp framework: the values of an SQL statement's ? marks, in order.
package bp.jdbc.framework;

import java.util.Arrays;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class SqlParameter {
	private final List<Object> values;

	public static SqlParameter create(Object... values) {
		return new SqlParameter(Arrays.asList(values));
	}
}
