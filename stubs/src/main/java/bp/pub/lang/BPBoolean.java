// Stand-in for the bp framework: a boolean written Y / N.
package bp.pub.lang;

public enum BPBoolean {
	TRUE, FALSE;

	public static BPBoolean of(String text) {
		return "Y".equalsIgnoreCase(text) ? TRUE : FALSE;
	}

	@Override
	public String toString() {
		return this == TRUE ? "Y" : "N";
	}
}
