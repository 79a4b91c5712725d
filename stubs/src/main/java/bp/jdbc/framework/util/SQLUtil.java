// Stand-in for the bp framework: paging and IN clauses.
package bp.jdbc.framework.util;

import bp.jdbc.framework.SqlParameter;
import bp.jdbc.framework.dao.SqlAndParameter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SQLUtil {
	// page 从1开始；LIMIT/OFFSET 适用于 PostgreSQL、MySQL、H2
	public static String getPagingSQL(String dbType, String sql, long page, long pageSize) {
		return sql + " LIMIT " + pageSize + " OFFSET " + (page - 1) * pageSize;
	}

	public static SqlAndParameter getInSQLWhere(String field, List<Serializable> values, boolean notIn) {
		String marks = String.join(", ", Collections.nCopies(values.size(), "?"));
		return new SqlAndParameter(field + (notIn ? " NOT IN (" : " IN (") + marks + ")", new SqlParameter(new ArrayList<>(values)));
	}
}
