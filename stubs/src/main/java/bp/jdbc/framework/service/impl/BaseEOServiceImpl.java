// Stand-in for the bp framework: reads and writes an entity object's table through its DAO.
package bp.jdbc.framework.service.impl;

import bp.jdbc.framework.SqlParameter;
import bp.jdbc.framework.annotation.eo.EnableTimestamp;
import bp.jdbc.framework.annotation.eo.IdField;
import bp.jdbc.framework.annotation.eo.TableName;
import bp.jdbc.framework.dao.DaoException;
import bp.jdbc.framework.dao.itf.BaseEODao;
import bp.jdbc.framework.entityobject.BaseEO;
import bp.jdbc.framework.processor.RecordListProcessor;
import bp.jdbc.framework.service.itf.IBaseEOService;
import bp.jdbc.framework.util.Record;
import bp.pub.exception.ServiceException;
import bp.pub.lang.BPDateTime;
import bp.pub.util.PubUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.Getter;
import lombok.SneakyThrows;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class BaseEOServiceImpl<EO extends BaseEO, D extends BaseEODao<EO>> implements IBaseEOService<EO> {
	@Getter
	@Autowired
	private D eODao;

	@SuppressWarnings("unchecked")
	private final Class<EO> eoClass = (Class<EO>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];

	// 查询、更新条件：字段相等（eq，字段名）或SQL条件（where），以 AND 连接
	public static class Wrapper {
		private final StringBuilder sql = new StringBuilder();
		private final List<Object> values = new ArrayList<>();

		public Wrapper eq(String field, Object value) {
			return where(column(field) + " = ?", value);
		}

		public Wrapper where(String condition, Object... values) {
			sql.append(sql.length() == 0 ? "(" : " AND (").append(condition).append(")");
			this.values.addAll(Arrays.asList(values));
			return this;
		}

		private String clause() {
			return sql.length() == 0 ? "" : " WHERE " + sql;
		}
	}

	public Wrapper newConditionQueryWrapper() {
		return new Wrapper();
	}

	public Wrapper newSqlQueryWrapper() {
		return new Wrapper();
	}

	public Wrapper newSqlUpdateWrapper() {
		return new Wrapper();
	}

	@SneakyThrows
	public Serializable insertOne(EO eo) {
		Field idField = idField();
		if (PubUtil.isEmpty(idField.get(eo))) idField.set(eo, idField.getAnnotation(IdField.class).value().getDeclaredConstructor().newInstance().get());
		Map<String, Object> values = values(eo);
		String marks = String.join(", ", Collections.nCopies(values.size(), "?"));
		update("INSERT INTO " + table() + " (" + String.join(", ", values.keySet()) + ") VALUES (" + marks + ")", new ArrayList<>(values.values()));
		return (Serializable) idField.get(eo);
	}

	@SneakyThrows
	public void updateOneById(EO eo) {
		Field idField = idField();
		update(eo, newSqlUpdateWrapper().where(column(idField.getName()) + " = ?", idField.get(eo)));
	}

	// 以对象的非空字段更新符合条件的行
	public void update(EO eo, Wrapper wrapper) {
		Map<String, Object> values = values(eo);
		List<String> sets = values.keySet().stream().map(column -> column + " = ?").toList();
		List<Object> parameters = new ArrayList<>(values.values());
		parameters.addAll(wrapper.values);
		update("UPDATE " + table() + " SET " + String.join(", ", sets) + wrapper.clause(), parameters);
	}

	@Override
	public void deleteOneById(Serializable id) {
		update("DELETE FROM " + table() + " WHERE " + column(idField().getName()) + " = ?", List.of(id));
	}

	public EO getOne(Wrapper wrapper) {
		List<EO> list = getList(wrapper);
		return list.isEmpty() ? null : list.get(0);
	}

	@SneakyThrows
	public List<EO> getList(Wrapper wrapper) {
		List<EO> list = new ArrayList<>();
		for (Record record : query("SELECT * FROM " + table() + wrapper.clause(), wrapper.values)) {
			EO eo = eoClass.getDeclaredConstructor().newInstance();
			for (Field field : PubUtil.fields(eoClass)) field.set(eo, PubUtil.convert(record.get(column(field.getName())), field.getType()));
			list.add(eo);
		}
		return list;
	}

	public long getCount(Wrapper wrapper) {
		Record record = query("SELECT COUNT(*) FROM " + table() + wrapper.clause(), wrapper.values).get(0);
		return ((Number) record.values().iterator().next()).longValue();
	}

	private static String column(String field) {
		return field.replaceAll("([A-Z])", "_$1").toLowerCase(Locale.ROOT);
	}

	private String table() {
		return eoClass.getAnnotation(TableName.class).value();
	}


	private Field idField() {
		return PubUtil.fields(eoClass).stream().filter(field -> field.isAnnotationPresent(IdField.class)).findFirst().orElseThrow();
	}

	// 非空字段：列名 -> 值；@EnableTimestamp 字段先置为当前时间
	@SneakyThrows
	private Map<String, Object> values(EO eo) {
		Map<String, Object> values = new LinkedHashMap<>();
		for (Field field : PubUtil.fields(eoClass)) {
			if (field.isAnnotationPresent(EnableTimestamp.class)) field.set(eo, new BPDateTime());
			if (field.get(eo) != null) values.put(column(field.getName()), field.get(eo));
		}
		return values;
	}

	private List<Record> query(String sql, List<Object> parameters) {
		try {
			return eODao.getBaseDao().executeQuery(sql, new SqlParameter(parameters), new RecordListProcessor());
		} catch (DaoException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	private void update(String sql, List<Object> parameters) {
		try {
			eODao.getBaseDao().executeUpdate(sql, new SqlParameter(parameters));
		} catch (DaoException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}
}
