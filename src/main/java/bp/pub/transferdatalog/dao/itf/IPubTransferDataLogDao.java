package bp.pub.transferdatalog.dao.itf;

import bp.jdbc.framework.dao.itf.BaseEODao;
import bp.pub.transferdatalog.eo.PubTransferDataLogEO;

/**
 * 数据传输日志表
 */

public interface IPubTransferDataLogDao extends BaseEODao<PubTransferDataLogEO> {

}
