/*
 * Runs configured data transfers that copy rows from a source data source into a target table.
 * Task templates are read from and saved back to the XML file at bp.transfer-data.config-filepath
 * through the inherited XmlManagerService methods. doManual and doTimer pass every task ID to
 * execute, which starts the work asynchronously and returns at once. A run records its start,
 * checks the template, pages through the template's SQL 1000 rows at a time, replaces matching
 * target rows by ID and reports progress to the log service. Incremental runs advance the
 * template's lastTime from the copied rows; full runs set it to the current time on success.
 */
package bp.pub.transferdata.service.impl;

import bp.jdbc.framework.dao.BaseDao;
import bp.jdbc.framework.dao.SqlAndParameter;
import bp.jdbc.framework.processor.RecordListProcessor;
import bp.jdbc.framework.util.DBInfoUtil;
import bp.jdbc.framework.util.Record;
import bp.jdbc.framework.util.RecordDbUtil;
import bp.jdbc.framework.util.SQLUtil;
import bp.pub.exception.ServiceException;
import bp.pub.lang.BPBoolean;
import bp.pub.lang.BPDateTime;
import bp.pub.transferdata.service.itf.ITransferDataService;
import bp.pub.transferdata.transfertemplate.vo.TransferTemplateVO;
import bp.pub.transferdatalog.constant.TransferDataConstant;
import bp.pub.transferdatalog.exception.TransferException;
import bp.pub.transferdatalog.service.itf.IPubTransferDataLogService;
import bp.pub.util.PubUtil;
import bp.xml.annotation.x.XmlManagerConfiguration;
import bp.xml.service.manager.XmlManagerService;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@XmlManagerConfiguration(path = "${bp.transfer-data.config-filepath:classpath:transfer.xml}", idField = "id", rootName = "TransferManager", autoGenerateId = true)
public class TransferDataServiceImpl extends XmlManagerService<TransferTemplateVO> implements ITransferDataService {
	@Autowired
	private IPubTransferDataLogService iPubTransferDataLogService;

	/**
	 * 验证必要的有效性
	 * @param xid 任务ID
	 * @param vo 传输任务配置
	 */
	private void validateRequiredInfo(String xid, TransferTemplateVO vo){
		// All missing settings are collected and reported together in one
		// IllegalArgumentException; a null template fails first with a ServiceException.
		StringBuffer errMsg = new StringBuffer();
		if(vo == null) throw new ServiceException("传输任务：" + xid + "，不存在");
		if(PubUtil.isEmpty(vo.getSourceDsName())) errMsg.append("sourceDsName必填;");
		if(PubUtil.isEmpty(vo.getTargetDsName())) errMsg.append("targetDsName必填;");
		if(PubUtil.isEmpty(vo.getTransferMode())) errMsg.append("transferMode必填;");
		if(PubUtil.isEmpty(vo.getGetSql())) errMsg.append("getSql必填;");
		if(PubUtil.isEmpty(vo.getTargetTableName())) errMsg.append("targetTableName必填;");
		// The ID field is needed to delete old copies of each page's rows, unless the whole table
		// is cleared first.
		if(!PubUtil.isTrue(vo.getTargetClearBeforeTransfer()) && PubUtil.isEmpty(vo.getTargetIdField())) errMsg.append("未启用targetClearBeforeTransfer时，targetIdField必填;");
		if(PubUtil.isTrue(vo.getUseTimer()) && PubUtil.isEmpty(vo.getCronExpression())) errMsg.append("已启用useTimer定时任务，cronExpression必须提供;");
		if(vo.getTransferMode() != null && vo.getTransferMode() == TransferTemplateVO.TRANSFER_TYPE_ADD && PubUtil.isEmpty(vo.getLastTimeField())) errMsg.append("增量传输模式下，lastTimeField必填提供;");
		
		if(errMsg.length() > 0) throw new IllegalArgumentException("传输任务[" + xid + "]配置检查不通过：" + errMsg.toString());
	}

	@Override
	public TransferTemplateVO getTransferTemplate(String taskId) {
		return this.getOneById(taskId);
	}

	@Override
	public List<TransferTemplateVO> getTransferTemplatesForUseTimer() {
		return this.getListByAttr("useTimer", BPBoolean.TRUE);
	}

	/**
	 * 执行
	 * @param userId 当前用户id
	 * @param taskIds 任务id，支持多个
	 */
	@Override
	public void doManual(String userId, String... taskIds){
		// Each ID gets its own asynchronous run, so tasks passed together run concurrently and
		// this returns before any of them finishes.
		for(String xid:taskIds){
			this.execute(xid, TransferDataConstant.TRIGGER_TYPE_MANUAL, userId);
		}
	}
	/**
	 * 执行
	 * @param userId 执行人
	 * @param taskIds 任务id，支持多个
	 */
	@Override
	public void doTimer(String userId, String... taskIds){
		for(String xid:taskIds){
			this.execute(xid, TransferDataConstant.TRIGGER_TYPE_TIMER, userId);
		}
	}

	/**
	 * 执行
	 * @param xid 任务ID
	 * @param triggerType 触发方式 1 为定时执行  2 为手动执行
	 */
	private void execute(String xid, Integer triggerType, String userId) {
		// No executor is given, so the run goes to the common fork-join pool. The returned future
		// is not kept, so the ServiceException thrown below only completes it exceptionally and
		// never reaches doManual or doTimer.
		CompletableFuture.runAsync(
			() -> {
				TransferTemplateVO one = null;
				try {
					// Called before the template is loaded, so a missing or invalid template still
					// ends in an error entry through the catch block.
					iPubTransferDataLogService.start(xid, triggerType, userId);

					one = this.getOneById(xid);

					this.validateRequiredInfo(xid, one);

					BaseDao sourceBaseDao = new BaseDao(one.getSourceDsName());

					BaseDao targetBaseDao = new BaseDao(one.getTargetDsName());

					String getSql = one.getGetSql();
					
					// 传输模式 1 为增量传输
					boolean isAddTransfer = one.getTransferMode() == TransferTemplateVO.TRANSFER_TYPE_ADD;

					// The placeholder is replaced once, so every page of this run uses the same
					// starting time even though lastTime is saved after each page. With no
					// previous time, it becomes an empty quoted string.
					if(isAddTransfer) {
						BPDateTime lastTime = one.getLastTime();
						// 上次同步的时间，就是本次同步的起始时间
						if(PubUtil.isEmpty(lastTime))
							getSql = getSql.replace(TransferTemplateVO.VAR_LAST_TIME, "''");
						else
							getSql = getSql.replace(TransferTemplateVO.VAR_LAST_TIME, "'" + lastTime + "'");
					}

					String _prefixInfo = "[" + one.getName() + "] ";
					log.info(">>{}传输任务名：{}，任务标识：{}，开始执行传输任务...", _prefixInfo, one.getName(), one.getId());
					log.info(">>{}触发执行方式：{}", _prefixInfo, (triggerType == TransferDataConstant.TRIGGER_TYPE_TIMER ? "定时执行" : "手动执行"));
					log.info(">>{}传输模式：{}", _prefixInfo, (isAddTransfer ? "增量传输" : "全量传输"));

					// 是否在传输前清空表中的历史数据
					boolean clearTargetTableDataBeforeTransfer = PubUtil.isTrue(one.getTargetClearBeforeTransfer());
					if(clearTargetTableDataBeforeTransfer) {
						log.info(">>{}已启用传输前清空目标表功能！", _prefixInfo);
					}
					log.info(">>{}唯一识别字段：{}（目标表中的重复数据将会被覆盖）", _prefixInfo, one.getTargetIdField());
					if(isAddTransfer) {
						log.info(">>{}上次增量同步位置：{}，将由此往后同步", _prefixInfo, one.getLastTime());
					}else {
						log.info(">>{}上次执行时间：{}", _prefixInfo, one.getLastTime());
					}

					String dbType = sourceBaseDao.getDbType();

					// 目标表字段
					String targetTableName = one.getTargetTableName();
					Record<String, Record> targetRealFieldsRecord = DBInfoUtil.getTableFields(targetBaseDao.getDsName(), targetBaseDao.getDsStoreName(), targetTableName);

					// Lower-cased so the column match below ignores case differences between
					// source and target.
					List<String> targetRealFields = targetRealFieldsRecord.keySet().stream().map(
						m -> m.toLowerCase(Locale.ROOT)
					).collect(Collectors.toList());

					// 根据SQL获取字段
					List<DBInfoUtil.TableFieldInfo> targetFieldInfos = DBInfoUtil.getTableFieldsBySql(SQLUtil.getPagingSQL(dbType, getSql, 1l, 1l), sourceBaseDao.getDsName(), sourceBaseDao.getDsStoreName());
					if(PubUtil.isEmpty(targetFieldInfos)){
						log.error(">>{}从取数SQL中没有分析出任何字段，请检查取数SQL设置是否正确：" + getSql, _prefixInfo);
						throw new ServiceException("从取数SQL中没有分析出任何字段，请检查取数SQL设置是否正确：" + getSql);
					}
					// Only result columns that also exist in the target table are inserted; other
					// columns are dropped without a warning.
					String[] targetFields = targetFieldInfos.stream().map(m -> m.getField()).filter(
						m-> targetRealFields.contains(m.toLowerCase(Locale.ROOT))
					).collect(Collectors.toList()).toArray(new String[0]);

					int page = 1, pageSize = 1000;
					List<Record> pageData = null;
					String maxTime = "";
					String lastTimeField = one.getLastTimeField();
					String targetIdField = one.getTargetIdField();
					int totalCount = 0;

					if(clearTargetTableDataBeforeTransfer) {
						log.info(">>{}开始清空表...", _prefixInfo);
						targetBaseDao.executeUpdate("DELETE FROM " + targetTableName);
						log.info(">>{}表已清空。", _prefixInfo);
					}

					log.info(">>{}开始传输数据...", _prefixInfo);
					// 第一页必定执行，之后仅在上一页满页时继续
					while(page == 1 || (PubUtil.isNotEmpty(pageData) && pageData.size() == pageSize)) {
						log.info(">>{}开始传输第{}页数据...", _prefixInfo, page);

						String pagingSQL = SQLUtil.getPagingSQL(dbType, getSql, page++, pageSize);

						pageData = sourceBaseDao.executeQuery(pagingSQL, new RecordListProcessor());

						if(pageData.isEmpty()) {
							log.info(">>{}没有数据，已跳过。", _prefixInfo);
							continue;
						}

						totalCount += pageData.size();

						// 删除老数据
						SqlAndParameter sqlAndParameter = SQLUtil.getInSQLWhere(targetIdField, pageData.stream().map(r -> (Serializable) r.get(targetIdField)).collect(Collectors.toList()), false);

						// Deleting the page's IDs before inserting means rows already in the
						// target are overwritten rather than duplicated.
						targetBaseDao.executeUpdate("DELETE FROM " + targetTableName + " WHERE " + sqlAndParameter.getSql(), sqlAndParameter.getSqlParameter());

						RecordDbUtil.saveRecordList(targetBaseDao, pageData, targetTableName, targetFields);

						// 实时进行进度记录
						iPubTransferDataLogService.process(xid, totalCount);

						if(isAddTransfer){
							for(Record pageDatum : pageData){
								// maxTime starts empty, so the first value always replaces it.
								// Values compare as strings, which follows time order only when
								// every value has the same fixed-width format.
								if(maxTime.compareTo(pageDatum.getString(lastTimeField)) < 0){
									maxTime = pageDatum.getString(lastTimeField); 
								}
							}
							one.setLastTime(PubUtil.getValueBPDateTime(maxTime));
							// Saved after every page, so a later failure keeps the position
							// reached by the pages already copied.
							this.saveOne(one);
						}

						log.info(">>{}已传输完成（{}条）。", _prefixInfo, pageData.size());
					}
					if(isAddTransfer && PubUtil.isNotEmpty(maxTime)) {
						log.info(">>{}本次增量同步位置：{}", _prefixInfo, PubUtil.getValueBPDateTime(maxTime));
					}

					log.info(">>{}本次共传输{}条数据。", _prefixInfo, totalCount);

					log.info("<<{}传输任务名：{}，任务标识：{}，已执行完毕！", _prefixInfo, one.getName(), one.getId());
					
					iPubTransferDataLogService.success(xid);
					
					// 如果不是增量传输，那更新上次执行时间
					if(!isAddTransfer){
						// Reached only after success, so a failed full run leaves the previous
						// time in place.
						one.setLastTime(new BPDateTime());
						this.saveOne(one);
					}
				} catch(Exception e) {
					e.printStackTrace();
					// 重复执行被拒绝（TransferException）时，执行中的日志属于另一次执行，不能标记为失败
					if(!(e instanceof TransferException))
						iPubTransferDataLogService.error(xid, e != null ? e.getMessage() : "");
					// one is still null when the failure happened before the template was loaded.
					throw new ServiceException("执行同步数据失败：任务id: " + xid + ",任务名: " + (one == null ? "null" : one.getName()), e);
				}
			}
		);
	}
}
