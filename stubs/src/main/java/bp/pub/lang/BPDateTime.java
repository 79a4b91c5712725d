// Stand-in for the bp framework: a time to the second, as text yyyy-MM-dd HH:mm:ss.
package bp.pub.lang;

import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class BPDateTime implements Serializable {
	private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final LocalDateTime time;

	public BPDateTime() {
		this.time = LocalDateTime.now().withNano(0);
	}

	// yyyy-MM-dd HH:mm:ss，或JDBC时间戳文本（秒后的 .0 等舍去）
	public BPDateTime(String text) {
		this.time = LocalDateTime.parse(text.substring(0, Math.min(19, text.length())).replace(' ', 'T'));
	}

	public Timestamp toTimestamp() {
		return Timestamp.valueOf(time);
	}

	@JsonValue
	@Override
	public String toString() {
		return time.format(FORMAT);
	}
}
