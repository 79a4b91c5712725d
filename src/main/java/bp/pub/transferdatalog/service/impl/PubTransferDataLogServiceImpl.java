/*
 * Records each run of a transfer task as a row in pub_transfer_data_log. start inserts a row in
 * running status, and process, success and error later find that row again by task id and running
 * status before updating it. Once success or error changes the status, the row no longer matches
 * getRunningLog, so further process, success or error calls for that task throw until start
 * creates a new running row. The reset methods move rows still marked running back to the default
 * status, and getLogs reads rows by their begin date.
 */
package bp.pub.transferdatalog.service.impl;

import bp.jdbc.framework.SqlParameter;
import bp.jdbc.framework.dao.BaseDao;
import bp.jdbc.framework.dao.DaoException;
import bp.jdbc.framework.service.impl.BaseEOServiceImpl;
import bp.jdbc.framework.util.DBInfoUtil;
import bp.pub.exception.ExceptionUtil;
import bp.pub.lang.BPDate;
import bp.pub.lang.BPDateTime;
import bp.pub.transferdata.service.itf.ITransferDataService;
import bp.pub.transferdata.transfertemplate.vo.TransferTemplateVO;
import bp.pub.transferdatalog.constant.TransferDataConstant;
import bp.pub.transferdatalog.dao.itf.IPubTransferDataLogDao;
import bp.pub.transferdatalog.eo.PubTransferDataLogEO;
import bp.pub.transferdatalog.exception.TransferException;
import bp.pub.transferdatalog.service.itf.IPubTransferDataLogService;
import bp.pub.util.PubUtil;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class PubTransferDataLogServiceImpl extends BaseEOServiceImpl<PubTransferDataLogEO, IPubTransferDataLogDao> implements IPubTransferDataLogService
{
    @Autowired
    private ITransferDataService iTransferDataService;

    @Override
    public boolean hasLogTable()
    {
        BaseDao baseDao = getEODao().getBaseDao();
        // Looks up the log table by name in the data source and store of this service's DAO; a
        // non-empty result means the table exists.
        List<String> tableNames = DBInfoUtil.getTableNames(baseDao.getDsName(),baseDao.getDsStoreName(), "pub_transfer_data_log");
        return PubUtil.isNotEmpty(tableNames);
    }

    /**
     * 判断同一个任务是否已经有任务正在进行了
     */
    @Override
    public boolean existRunning(String taskId)
    {
        return getCount(newConditionQueryWrapper().eq(PubTransferDataLogEO.TASK_ID, taskId).eq(PubTransferDataLogEO.PROCESS_STATUS, TransferDataConstant.PROCESS_STATUS_RUNNING)) > 0;
    }

    /**
     * 获得指定任务正在运行的日志
     */
    @Override
    public PubTransferDataLogEO getRunningLog(String taskId)
    {
        return getOne(newSqlQueryWrapper().where("task_id=? and process_status=?", taskId, TransferDataConstant.PROCESS_STATUS_RUNNING));
    }

    @Override
    public String start(String taskId, Integer triggerType, String userId)
    {
        // Checked before the template is read, so a second start for a task that is still running
        // throws and inserts no row.
        if (this.existRunning(taskId))
        {
            throw new TransferException("传输任务[" + taskId + "]正在执行，不能重复执行！");
        }
        TransferTemplateVO transferTemplate = this.iTransferDataService.getTransferTemplate(taskId);
        PubTransferDataLogEO pubTransferDataLogEO = new PubTransferDataLogEO();
        // The null check keeps a template with no mode away from the comparison; only incremental
        // (add) mode copies the template's lastTime into the log.
        if (transferTemplate.getTransferMode() != null && transferTemplate.getTransferMode() == TransferTemplateVO.TRANSFER_TYPE_ADD)
        {
            pubTransferDataLogEO.setLastTime(transferTemplate.getLastTime());
        }
        pubTransferDataLogEO.setTransferMode(transferTemplate.getTransferMode());
        pubTransferDataLogEO.setBeginDate(new BPDateTime());
        pubTransferDataLogEO.setCreatorId(userId);
        pubTransferDataLogEO.setProcessStatus(TransferDataConstant.PROCESS_STATUS_RUNNING);
        pubTransferDataLogEO.setTriggerType(triggerType);
        pubTransferDataLogEO.setTaskId(taskId);
        pubTransferDataLogEO.setTaskName(transferTemplate.getName());

        // The key returned by insertOne is cast to String and handed back as the log id, the same
        // kind of id deleteLog takes.
        return (String) this.insertOne(pubTransferDataLogEO);
    }


    /**
     * 更新运行中日志的总数
     */
    @Override
    public void process(String taskId, Integer totalCount)
    {
        // Only a row still in running status is found, so calling this before start, or after
        // success or error, throws TransferException.
        PubTransferDataLogEO one = this.getRunningLog(taskId);

        if (one == null)
        {
            throw new TransferException("传输任务[" + taskId + "]不存在！");
        }

        // A null total is stored as 0.
        one.setTotalCount(totalCount == null ? 0 : totalCount);
        this.updateOneById(one);
    }

    @Override
    public void success(String taskId)
    {
        PubTransferDataLogEO one = this.getRunningLog(taskId);
        if (one == null)
        {
            throw new TransferException("没有正在传输的任务[" + taskId + "]！");
        }
        one.setProcessStatus(TransferDataConstant.PROCESS_STATUS_SUCCESS);
        // Setting the end time together with the final status closes the run.
        one.setEndDate(new BPDateTime());
        this.updateOneById(one);
    }

    @Override
    public void error(String taskId, String errmsg)
    {
        PubTransferDataLogEO one = this.getRunningLog(taskId);
        if (one == null)
        {
            throw new TransferException("传输任务[" + taskId + "]不存在！");
        }
        one.setProcessStatus(TransferDataConstant.PROCESS_STATUS_ERROR);
        // The error message is saved on the row along with the error status and the end time.
        one.setErrmsg(errmsg);
        one.setEndDate(new BPDateTime());
        this.updateOneById(one);
    }

    @Override
    public void deleteLog(String logId)
    {
        this.deleteOneById(logId);
    }

    @Override
    public void resetProcessStatusForRunning(String taskId)
    {
        try
        {
            // Only this task's running rows go back to the default status; a DaoException is
            // passed to ExceptionUtil.throwServiceException.
            this.getEODao().getBaseDao().executeUpdate("update pub_transfer_data_log set process_status = ? where task_id = ? and process_status = ?", SqlParameter.create(TransferDataConstant.PROCESS_STATUS_DEFAULT, taskId, TransferDataConstant.PROCESS_STATUS_RUNNING));
        }
        catch (DaoException e)
        {
            ExceptionUtil.throwServiceException(e);
        }
    }

    @Override
    public void resetProcessStatusOfAllTaskForRunning()
    {
        try
        {
            this.getEODao().getBaseDao().executeUpdate("update pub_transfer_data_log set process_status = ? where process_status = ?", SqlParameter.create(TransferDataConstant.PROCESS_STATUS_DEFAULT, TransferDataConstant.PROCESS_STATUS_RUNNING));
            // Entity whose only set field is the default status, used as the values for the
            // wrapper-based update below.
            PubTransferDataLogEO updateEO = new PubTransferDataLogEO();
            updateEO.setProcessStatus(TransferDataConstant.PROCESS_STATUS_DEFAULT);
            this.update(updateEO, newSqlUpdateWrapper().where("process_status = ?", TransferDataConstant.PROCESS_STATUS_RUNNING));
        }
        catch (DaoException e)
        {
            ExceptionUtil.throwServiceException(e);
        }
    }

    /**
     * 获得指定时间区域内的执行日志
     */
    @Override
    public List<PubTransferDataLogEO> getLogs(BPDate beginDate, BPDate endDate)
    {
        // Only the upper bound casts begin_date to a date, so a row begun at any time on endDate
        // still matches, while the lower bound compares the full begin time with beginDate.
        return this.getList(this.newSqlQueryWrapper().where("begin_date>=? and cast(begin_date as date)<=?", beginDate, endDate));
    }
}
