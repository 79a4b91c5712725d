// Stand-in for the bp framework: the service of an entity object.
package bp.jdbc.framework.service.itf;

import bp.jdbc.framework.entityobject.BaseEO;

import java.io.Serializable;

public interface IBaseEOService<EO extends BaseEO> {
	void deleteOneById(Serializable id);
}
