// Stand-in for the bp framework: common checks and conversions.
package bp.pub.util;

import bp.pub.lang.BPBoolean;
import bp.pub.lang.BPDateTime;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PubUtil {
	public static boolean isEmpty(Object value) {
		return value == null || (value instanceof CharSequence text && text.length() == 0) || (value instanceof Collection<?> list && list.isEmpty());
	}

	public static boolean isNotEmpty(Object value) {
		return !isEmpty(value);
	}

	public static boolean isTrue(BPBoolean value) {
		return value == BPBoolean.TRUE;
	}

	public static BPDateTime getValueBPDateTime(String text) {
		return isEmpty(text) ? null : new BPDateTime(text);
	}

	// 文本或数据库取出的值转换为字段类型（String、Integer、BPBoolean、BPDateTime）
	public static Object convert(Object value, Class<?> type) {
		if (value == null || type.isInstance(value)) return value;
		String text = value.toString();
		if (type == Integer.class) return Integer.valueOf(text);
		if (type == BPBoolean.class) return BPBoolean.of(text);
		if (type == BPDateTime.class) return new BPDateTime(text);
		return text;
	}

	// 类的非静态字段，已可访问
	public static List<Field> fields(Class<?> type) {
		List<Field> fields = new ArrayList<>();
		for (Field field : type.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers())) continue;
			field.setAccessible(true);
			fields.add(field);
		}
		return fields;
	}
}
