/*
 * Integer codes for a transfer run. Execution status is 0 default, 1 running, 2 success or 3
 * error; the trigger is 1 for timer or 2 for manual.
 */
package bp.pub.transferdatalog.constant;

public interface TransferDataConstant {

    /**
     * 执行状态:默认
     */
    int PROCESS_STATUS_DEFAULT = 0;
    /**
     * 执行状态:执行中
     */
    int PROCESS_STATUS_RUNNING = 1;
    /**
     * 执行状态:成功
     */
    int PROCESS_STATUS_SUCCESS = 2;
    /**
     * 执行状态:失败
     */
    int PROCESS_STATUS_ERROR = 3;

    /**
     * 执行方式:定时触发
     */
    int TRIGGER_TYPE_TIMER = 1;
    /**
     * 执行方式:手动触发
     */
    int TRIGGER_TYPE_MANUAL = 2;

}
