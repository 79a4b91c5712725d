// Stand-in for the bp framework: a result set as a list of Records keyed by column label.
package bp.jdbc.framework.processor;

import bp.jdbc.framework.util.Record;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RecordListProcessor {
	public List<Record> process(ResultSet resultSet) throws SQLException {
		ResultSetMetaData metaData = resultSet.getMetaData();
		List<Record> records = new ArrayList<>();
		while (resultSet.next()) {
			Record<String, Object> record = new Record<>();
			for (int i = 1; i <= metaData.getColumnCount(); i++) {
				record.put(metaData.getColumnLabel(i), resultSet.getObject(i));
			}
			records.add(record);
		}
		return records;
	}
}
