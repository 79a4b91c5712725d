// Stand-in for the bp framework: tables and columns from the JDBC metadata.
package bp.jdbc.framework.util;

import bp.jdbc.framework.dao.BaseDao;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

public class DBInfoUtil {
	@Getter
	@AllArgsConstructor
	public static class TableFieldInfo {
		private final String field;
	}

	public static List<String> getTableNames(String dsName, String storeName, String tableName) {
		return new BaseDao(dsName).withConnection(connection -> {
			ResultSet resultSet = connection.getMetaData().getTables(null, storeName, tableName, null);
			List<String> names = new ArrayList<>();
			while (resultSet.next()) names.add(resultSet.getString("TABLE_NAME"));
			return names;
		});
	}

	// 列名 -> 列信息（type）
	public static Record<String, Record> getTableFields(String dsName, String storeName, String tableName) {
		return new BaseDao(dsName).withConnection(connection -> {
			ResultSet resultSet = connection.getMetaData().getColumns(null, storeName, tableName, null);
			Record<String, Record> fields = new Record<>();
			while (resultSet.next()) {
				Record<String, Object> info = new Record<>();
				info.put("type", resultSet.getString("TYPE_NAME"));
				fields.put(resultSet.getString("COLUMN_NAME"), info);
			}
			return fields;
		});
	}

	// 查询结果的列名
	public static List<TableFieldInfo> getTableFieldsBySql(String sql, String dsName, String storeName) {
		return new BaseDao(dsName).withConnection(connection -> {
			ResultSetMetaData metaData = connection.createStatement().executeQuery(sql).getMetaData();
			List<TableFieldInfo> fields = new ArrayList<>();
			for (int i = 1; i <= metaData.getColumnCount(); i++) fields.add(new TableFieldInfo(metaData.getColumnLabel(i)));
			return fields;
		});
	}
}
