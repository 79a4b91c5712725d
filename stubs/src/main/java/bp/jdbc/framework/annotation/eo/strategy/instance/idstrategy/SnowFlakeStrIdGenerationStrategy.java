// Stand-in for the bp framework: snowflake-style ids as text (milliseconds since 2020 << 22, then a sequence).
package bp.jdbc.framework.annotation.eo.strategy.instance.idstrategy;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

public class SnowFlakeStrIdGenerationStrategy implements Supplier<String> {
	private static final long EPOCH = 1577836800000L;

	private static final AtomicLong LAST = new AtomicLong();

	@Override
	public String get() {
		return String.valueOf(LAST.updateAndGet(last -> Math.max(last + 1, (System.currentTimeMillis() - EPOCH) << 22)));
	}
}
