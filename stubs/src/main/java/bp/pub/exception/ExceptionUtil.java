// Stand-in for the bp framework: rethrows as ServiceException.
package bp.pub.exception;

public class ExceptionUtil {
	public static void throwServiceException(Exception e) {
		throw new ServiceException(e.getMessage(), e);
	}
}
