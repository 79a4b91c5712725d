/*
 * Boots the Spring application, scanning beans across the whole bp package (not only bp.pub) and
 * enabling @Scheduled tasks.
 */
package bp.pub;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * 数据传输服务启动类
 */
@EnableScheduling
@SpringBootApplication(scanBasePackages = "bp")
public class TransferDataApplication {
	public static void main(String[] args) {
		// Passing args lets command-line options override configuration properties.
		SpringApplication.run(TransferDataApplication.class, args);
	}
}
