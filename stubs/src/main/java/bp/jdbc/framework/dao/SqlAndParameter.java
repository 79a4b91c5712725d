// Stand-in for the bp framework: an SQL fragment with its parameters.
package bp.jdbc.framework.dao;

import bp.jdbc.framework.SqlParameter;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class SqlAndParameter {
	private final String sql;
	private final SqlParameter sqlParameter;
}
