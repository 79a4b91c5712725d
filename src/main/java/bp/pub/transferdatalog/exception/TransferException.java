/*
 * Unchecked exception carrying a message for failed transfer-log operations.
 */
package bp.pub.transferdatalog.exception;

public class TransferException extends RuntimeException
{
    public TransferException(String s)
    {
        super(s);
    }
}
