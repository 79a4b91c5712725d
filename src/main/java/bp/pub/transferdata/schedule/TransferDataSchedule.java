/*
 * Registers each transfer task that has its timer enabled as a cron job on a ten-thread scheduler
 * when Spring configures scheduling. configureTasks stores the registrar and calls start. start
 * needs the transfer log table to exist, and calls stop to cancel any jobs it scheduled earlier.
 * It then schedules one job per template, and each job calls doTimer with the configured system
 * user ID. The returned futures are kept in scheduledFutures so stop can cancel and clear them;
 * start relies on configureTasks having stored the registrar first.
 */
package bp.pub.transferdata.schedule;

import bp.pub.transferdata.config.TransferDataProperties;
import bp.pub.transferdata.service.itf.ITransferDataService;
import bp.pub.transferdata.transfertemplate.vo.TransferTemplateVO;
import bp.pub.transferdatalog.service.itf.IPubTransferDataLogService;
import bp.pub.util.PubUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.SchedulingConfigurer;
import org.springframework.scheduling.config.CronTask;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;

/**
 * 定时任务配置方法
 *
 */
@Slf4j
@Configuration
public class TransferDataSchedule implements SchedulingConfigurer {
	// 调度任务，用于停止调度任务
	private List<ScheduledFuture> scheduledFutures = new ArrayList<>();

	/**
	 * Set only by configureTasks; start reads its scheduler, so start must not run before
	 * configureTasks.
	 */
	private ScheduledTaskRegistrar scheduledTaskRegistrar;

	@Autowired
	private TransferDataProperties transferDataProperties;

	@Autowired
	private ITransferDataService iTransferDataService;

	@Autowired
	private IPubTransferDataLogService iPubTransferDataLogService;

	@Override
	public void configureTasks(ScheduledTaskRegistrar scheduledTaskRegistrar) {
		this.scheduledTaskRegistrar = scheduledTaskRegistrar;
		log.info("正在启动数据传输计划任务...");
		scheduledTaskRegistrar.setScheduler(new ScheduledThreadPoolExecutor(10));

		this.start();
	}

	/**
	 * 启动定时
	 */
	public void start() {
		if(!iPubTransferDataLogService.hasLogTable()) {
			log.error("数据传输日志表未在数据源[" + this.transferDataProperties.getLogDatasource() + "]中创建，请先创建表！");
			log.error("已退出启动命令！");
			return;
		}

		// 获取开启定时的传输任务
		List<TransferTemplateVO> transferTemplates = iTransferDataService.getTransferTemplatesForUseTimer();
		if(PubUtil.isEmpty(transferTemplates)) {
			log.info("没有找到开启定时任务的传输任务！");
			log.error("已退出启动命令！");
			return;
		}

		// 验证任务配置
		this.stop();
		boolean isValidate = true;
		for(TransferTemplateVO transferTemplateVO: transferTemplates) {
			String cronExpress = transferTemplateVO.getCronExpression();
			if(PubUtil.isEmpty(cronExpress)) {
				// The loop does not stop at the first gap, so every template missing a cron
				// expression is logged in one pass.
				if(isValidate) isValidate = false;
				log.error("数据传输任务[{}][{}]开启了定时任务，但是没有配置cron表达式，请配置！", transferTemplateVO.getName(), transferTemplateVO.getId());
			}
		}
		if(!isValidate) {
			log.error("数据传输任务配置不正确，请检查！");
			log.error("已退出启动命令！");
			return;
		}
		String systemUserId = this.transferDataProperties.getSystemUserId();

		// 输出启动参数
		log.info("数据传输配置文件路径(bp.transfer-data.config-filepath): {}", this.transferDataProperties.getConfigFilePath());
		log.info("任务定时调度系统用户ID(bp.transfer-data.system-userid): {}", systemUserId);
		log.info("数据传输任务日志表数据源(bp.transfer-data.log-datasource): {}", this.transferDataProperties.getLogDatasource());

		// 加入调度表
		for(TransferTemplateVO transferTemplateVO: transferTemplates) {
			CronTask cronTask = new CronTask(
				//LambdaRunnable
				()->{
					// The job only hands the task ID to doTimer, which starts the transfer
					// asynchronously, so each firing returns quickly.
					iTransferDataService.doTimer(systemUserId, transferTemplateVO.getId());
				}, 
				transferTemplateVO.getCronExpression()
			);
			scheduledFutures.add(
				//将任务添加到调度计划
				this.scheduledTaskRegistrar.getScheduler().schedule(cronTask.getRunnable(), cronTask.getTrigger())
			);
			
			log.info("数据传输任务[{}][{}]已加入定时计划任务中，cron表达式为：{}", transferTemplateVO.getName(), transferTemplateVO.getId(), transferTemplateVO.getCronExpression());
		}

		log.info("数据传输计划任务已启动。");
	}

	/**
	 * 停止定时
	 */
	public void stop() {
		this.iPubTransferDataLogService.resetProcessStatusOfAllTaskForRunning();
		log.info("已重置执行中的任务状态.");
		if(scheduledFutures.isEmpty()) return;
		// 停止调度
		this.scheduledFutures.forEach((ScheduledFuture sf)->{sf.cancel(true);});

		this.scheduledFutures.clear();
		log.info("数据传输计划任务已停止。");
	}
}
