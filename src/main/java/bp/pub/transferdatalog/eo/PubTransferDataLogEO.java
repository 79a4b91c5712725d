/*
 * Maps one row of pub_transfer_data_log, recording a single transfer run. Each row holds the task
 * and mode that ran and who started it. It also holds the begin and end times, status and trigger
 * codes, transferred count, error text and incremental position. The string constants repeat the
 * field names so code can refer to fields without literal strings.
 */
package bp.pub.transferdatalog.eo;

import bp.jdbc.framework.annotation.eo.EnableTimestamp;
import bp.jdbc.framework.annotation.eo.IdField;
import bp.jdbc.framework.annotation.eo.TableName;
import bp.jdbc.framework.annotation.eo.strategy.instance.idstrategy.SnowFlakeStrIdGenerationStrategy;
import bp.jdbc.framework.entityobject.BaseEO;
import bp.pub.lang.BPDateTime;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Schema(name = "PubTransferDataLogEO", description = "数据传输日志")
@TableName("pub_transfer_data_log")
public class PubTransferDataLogEO extends BaseEO {
    @Schema(description = "时间戳")
    @EnableTimestamp
    private BPDateTime ts;
    @Schema(description = "主键")
    @IdField(value = SnowFlakeStrIdGenerationStrategy.class)
    private String id;
    @Schema(description = "创建人ID")
    private String creatorId;
    @Schema(description = "开始时间")
    private BPDateTime beginDate;
    @Schema(description = "结束时间")
    private BPDateTime endDate;
    /**
     * Holds one of the TransferDataConstant PROCESS_STATUS codes, 0 to 3.
     */
    @Schema(description = "执行状态")
    private Integer processStatus;
    /**
     * Holds TransferDataConstant TRIGGER_TYPE_TIMER (1) or TRIGGER_TYPE_MANUAL (2).
     */
    @Schema(description = "执行方式")
    private Integer triggerType;
    @Schema(description = "传输数据量")
    private Integer totalCount;
    @Schema(description = "错误信息")
    private String errmsg;
    @Schema(description = "任务ID")
    private String taskId;
    /**
     * Same type as TransferTemplateVO.lastTime, which the template describes as the end time of
     * the previous incremental transfer.
     */
    @Schema(description = "上次增量位置")
    private BPDateTime lastTime;
    @Schema(description = "传输任务名")
    private String taskName;
    /**
     * Uses the template codes TRANSFER_TYPE_ALL (0) and TRANSFER_TYPE_ADD (1).
     */
    @Schema(description = "传输模式")
    private Integer transferMode;


    /**
     * 时间戳
     */
    public static final String TS = "ts";
    /**
     * 主键
     */
    public static final String ID = "id";
    /**
     * 创建人ID
     */
    public static final String CREATOR_ID = "creatorId";
    /**
     * 开始时间
     */
    public static final String BEGIN_DATE = "beginDate";
    /**
     * 结束时间
     */
    public static final String END_DATE = "endDate";
    /**
     * 执行状态
     */
    public static final String PROCESS_STATUS = "processStatus";
    /**
     * 执行方式
     */
    public static final String TRIGGER_TYPE = "triggerType";
    /**
     * 传输数据量
     */
    public static final String TOTAL_COUNT = "totalCount";
    /**
     * 错误信息
     */
    public static final String ERRMSG = "errmsg";
    /**
     * 任务ID
     */
    public static final String TASK_ID = "taskId";
    /**
     * 上次增量位置
     */
    public static final String LAST_TIME = "lastTime";
    /**
     * 传输任务名
     */
    public static final String TASK_NAME = "taskName";
    /**
     * 传输模式
     */
    public static final String TRANSFER_MODE = "transferMode";
}
