/*
 * Measures time across start and stop pairs by adding up the milliseconds of each run; a repeated
 * start or stop is ignored, reset clears the sum and restarts the current run, and the reported
 * seconds include any run in progress, truncated.
 */
package unnamed;

public final class StopWatch {
	private long startTime = 0;
	private long elapsed = 0;
	private boolean running = false;

	public final void reset() {
		elapsed = 0;
		startTime = System.currentTimeMillis();
	}

	public final void start() {
		if (!running) {
			startTime = System.currentTimeMillis();
		}
		running = true;
	}

	public final void stop() {
		if (running) {
			elapsed += System.currentTimeMillis() - startTime;
		}
		running = false;
	}

	public final int getElapsedSeconds() {
		if (!running) {
			return (int) (elapsed / 1000);
		}
		long e = elapsed + (System.currentTimeMillis() - startTime);
		return (int) (e) / 1000;
	}
}
