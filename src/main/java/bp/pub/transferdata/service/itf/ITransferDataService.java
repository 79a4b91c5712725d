/*
 * Declares the operations for running data transfers. They fetch one template or all timer-enabled
 * templates, and start transfers for given template IDs either manually or by timer.
 */
package bp.pub.transferdata.service.itf;

import bp.pub.transferdata.transfertemplate.vo.TransferTemplateVO;

import java.util.List;

public interface ITransferDataService {

    TransferTemplateVO getTransferTemplate(String transferTemplateId);

    /**
     * 获取所有配置了定时器的模板
     */
    List<TransferTemplateVO> getTransferTemplatesForUseTimer();

    /**
     * 手动触发传输。templateId:传输配置ID
     */
    void doManual(String operatorId, String... templateId);

    /**
     * 定时触发传输。templateId:传输配置ID
     */
    void doTimer(String operatorId, String... templateId);


}
