// Stand-in for the bp framework: the JSON answer of a web call.
package bp.pub.web;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class RetValue {
	private final boolean success;
	private final Object data;

	public static RetValue success() {
		return new RetValue(true, null);
	}

	public static RetValue success(Object data) {
		return new RetValue(true, data);
	}
}
