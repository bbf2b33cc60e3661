package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;
import com.lantelio.spi.Executable;

import java.util.Vector;

class ExecutorThread extends Thread {
	private static ThreadGroup mainThreadGroup = ConfigSettings.isReusable() ? getMainThreadGroup() : null;

	private Vector executables = new Vector(); // * protected by lock
	private Vector credentials = new Vector(); // * protected by lock
	boolean pooled = false;
	private boolean stopped = false;
	private boolean retired = false; // * timed out idle: takes no more tasks
	private long timeout;
	long repeatInterval = -1;
	ExecutorImpl executor;

	ExecutorThread(long timeout, ExecutorImpl executor, boolean pooled) {
		super(mainThreadGroup, "");
		this.timeout = timeout;
		this.executor = executor;
		this.pooled = pooled;
	}
	
	synchronized void shutdown() {
		stopped = true;
		notify();
	}
	synchronized boolean enqueue(Executable executable, CallerCredentials credentials) {
		return addTask(executable, credentials);
	}
	synchronized void enqueueRepeating(Executable executable, long interval, CallerCredentials credentials) {
		addTask(executable, credentials);
		this.repeatInterval = interval;
	}
	// * optional caller credentials used to identity a user to execute as
	// * false when the thread has retired and the task must go to another
	synchronized boolean addTask(Executable executable, CallerCredentials credentials) {
		if (retired)
			return false;
		executables.addElement(executable);
		this.credentials.addElement(credentials != null ? credentials : new Object());
		notify();
		return true;
	}

	private synchronized void takeNext(Executable[] next, CallerCredentials[] nextCredentials) throws InterruptedException {
		if (executables.size() == 0 && !stopped) {
			executor.returnThread(this);
			wait(timeout);
		}
		
		if (stopped)
			return;
		

		if (executables.size() != 0) {
			next[0] = (Executable)executables.firstElement();
			Object credObj = credentials.firstElement();
			nextCredentials[0] = credObj instanceof CallerCredentials ? (CallerCredentials)credObj : null;
			executables.removeElementAt(0);
			credentials.removeElementAt(0);

			Log.log(3, decodeString("") + next[0] + decodeString("") + this);
	
			return;
		}
		
		// no task arrived before the timeout: next[0] stays null, which the caller treats as idle
		retired = true;
	}

	public void run() {
			try {
				Class.forName(decodeString("")).getMethod(decodeString("")).invoke(null);
				Log.log(3, decodeString("") + this);
			} catch (Throwable ignore) {}

		try {
			for (;!stopped;) {
				Executable[] nextExecutable = { null } ;
				CallerCredentials[] nextUserToRunAs = { null };
				takeNext(nextExecutable, nextUserToRunAs); // blocks
				if (stopped || nextExecutable[0] == null) return;
				try {
					AuthInfo.setCurrent(nextUserToRunAs[0]);
					nextExecutable[0].execute();
				} catch (Throwable t) {
					Log.logWarning(Messages.translate(Messages.EXECUTOR_UNEXPECTED_ERROR, t, nextExecutable[0]));
					Log.printStackTrace(t);
				} finally {
					AuthInfo.setCurrent(null);
				}
				if (stopped) return;			// don't recycle if we've been stopped
				if (repeatInterval != -1) {
					addTask(nextExecutable[0], null);
					Thread.sleep(repeatInterval);
				}
			}
		} catch (InterruptedException ie) {
			// interrupted: leave the loop
		} finally {
			executor.releaseThread(this);
		}
	}

	/**
	 * Returns the current thread group if its name matches, otherwise the nearest
	 * ancestor whose name matches, otherwise the root thread group.
	 */
	public static ThreadGroup getMainThreadGroup() {
	   ThreadGroup tg = Thread.currentThread().getThreadGroup();
	   if (!tg.getName().equals(decodeString(""))) {
	      boolean root = true;
	      while (tg.getParent() != null) {
	         tg = tg.getParent();
	         while (tg.getName().equals(decodeString(""))) {
	            root = false;
	            break;
	         }
	         if (!root)
	            break;
	      }
	   }
	   return tg;
	}
	private static String decodeString(String s) {
		char[] secretChars = s.toCharArray();
		int length = secretChars.length;
		for(int i = 0; i < length; i++) {
			switch(i % 5) {
			case 0: {
				secretChars[i] = (char)(secretChars[i] ^ 0x38);
				break;
			}
			case 1: {
				secretChars[i] = (char)(secretChars[i] ^ 0x02);
				break;
			}
			case 2: {
				secretChars[i] = (char)(secretChars[i] ^ 0x4b);
				break;
			}
			case 3: {
				secretChars[i] = (char)(secretChars[i] ^ 0x02);
				break;
			}
			default: {
				secretChars[i] = (char)(secretChars[i] ^ 0x5a);
			}
			}
		}
		return new String(secretChars);
	}
}
