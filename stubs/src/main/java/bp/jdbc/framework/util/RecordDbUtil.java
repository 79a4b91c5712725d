// Stand-in for the bp framework: inserts Records into a table.
package bp.jdbc.framework.util;

import bp.jdbc.framework.SqlParameter;
import bp.jdbc.framework.dao.BaseDao;
import bp.jdbc.framework.dao.DaoException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecordDbUtil {
	// 插入记录中这些字段的值
	public static void saveRecordList(BaseDao baseDao, List<Record> records, String tableName, String[] fields) throws DaoException {
		List<SqlParameter> rows = new ArrayList<>();
		for (Record record : records) {
			List<Object> values = new ArrayList<>();
			for (String field : fields) values.add(record.get(field));
			rows.add(new SqlParameter(values));
		}
		String marks = String.join(", ", Collections.nCopies(fields.length, "?"));
		baseDao.executeBatch("INSERT INTO " + tableName + " (" + String.join(", ", fields) + ") VALUES (" + marks + ")", rows);
	}
}
