package bp.pub.transferdata.config;

import lombok.Getter;
import lombok.Setter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 数据传输配置参数
 *
 */
@Getter
@Setter
@Component
@ConfigurationProperties(prefix = "bp.transfer-data")
public class TransferDataProperties {
	// 定时调度使用的系统用户ID
	@Value("${bp.transfer-data.system-userid:100000000000000000}")
	private String systemUserId;

	// 传输日志表所在的数据源
	@Value("${bp.transfer-data.log-datasource:platform}")
	private String logDatasource;

	// 传输配置文件地址
	@Value("${bp.transfer-data.config-filepath:classpath:transfer.xml}")
	private String configFilePath;

}
