// Stand-in for the bp framework: the DAO of an entity object.
package bp.jdbc.framework.dao.itf;

import bp.jdbc.framework.dao.BaseDao;
import bp.jdbc.framework.entityobject.BaseEO;

public interface BaseEODao<EO extends BaseEO> {
	BaseDao getBaseDao();
}
