// Stand-in for the bp framework: one row, an ordered map.
package bp.jdbc.framework.util;

import java.util.LinkedHashMap;

public class Record<K, V> extends LinkedHashMap<K, V> {
	public String getString(K key) {
		V value = get(key);
		return value == null ? null : value.toString();
	}
}
