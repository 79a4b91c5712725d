/*
 * Runs the data-transfer feature end to end inside a full Spring Boot context on a random port,
 * against three H2 in-memory databases: platform holds the log table, and source and target hold
 * the tables to copy. Before the context starts, settings copies the transfer-test.xml template to
 * a writable file, points the config path and the three data sources at it and at H2, and creates
 * the tables over plain JDBC. Each test starts with an empty log table, then drives the schedule,
 * the transfer service, the log service or the log HTTP endpoints. Results are checked through SQL
 * read back with BaseDao, captured console output and the lastTime values found in the copied XML.
 * Transfers are awaited by polling the log, so the tests also hold if a run ends after doTimer or
 * doManual returns.
 */
package bp.pub.transferdata;

import bp.jdbc.framework.dao.BaseDao;
import bp.jdbc.framework.processor.RecordListProcessor;
import bp.jdbc.framework.util.Record;
import bp.pub.transferdata.schedule.TransferDataSchedule;
import bp.pub.transferdata.service.itf.ITransferDataService;
import bp.pub.transferdata.transfertemplate.vo.TransferTemplateVO;
import bp.pub.transferdatalog.exception.TransferException;
import bp.pub.transferdatalog.service.itf.IPubTransferDataLogService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ClassPathResource;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * 数据传输各项功能：H2内存库，经由完整的Spring上下文
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ExtendWith(OutputCaptureExtension.class)
class TransferDataTest {
	/**
	 * Working copy of the template outside the classpath, so saved lastTime values can be read
	 * back by savedLastTime; REPLACE_EXISTING resets it on every run.
	 */
	private static final Path XML = Path.of("target/transfer-test.xml");

	@Autowired
	private TransferDataSchedule schedule;

	@Autowired
	private ITransferDataService transferDataService;

	@Autowired
	private IPubTransferDataLogService logService;

	@Autowired
	private TestRestTemplate rest;

	/**
	 * Runs while the context is built, so the tables exist before any bean touches them; the
	 * suppliers are only read when Spring resolves the properties.
	 */
	@DynamicPropertySource
	static void settings(DynamicPropertyRegistry registry) throws Exception {
		Files.copy(new ClassPathResource("transfer-test.xml").getInputStream(), XML, StandardCopyOption.REPLACE_EXISTING);
		registry.add("bp.transfer-data.config-filepath", () -> "file:" + XML);
		for (String ds : List.of("platform", "source", "target")) {
			registry.add("bp.datasource." + ds + ".url", () -> url(ds));
			registry.add("bp.datasource." + ds + ".username", () -> "sa");
			registry.add("bp.datasource." + ds + ".password", () -> "");
		}
		// The log table's DDL comes from the same classpath script the application ships, so
		// column names match what the service writes.
		sql("platform", new String(new ClassPathResource("sql/pub_transfer_data_log.sql").getInputStream().readAllBytes()));
		// src has an extra column that dst lacks, so the full transfer must skip it; isrc and idst
		// carry updated_at for the incremental task.
		sql("source", "create table src (id int primary key, name varchar(20), extra varchar(20))",
			"create table isrc (id int primary key, name varchar(20), updated_at timestamp)");
		sql("target", "create table dst (id int primary key, name varchar(20))",
			"create table idst (id int primary key, name varchar(20), updated_at timestamp)");
	}

	@BeforeEach
	void clearLogs() throws Exception {
		// Source and target rows are not cleared here, so each transfer test empties its own
		// tables; awaitLog and the count checks assume only the current test's logs exist.
		sql("platform", "delete from pub_transfer_data_log");
	}

	@Test
	void startSchedulesTimerTasks(CapturedOutput output) {
		schedule.start();
		// The expected output shows full and inc registered as timer tasks while clear is not.
		assertThat(output).contains("[full]已加入定时计划任务中", "[inc]已加入定时计划任务中", "数据传输计划任务已启动。").doesNotContain("[clear]已加入");
	}

	@Test
	void startRefusedWithoutLogTable(CapturedOutput output) throws Exception {
		// Only output printed after this point is checked.
		int from = output.length();
		sql("platform", "alter table pub_transfer_data_log rename to log_away");
		try {
			schedule.start();
		} finally {
			// Restores the table in finally, so later tests still have it even if start throws.
			sql("platform", "alter table log_away rename to pub_transfer_data_log");
		}
		assertThat(output.subSequence(from, output.length())).contains("请先创建表").doesNotContain("已加入定时计划任务中");
	}

	@Test
	void startRefusedForTimerTaskWithoutCron(CapturedOutput output) {
		TransferTemplateVO full = transferDataService.getTransferTemplate("full");
		String cron = full.getCronExpression();
		// The check below relies on start reading this same template object, so nulling its cron
		// here is what start sees.
		full.setCronExpression(null);
		int from = output.length();
		try {
			schedule.start();
			assertThat(output.subSequence(from, output.length())).contains("[full]开启了定时任务，但是没有配置cron表达式").doesNotContain("已加入定时计划任务中");
		} finally {
			full.setCronExpression(cron);
			// Restores the cron and starts again, so the schedule is left in its normal state for
			// later tests.
			schedule.start();
		}
	}

	// 多页、同ID覆盖、目标表没有的列跳过
	@Test
	void timerFullTransfer() throws Exception {
		sql("source", "delete from src", "insert into src select \"X\", 'n' || \"X\", 'e' from system_range(1, 1500)");
		sql("target", "delete from dst", "insert into dst values (1, 'old'), (9999, 'kept')");
		transferDataService.doTimer("sys", "full");
		assertThat(awaitLog("full")).containsEntry("process_status", 2).containsEntry("trigger_type", 1)
			.containsEntry("total_count", 1500).containsEntry("creator_id", "sys");
		// Target starts with ids 1 and 9999; 1500 source rows overwrite id 1 and add 1499 more,
		// giving 1500 + 1 = 1501 rows.
		assertThat(value("target", "select count(*) from dst")).isEqualTo("1501");
		assertThat(value("target", "select name from dst where id = 1")).isEqualTo("n1");
		assertThat(savedLastTime("full")).startsWith(LocalDate.now().toString());
	}

	@Test
	void incrementalTransfer() throws Exception {
		// Rows 1 and 2 are dated 2026, row 3 is dated 2025; the first run has no lastTime, so all
		// three are copied and the latest updated_at, 2026-01-02 10:00:00, is saved.
		sql("source", "delete from isrc", "insert into isrc values (1, 'a', '2026-01-01 10:00:00'), (2, 'b', '2026-01-02 10:00:00'), (3, 'c', '2025-12-31 10:00:00')");
		sql("target", "delete from idst");
		transferDataService.doTimer("sys", "inc");
		assertThat(awaitLog("inc")).containsEntry("process_status", 2).containsEntry("last_time", null);
		assertThat(savedLastTime("inc")).isEqualTo("2026-01-02 10:00:00");

		// Clears the first run's log so awaitLog finds the second run's log.
		clearLogs();
		// Row 4 is newer than the saved lastTime, but row 1 changes its name without changing
		// updated_at, so only row 4 is copied: total_count 1, four target rows, and id 1 keeps
		// 'a'.
		sql("source", "insert into isrc values (4, 'd', '2026-01-03 10:00:00')", "update isrc set name = 'changed' where id = 1");
		transferDataService.doTimer("sys", "inc");
		assertThat(awaitLog("inc")).containsEntry("process_status", 2).containsEntry("total_count", 1)
			.containsEntry("last_time", Timestamp.valueOf("2026-01-02 10:00:00"));
		assertThat(value("target", "select count(*) from idst")).isEqualTo("4");
		assertThat(value("target", "select name from idst where id = 1")).isEqualTo("a");
		assertThat(savedLastTime("inc")).isEqualTo("2026-01-03 10:00:00");
	}

	// 手动执行，传输前清空目标表
	@Test
	void manualTransferClearingTarget() throws Exception {
		sql("source", "delete from src", "insert into src values (1, 'a', 'e')");
		sql("target", "delete from dst", "insert into dst values (9999, 'old')");
		transferDataService.doManual("u1", "clear");
		assertThat(awaitLog("clear")).containsEntry("process_status", 2).containsEntry("trigger_type", 2).containsEntry("creator_id", "u1");
		// Row 9999 is removed by the clearing, so only the single source row remains.
		assertThat(value("target", "select count(*) from dst")).isEqualTo("1");
		assertThat(value("target", "select name from dst")).isEqualTo("a");
	}

	// 缺配置、SQL错误：日志状态3并记录错误信息
	@Test
	void failingTransfersEndInError() throws Exception {
		transferDataService.doManual("u1", "broken", "badsql");
		Record broken = awaitLog("broken");
		assertThat(broken).containsEntry("process_status", 3);
		// A template with no settings reports every required field in one message.
		assertThat(broken.getString("errmsg")).contains("sourceDsName必填", "targetDsName必填", "transferMode必填", "getSql必填", "targetTableName必填");
		assertThat(awaitLog("badsql")).containsEntry("process_status", 3).containsEntry("trigger_type", 2);
		// Case is ignored because H2 may report identifiers in either case.
		assertThat(awaitLog("badsql").getString("errmsg")).containsIgnoringCase("missing_table");
	}

	@Test
	void secondRunWhileRunningIsRefused() throws Exception {
		// Leaves a log with status 1 for full, so any further start for full must be refused.
		String running = logService.start("full", 2, "u1");
		assertThrows(TransferException.class, () -> logService.start("full", 2, "u1"));
		transferDataService.doManual("u1", "full");
		// Gives an asynchronous run time to write a log, if doManual were to start one.
		Thread.sleep(1000);
		assertThat(value("platform", "select count(*) from pub_transfer_data_log")).isEqualTo("1");
		assertThat(status(running)).isEqualTo("1");
	}

	@Test
	void getLogsByBeginDate() {
		String id = logService.start("full", 2, "u1");
		String url = "/bp/pub/transferdatalog/getLogs?beginDate={b}&endDate={e}";
		String today = LocalDate.now().toString(), tomorrow = LocalDate.now().plusDays(1).toString();
		// A log created today falls inside a today-to-today range and outside a tomorrow-only
		// range.
		assertThat(rest.getForObject(url, String.class, today, today)).contains("\"success\":true", id);
		assertThat(rest.getForObject(url, String.class, tomorrow, tomorrow)).doesNotContain(id);
		assertThat(rest.getForObject("/bp/pub/transferdatalog/getLogs?endDate={e}", String.class, tomorrow)).contains("开始日期必填");
		assertThat(rest.getForObject("/bp/pub/transferdatalog/getLogs?beginDate={b}", String.class, today)).contains("截止日期必填");
	}

	@Test
	void deleteLogOverHttp() throws Exception {
		String id = logService.start("full", 2, "u1");
		rest.postForObject("/bp/pub/transferdatalog/delete?id={id}", null, String.class, id);
		assertThat(value("platform", "select count(*) from pub_transfer_data_log")).isEqualTo("0");
	}

	@Test
	void stopAndReset(CapturedOutput output) throws Exception {
		schedule.start();
		String full = logService.start("full", 2, "u1"), inc = logService.start("inc", 2, "u1");
		// Only running logs of full are reset to 0; inc's log stays at 1 until stop.
		logService.resetProcessStatusForRunning("full");
		assertThat(status(full)).isEqualTo("0");
		assertThat(status(inc)).isEqualTo("1");
		schedule.stop();
		assertThat(status(inc)).isEqualTo("0");
		assertThat(output).contains("数据传输计划任务已停止。");
		logService.deleteLog(full);
		assertThat(value("platform", "select count(*) from pub_transfer_data_log")).isEqualTo("1");
		// Templates must still be readable after the schedule is stopped.
		assertThat(transferDataService.getTransferTemplate("inc").getTargetTableName()).isEqualTo("idst");
	}

	private static String url(String ds) {
		// DB_CLOSE_DELAY=-1 keeps each in-memory database alive between connections, so the test's
		// connections and the application's see the same data; DATABASE_TO_LOWER makes unquoted
		// names lowercase, which is why Record keys such as process_status are lowercase.
		return "jdbc:h2:mem:" + ds + ";DATABASE_TO_LOWER=TRUE;DB_CLOSE_DELAY=-1";
	}

	private static void sql(String ds, String... statements) throws Exception {
		// A new connection per call; statements run in order in auto-commit mode.
		try (Connection connection = DriverManager.getConnection(url(ds), "sa", ""); Statement statement = connection.createStatement()) {
			for (String sql : statements) statement.execute(sql);
		}
	}

	/**
	 * Returns the first column of the first row as text, so a count of 1501 compares as "1501"; an
	 * empty result fails at rows.get(0).
	 */
	private static String value(String ds, String sql) throws Exception {
		List<Record> rows = new BaseDao(ds).executeQuery(sql, new RecordListProcessor());
		return String.valueOf(rows.get(0).values().iterator().next());
	}

	private static String status(String logId) throws Exception {
		// Reads a log's status as text, for example "1" while running and "0" after a reset.
		return value("platform", "select process_status from pub_transfer_data_log where id = '" + logId + "'");
	}

	// 等待任务唯一的日志离开执行中状态
	private static Record awaitLog(String taskId) throws Exception {
		// Up to 100 polls 100 ms apart, about 10 seconds, before the test fails.
		for (int i = 0; i < 100; i++) {
			List<Record> logs = new BaseDao("platform").executeQuery("select * from pub_transfer_data_log where task_id = '" + taskId + "'", new RecordListProcessor());
			if (!logs.isEmpty() && !Integer.valueOf(1).equals(logs.get(0).get("process_status"))) return logs.get(0);
			Thread.sleep(100);
		}
		throw new AssertionError("传输任务未结束：" + taskId);
	}

	// transfer.xml 中保存的 lastTime（全量传输在日志成功之后才保存，稍作等待）
	private static String savedLastTime(String taskId) throws Exception {
		// Matches from the task's <id> to the first <lastTime> before that template's closing tag,
		// so another template's lastTime is never picked up; DOTALL lets the match span lines and
		// group 2 holds the value.
		Pattern pattern = Pattern.compile("<id>" + taskId + "</id>((?!</TransferTemplateVO>).)*?<lastTime>([^<]*)", Pattern.DOTALL);
		// Up to 50 reads 100 ms apart, about 5 seconds, then null, which fails the caller's
		// assertion.
		for (int i = 0; i < 50; i++) {
			Matcher matcher = pattern.matcher(Files.readString(XML));
			if (matcher.find()) return matcher.group(2);
			Thread.sleep(100);
		}
		return null;
	}
}
