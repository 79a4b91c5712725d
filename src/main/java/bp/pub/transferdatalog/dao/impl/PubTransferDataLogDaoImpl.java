package bp.pub.transferdatalog.dao.impl;

import bp.jdbc.framework.annotation.db.DS;
import bp.jdbc.framework.dao.impl.BaseEODaoImpl;
import bp.pub.transferdatalog.dao.itf.IPubTransferDataLogDao;
import bp.pub.transferdatalog.eo.PubTransferDataLogEO;

import org.springframework.stereotype.Component;

/**
 * 数据传输日志表 dao实现类
 */
@DS("${bp.transfer-data.log-datasource:platform}")
@Component

public class PubTransferDataLogDaoImpl extends BaseEODaoImpl<PubTransferDataLogEO> implements IPubTransferDataLogDao {

}
