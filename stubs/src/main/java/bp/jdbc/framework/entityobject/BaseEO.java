// Stand-in for the bp framework: base of entity objects; fields map to columns camelCase -> snake_case.
package bp.jdbc.framework.entityobject;

import java.io.Serializable;

public class BaseEO implements Serializable {
}
