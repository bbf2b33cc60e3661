package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.*;

import com.lantelio.spi.Executable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.jupiter.api.Test;

class ExecutorImplTest {
	/** Runs the job through the executor and returns the thread that ran it. */
	static Thread run(ExecutorImpl executor, Object key) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		final AtomicReference<Thread> ran = new AtomicReference<Thread>();
		assertTrue(executor.executeOnce(new Executable() {
			public void execute() {
				ran.set(Thread.currentThread());
				done.countDown();
			}
		}, key, new CallerCredentialsImpl("D", "u", false)));
		assertTrue(done.await(5, TimeUnit.SECONDS));
		return ran.get();
	}

	static void awaitIdle(Thread t) throws InterruptedException {
		for (int i = 0; i < 500 && t.getState() != Thread.State.TIMED_WAITING; i++) Thread.sleep(10);
	}

	@Test
	void jobsRunOnceKeyedAndRepeatedly() throws Exception {
		assertNotNull(Dispatch.getExecutor(), "Dispatch's setup installs the executor");
		ExecutorImpl executor = new ExecutorImpl();
		executor.setIdleThreadTimeout(300);

		Thread once = run(executor, null);
		assertTrue(once.isDaemon());

		// a keyed job goes to the pool; the next one reuses the idle pooled thread
		Thread pooled = run(executor, "key");
		awaitIdle(pooled);
		assertSame(pooled, run(executor, "key"));
		// past the idle timeout the pooled thread retires, and a new one takes the next job
		pooled.join(5000);
		assertFalse(pooled.isAlive());
		assertNotSame(pooled, run(executor, "key"));

		final CountDownLatch three = new CountDownLatch(3);
		executor.executeRepeatedly(new Executable() {
			public void execute() {
				three.countDown();
			}
		}, 10);
		assertTrue(three.await(5, TimeUnit.SECONDS));
	}

	@Test
	void aJobHandedToAThreadAsItTimesOutStillRuns() throws Exception {
		ExecutorImpl executor = new ExecutorImpl();
		executor.setIdleThreadTimeout(50);
		for (Object key : new Object[] {null, "key"}) {
			Thread idle = run(executor, key);
			awaitIdle(idle);
			final CountDownLatch done = new CountDownLatch(1);
			synchronized (executor) {
				// the idle thread times out, and waits for the executor to let it go
				for (int i = 0; i < 500 && idle.getState() != Thread.State.BLOCKED; i++) Thread.sleep(10);
				assertTrue(executor.executeOnce(new Executable() {
					public void execute() {
						done.countDown();
					}
				}, key, null));
			}
			assertTrue(done.await(5, TimeUnit.SECONDS), "the job given as " + key + "'s thread timed out");
		}
	}
}
