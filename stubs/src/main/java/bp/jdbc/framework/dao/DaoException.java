// Stand-in for the bp framework: a failed database call.
package bp.jdbc.framework.dao;

public class DaoException extends Exception {
	public DaoException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
