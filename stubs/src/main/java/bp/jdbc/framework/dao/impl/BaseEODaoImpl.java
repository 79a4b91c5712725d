// Stand-in for the bp framework: a DAO on the data source its @DS names.
package bp.jdbc.framework.dao.impl;

import bp.jdbc.framework.annotation.db.DS;
import bp.jdbc.framework.dao.BaseDao;
import bp.jdbc.framework.dao.itf.BaseEODao;
import bp.jdbc.framework.entityobject.BaseEO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;

public class BaseEODaoImpl<EO extends BaseEO> implements BaseEODao<EO> {
	@Autowired
	private Environment environment;

	@Override
	public BaseDao getBaseDao() {
		return new BaseDao(environment.resolvePlaceholders(getClass().getAnnotation(DS.class).value()));
	}
}
