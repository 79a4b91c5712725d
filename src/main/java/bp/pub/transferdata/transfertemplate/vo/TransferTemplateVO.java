/*
 * Holds one transfer template. A source query runs against a source data source, and its rows are
 * written into a target table, ID field and data source, optionally clearing the table first.
 * Lombok generates getters and setters for every field.
 */
package bp.pub.transferdata.transfertemplate.vo;

import bp.pub.lang.BPBoolean;
import bp.pub.lang.BPDateTime;
import bp.pub.valueobject.BaseVO;

import lombok.Getter;
import lombok.Setter;

/**
 * transferMode takes TRANSFER_TYPE_ALL (0) for full transfers or TRANSFER_TYPE_ADD (1) for
 * incremental ones. The incremental fields lastTimeField and lastTime, and the ${lastTime}
 * placeholder in getSql, are documented for the incremental mode.
 */
@Getter
@Setter
public class TransferTemplateVO extends BaseVO {

    /**
     * ID
     */
    private String id;
    /**
     * 名称
     */
    private String name;
    /**
     * 源查询语句
     */
    private String getSql;
    /**
     * 传输模式
     * {@link TransferTemplateVO#TRANSFER_TYPE_ALL}全量，{@link TransferTemplateVO#TRANSFER_TYPE_ADD}增量
     */
    private Integer transferMode;
    /**
     * 是否启用定时器
     */
    private BPBoolean useTimer;
    /**
     * 定时器表达式
     */
    private String cronExpression;
    /**
     * 增量同步使用，对应源getSql的增量判断字段
     */
    private String lastTimeField;
    /**
     * 上次传输结尾时间，增量同步使用
     */
    private BPDateTime lastTime;
    /**
     * 源数据源
     */
    private String sourceDsName;
    /**
     * 目标数据源
     */
    private String targetDsName;
    /**
     * 目标表名
     */
    private String targetTableName;
    /**
     * 目标表ID字段
     */
    private String targetIdField;
    /**
     * 传输数据之前是否清空目标表。
     */
    private BPBoolean targetClearBeforeTransfer;

    /**
     * 增量参数，SQL中上次传输时间的占位变量
     */
    public static final String VAR_LAST_TIME = "${lastTime}";
    /**
     * 传输类型：全部
     */
    public static final int TRANSFER_TYPE_ALL = 0;
    /**
     * 传输类型：增量
     */
    public static final int TRANSFER_TYPE_ADD = 1;
}
