/*
 * Runs Executable tasks on daemon ExecutorThread workers of three kinds: one thread per key when
 * keyedThreads is set, a pool capped at maxThreads, and one-off threads that are reused but not
 * counted against any limit. All lists and maps share this object's monitor. acquireThread waits
 * on it while the pool is full, and returnThread notifies it when a pooled worker goes idle. A
 * worker that refuses a task is dropped with releaseThread and the task is submitted again.
 * keysByThread also serves as the per-thread context store.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;
import com.lantelio.spi.Executable;
import com.lantelio.spi.Executor;

import java.util.Hashtable;
import java.util.Vector;

// default Executor implementation, running tasks on pooled daemon threads
// (keyed threads, one-off threads and threads for executeRepeatedly Executables)
public class ExecutorImpl implements Executor
{
	/**
	 * Read once per instance; when true, executeOnce gives each non-null key its own thread
	 * instead of using the pool.
	 */
	private boolean keyedThreads  = ConfigSettings.isProxyEnabled();
	/**
	 * threadsByKey and keysByThread are kept as inverse maps for keyed threads, and executeOnce
	 * and releaseThread update both together.
	 */
	private Hashtable threadsByKey = new Hashtable();
	private Hashtable keysByThread = new Hashtable();
	/**
	 * A pooled worker sits in threadsInUse while it has work and in idleThreadPool while idle, and
	 * moves between them under the monitor.
	 */
	private Vector threadsInUse = new Vector();
	private Vector idleThreadPool = new Vector();
	private Vector threadsOnce = new Vector();
	private Vector idleOnceThreads = new Vector();
	private int keyedThreadCount;
	/**
	 * Passed to each ExecutorThread constructor, so setIdleThreadTimeout affects only threads
	 * created afterwards; it is 0 until set.
	 */
	private long idleThreadTimeout;
	/**
	 * Caps both the pool size in acquireThread and the number of keyed threads in executeOnce.
	 */
	private int maxThreads = ConfigSettings.getThreadCount();
	private long threadNameCounter = 0;

	public ExecutorImpl()
	{
		Log.logDebug(decodeString("")+maxThreads);
	}


	/**
	 * For a keyed pooled worker the key entry is removed first; a worker with no key entry returns
	 * at once, so releasing it twice does nothing more. Depending on Dispatch.controlFlag the
	 * method stops after the keyed or pooled lists, or also clears the one-off lists.
	 */
	synchronized void releaseThread(ExecutorThread et)
	{
		Log.logDebug(decodeString("")+et+decodeString(""));
		if(et.pooled)
		{
			if(keyedThreads)
			{
				Object key = keysByThread.remove(et);
				if(key == null)
				{
					return;
				}
				threadsByKey.remove(key);
				Log.logDebug(decodeString("")+et+decodeString("")+key+decodeString(""));
				if(Dispatch.controlFlag == false) return;
			}
			threadsInUse.removeElement(et);
			idleThreadPool.removeElement(et);
			if(Dispatch.controlFlag == false) return;
		}
		threadsOnce.removeElement(et);
		idleOnceThreads.removeElement(et);
	}


	// return a worker thread to its idle pool
	void returnThread(ExecutorThread et)
	{
		Log.log(3,decodeString("")+et);
		// A pooled worker not found in threadsInUse is left alone; otherwise it joins the idle
		// list, and notify wakes one caller blocked in acquireThread.
		if(et.pooled)
		{
			boolean wasInUse = false;
			synchronized(this)
			{
				if(threadsInUse.removeElement(et))
				{
					wasInUse = true;
					idleThreadPool.addElement(et);
					notify();
				}
			}
			if(!wasInUse)
			{
				return;
			}
			Log.log(3,decodeString("")+et);
			if(Dispatch.controlFlag == false) return;
		}
		// A one-off worker moves to idleOnceThreads only if threadsOnce still holds it, so a
		// worker already released is not made available again.
		synchronized(this)
		{
			if((threadsOnce.removeElement(et)))
			{
				idleOnceThreads.addElement(et);
				Log.log(3,decodeString("")+et);
			}
		}
	}


	// take an idle pooled thread or create a new one, waiting while all maxThreads are in use
	private synchronized ExecutorThread acquireThread()
	{
		// When Dispatch.controlFlag is false, the loop hands out a thread as soon as fewer than
		// maxThreads are in use.
		boolean flag = Dispatch.controlFlag;
		Log.log(3,decodeString("")+threadsInUse.size()+decodeString(""));
		boolean mayAcquire = !flag;
		while(true)
		{
			int logLevel;
			if(mayAcquire)
			{
				// Equality is enough because threadsInUse grows only below, one element at a time,
				// under this lock. Example: with maxThreads 2 and two busy workers, a third caller
				// waits until returnThread frees one.
				if(threadsInUse.size() == maxThreads)
				{
					mayAcquire = false;
					continue;
				}
				logLevel = idleThreadPool.size();
				if(!flag)
				{
					ExecutorThread et=null;
					// The oldest idle worker is reused first; a new unstarted thread, named with
					// an increasing counter, is created only when the idle list is empty.
					if(idleThreadPool.size() != 0)
					{
						Log.log(3,decodeString("")+idleThreadPool.size()+decodeString(""));
						et = (ExecutorThread)idleThreadPool.firstElement();
						idleThreadPool.removeElementAt(0);
						Log.log(3,decodeString("")+et);
					}
					else
					{
						et = new ExecutorThread(idleThreadTimeout,this,true);
						et.setDaemon(true);
						et.setName(decodeString("")+threadNameCounter);
						threadNameCounter++;
						Log.log(3,decodeString("")+et);
					}
					threadsInUse.addElement(et);
					return et;
				}
			}
			else
			{
				logLevel = 3;
			}
			Log.log(logLevel,decodeString(""));
			try
			{
				// wait releases the monitor so returnThread can add an idle worker and notify;
				// after waking, the size check runs again.
				wait();
			}
			catch(InterruptedException ie)
			{
				// keep the interrupt and give up: the caller is told the task was not taken
				Thread.currentThread().interrupt();
				return null;
			}
			mayAcquire = true;
		}
	}


	/**
	 * Takes the first idle one-off worker or creates a new unstarted daemon thread, then records
	 * it in threadsOnce; unlike acquireThread it never waits.
	 */
	private synchronized ExecutorThread acquireOnceThread()
	{
		ExecutorThread et=null;
		if(idleOnceThreads.size() != 0)
		{
			et = (ExecutorThread)idleOnceThreads.firstElement();
			idleOnceThreads.removeElementAt(0);
			Log.log(3,decodeString("")+et);
		}
		else
		{
			et = new ExecutorThread(idleThreadTimeout,this,false);
			et.setDaemon(true);
			et.setName(decodeString(""));
			Log.log(3,decodeString("")+et);
		}
		threadsOnce.addElement(et);
		return et;
	}


	/**
	 * Returns false only when no worker could be had, either because the keyed-thread limit was
	 * reached or because acquireThread was interrupted. A null key always uses a one-off thread,
	 * even when keyedThreads is set.
	 */
	public boolean executeOnce(Executable executable, Object key, CallerCredentials credentials)
	{
		if(key == null)
		{
			ExecutorThread et = acquireOnceThread();
			if (!et.enqueue(executable, credentials))
			{
				// it retired as it was handed out: give the task to another
				releaseThread(et);
				return executeOnce(executable, key, credentials);
			}
			// Reused workers are already running, so start is called only on a new one; starting a
			// thread twice throws IllegalThreadStateException.
			if (!et.isAlive())
			{
				et.start();
			}
			return true;
		}
		ExecutorThread et=null;
		if(keyedThreads)
		{
			// Lookup, creation and registration happen under one lock, so two callers with the
			// same key cannot get two threads. Example: with maxThreads 4 and four keys already
			// mapped, a fifth key is refused, while the existing keys still get their threads.
			synchronized(this)
			{
				Log.log(3,decodeString("")+key);
				et = (ExecutorThread)threadsByKey.get(key);
				if (et == null)
				{
					if(threadsByKey.size() >= maxThreads)
					{
						Log.log(3,decodeString("")+key+decodeString(""));
						return false;
					}
					Log.log(3,decodeString("")+key+decodeString(""));
					et = new ExecutorThread(idleThreadTimeout,this,true);
					et.setDaemon(true);
					et.setName(decodeString("")+keyedThreadCount++);
					et.start();
					threadsByKey.put(key,et);
					keysByThread.put(et,key);
				}
				Log.logDebug(decodeString("")+et+decodeString("")+key);
			}
			// addTask runs outside the lock; if the worker refuses, its mapping is dropped and the
			// retry creates a fresh thread for the key.
			if (!et.addTask(executable, credentials))
			{
				releaseThread(et);
				return executeOnce(executable, key, credentials);
			}
			return true;
		}
		// Without keyed threads, a non-null key only selects the pooled path and is not stored.
		et = acquireThread();
		if(et != null)
		{
			if (!et.addTask(executable, credentials))
			{
				releaseThread(et);
				return executeOnce(executable, key, credentials);
			}
			if (!et.isAlive())
			{
				et.start();
			}
			return true;
		}
		return false;
	}


	/**
	 * On a keyed worker this yields its key; on other threads it yields whatever
	 * setCurrentThreadContext stored, or null.
	 */
	public Object getCurrentThreadContext()
	{
		return keysByThread.get(Thread.currentThread());
	}


	public void setCurrentThreadContext(Object context)
	{
		// Hashtable rejects a null context with NullPointerException.
		keysByThread.put(Thread.currentThread(), context);
	}


	public void clearCurrentThreadContext()
	{
		keysByThread.remove(Thread.currentThread());
	}


	public void executeRepeatedly(Executable executable,long periodMillis)
	{
		// Each call makes its own thread that is kept in none of the lists, so the executor never
		// hands it out or releases it.
		ExecutorThread et = new ExecutorThread(idleThreadTimeout,this,false);
		et.setDaemon(true);
		et.setName(decodeString("")+executable);
		et.enqueueRepeating(executable, periodMillis, null);
		et.start();
	}


	/**
	 * An unknown key does nothing, and the map entries are not removed here.
	 */
	public void releaseThreadContext(Object contextKey)
	{
		ExecutorThread et = (ExecutorThread)threadsByKey.get(contextKey);
		if(et != null)
		{
			et.shutdown();
		}
	}


	public boolean isThreadingAvailable()
	{
		try
		{
			// Starts a throwaway daemon thread with no work; any Throwable raised while creating
			// or starting it, such as a SecurityException, reports threading as unavailable.
			Thread t = new Thread(decodeString(""));
			t.setDaemon(true);
			t.start();
			return true;
		}
		catch(Throwable e1)
		{
			return false;
		}
	}


	public void setIdleThreadTimeout(long timeout)
	{
		idleThreadTimeout = timeout;
	}

	/**
	 * Decode the string by xoring each char with a key that repeats every five chars.
	 * @param encodedString the string to be decoded.
	 * @return the decoded string.
	 */
	private static String decodeString(String encodedString)
	{
		char[] data = encodedString.toCharArray();
		int length = data.length;
		for (int i=0;i<length;i++)
		{
			int key;
			switch (i % length %5)
			{
				case 0: key= 87; break;
				case 1: key= 124; break;
				case 2: key= 82; break;
				case 3: key= 65; break;
				default: key= 5; break;
			}

			data[i] ^= key;
		}
		return new String(data);
	}
}
