// Stand-in for the bp framework: a day, as text yyyy-MM-dd (a CharSequence, so @NotEmpty applies).
package bp.pub.lang;

import java.io.Serializable;
import java.sql.Date;
import java.time.LocalDate;

public class BPDate implements CharSequence, Serializable {
	private final String text;

	public BPDate(String text) {
		this.text = LocalDate.parse(text).toString();
	}

	public Date toSqlDate() {
		return Date.valueOf(text);
	}

	@Override
	public int length() {
		return text.length();
	}

	@Override
	public char charAt(int index) {
		return text.charAt(index);
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		return text.subSequence(start, end);
	}

	@Override
	public String toString() {
		return text;
	}
}
