// Stand-in for the bp framework: base of value objects.
package bp.pub.valueobject;

import java.io.Serializable;

public class BaseVO implements Serializable {
}
