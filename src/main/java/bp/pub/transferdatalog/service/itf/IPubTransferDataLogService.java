package bp.pub.transferdatalog.service.itf;

import bp.jdbc.framework.service.itf.IBaseEOService;
import bp.pub.lang.BPDate;
import bp.pub.transferdatalog.eo.PubTransferDataLogEO;

import java.util.List;

/**
 * 描述：数据传输日志表接口类
 *
 */
public interface IPubTransferDataLogService extends IBaseEOService<PubTransferDataLogEO>
{
    /**
     * 判断是否存在日志表
     */
    boolean hasLogTable();

    /**
     * 判断同一个任务是否已经有任务正在进行了
     */
    boolean existRunning(String taskId);

    /**
     * 获得指定任务正在运行的日志
     */
    PubTransferDataLogEO getRunningLog(String taskId);

    /**
     * 启动
     */
    String start(String taskId, Integer triggerType, String userId);

    /**
     * 更新运行中日志的总数
     */
    void process(String taskId, Integer totalCount);

    /**
     * 标记成功
     */
    void success(String taskId);

    /**
     * 标记失败
     */
    void error(String taskId, String errmsg);


    /**
     * 删除日志
     */
    void deleteLog(String logId);

    /**
     * 重置指定任务运行中的日志状态
     */
    void resetProcessStatusForRunning(String taskId);

    /**
     * 重置所有运行中的日志状态
     */
    void resetProcessStatusOfAllTaskForRunning();

    /**
     * 获得指定时间区域内的执行日志
     */
    List<PubTransferDataLogEO> getLogs(BPDate beginDate, BPDate endDate);
}
