// Stand-in for the bp framework: the service layer's runtime exception.
package bp.pub.exception;

public class ServiceException extends RuntimeException {
	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
