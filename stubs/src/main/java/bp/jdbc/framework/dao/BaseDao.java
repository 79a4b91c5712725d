// Stand-in for the bp framework: JDBC on a named data source, set as bp.datasource.<name>.url / username / password.
package bp.jdbc.framework.dao;

import bp.jdbc.framework.SqlParameter;
import bp.jdbc.framework.processor.RecordListProcessor;
import bp.jdbc.framework.util.Record;
import bp.pub.exception.ServiceException;
import bp.pub.lang.BPBoolean;
import bp.pub.lang.BPDate;
import bp.pub.lang.BPDateTime;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

import lombok.Getter;

import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Getter
public class BaseDao {
	private final String dsName;

	public BaseDao(String dsName) {
		this.dsName = dsName;
	}

	private Connection getConnection() throws SQLException {
		String prefix = "bp.datasource." + dsName + ".";
		String url = Settings.environment.getProperty(prefix + "url");
		if (url == null) throw new SQLException("数据源[" + dsName + "]未配置" + prefix + "url");
		return DriverManager.getConnection(url, Settings.environment.getProperty(prefix + "username"), Settings.environment.getProperty(prefix + "password"));
	}

	// 在一个连接上执行（关闭连接时其结果集一并关闭），SQLException 转为 ServiceException
	public <T> T withConnection(ConnectionCallback<T> callback) {
		try (Connection connection = getConnection()) {
			return callback.apply(connection);
		} catch (SQLException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	public interface ConnectionCallback<T> {
		T apply(Connection connection) throws SQLException;
	}

	// 连接所在的schema
	public String getDsStoreName() {
		return withConnection(Connection::getSchema);
	}

	// 数据库产品名，小写
	public String getDbType() {
		return withConnection(connection -> connection.getMetaData().getDatabaseProductName().toLowerCase(Locale.ROOT));
	}

	public int executeUpdate(String sql) throws DaoException {
		return executeUpdate(sql, SqlParameter.create());
	}

	public int executeUpdate(String sql, SqlParameter sqlParameter) throws DaoException {
		try (Connection connection = getConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
			bind(statement, sqlParameter);
			return statement.executeUpdate();
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	// 同一语句按多组参数批量执行
	public void executeBatch(String sql, List<SqlParameter> sqlParameters) throws DaoException {
		try (Connection connection = getConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
			for (SqlParameter sqlParameter : sqlParameters) {
				bind(statement, sqlParameter);
				statement.addBatch();
			}
			statement.executeBatch();
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	public List<Record> executeQuery(String sql, RecordListProcessor processor) throws DaoException {
		return executeQuery(sql, SqlParameter.create(), processor);
	}

	public List<Record> executeQuery(String sql, SqlParameter sqlParameter, RecordListProcessor processor) throws DaoException {
		try (Connection connection = getConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
			bind(statement, sqlParameter);
			try (ResultSet resultSet = statement.executeQuery()) {
				return processor.process(resultSet);
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	// BPDateTime、BPDate、BPBoolean 以 timestamp、date、文本传给JDBC
	private static void bind(PreparedStatement statement, SqlParameter sqlParameter) throws SQLException {
		List<Object> values = sqlParameter.getValues();
		for (int i = 0; i < values.size(); i++) {
			Object value = values.get(i);
			if (value instanceof BPDateTime time) value = time.toTimestamp();
			else if (value instanceof BPDate date) value = date.toSqlDate();
			else if (value instanceof BPBoolean) value = value.toString();
			statement.setObject(i + 1, value);
		}
	}

	// 保存Spring配置，供按名称取数据源
	@Component
	public static class Settings implements EnvironmentAware {
		private static Environment environment;

		@Override
		public void setEnvironment(Environment environment) {
			Settings.environment = environment;
		}
	}
}
