/*
 * Exposes the transfer log over HTTP under /bp/pub/transferdatalog. A GET lists logs between two
 * dates and a POST deletes one log by ID. Both delegate to the injected log service and wrap the
 * outcome in RetValue.
 */
package bp.pub.transferdatalog.controller;

import bp.pub.lang.BPDate;
import bp.pub.transferdatalog.service.itf.IPubTransferDataLogService;
import bp.pub.web.RetValue;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.constraints.NotEmpty;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 数据传输日志表 接口类
 */
@Validated
@Tag(name = "数据传输日志")
@RestController
@RequestMapping("/bp/pub/transferdatalog")
public class PubTransferDataLogController {

    @Autowired
    private IPubTransferDataLogService iPubTransferDataLogService;

    @Operation(summary = "查询日志")
    @GetMapping("/getLogs")
    public RetValue getLogs(@NotEmpty(message = "开始日期必填") BPDate beginDate, @NotEmpty(message = "截止日期必填") BPDate endDate) {
        // Nothing is filtered or reshaped here; whatever the service returns for the range becomes
        // the success payload.
        return RetValue.success(iPubTransferDataLogService.getLogs(beginDate, endDate));
    }

    @Operation(summary = "删除")
    @PostMapping(value = "/delete")
    public RetValue delete(String id) {
        iPubTransferDataLogService.deleteOneById(id);
        // Success is returned once deleteOneById completes without throwing.
        return RetValue.success();
    }

}
