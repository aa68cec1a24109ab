package de.ixsavio.tools.gui;

import javax.swing.SwingUtilities;

/**
 * 
 * <p>
 * An abstract class that you subclass to perform GUI-related work in a
 * dedicated thread.
 */
public abstract class SwingWorker
{
	/**
	 * Holds the worker thread under its own lock. Null means the work has ended or was
	 * interrupted, and get() then returns the stored result.
	 */
	private static class ThreadVar
	{
		private Thread thread;

		ThreadVar(Thread t)
		{
			thread = t;
		}

		synchronized Thread getThread()
		{
			return thread;
		}

		synchronized void clear()
		{
			thread = null;
		}
	}

	private Object result;

	protected synchronized Object getResult()
	{
		return result;
	}

	private synchronized void setResult(Object x)
	{
		result = x;
	}

	/**
	 * Compute the value to be returned by the <code>get</code> method.
	 */
	public abstract Object construct();

	/**
	 * Called on the event dispatching thread (not on the worker thread) after
	 * the <code>construct</code> method has returned.
	 */
	public void finished()
	{

	}

	public void interrupt()
	{
		Thread t = threadVar.getThread();
		if (t != null)
		{
			t.interrupt();
		}
		threadVar.clear();
	}

	/**
	 * Return the value created by the <code>construct</code> method. Returns
	 * null if either the constructing thread or the current thread was
	 * interrupted before a value was produced.
	 * 
	 * @return the value created by the <code>construct</code> method
	 */
	public Object get()
	{
		// Re-reads the thread on each pass and only returns once the worker has cleared its slot.
		while (true)
		{
			Thread t = threadVar.getThread();
			if (t == null)
			{
				return getResult();
			}
			try
			{
				t.join();
			}
			catch (InterruptedException e)
			{
				// Restores the caller's interrupt flag so code further up still sees it. Null is
				// returned in that case.
				Thread.currentThread().interrupt();
				return null;
			}
		}
	}

	private ThreadVar threadVar;

	/**
	 * Start a thread that will call the <code>construct</code> method and then
	 * exit.
	 */
	public SwingWorker()
	{
		final Runnable doFinished = new Runnable()
		{
			public void run()
			{
				finished();
			}
		};

		Runnable doConstruct = new Runnable()
		{
			public void run()
			{
				try
				{
					setResult(construct());
				}
				finally
				{
					// Cleared in finally so get() stops waiting even when construct throws.
					// finished() is only scheduled when construct returns normally.
					threadVar.clear();
				}

				SwingUtilities.invokeLater(doFinished);
			}
		};

		// Created but not started. start() starts it and applies the priority.
		Thread t = new Thread(doConstruct);
		threadVar = new ThreadVar(t);
	}

	/**
	 * start work
	 */
	public void start()
	{
		// Does nothing once interrupt() or a finished run has cleared the slot.
		Thread t = threadVar.getThread();
		if (t != null)
		{
			t.setPriority(priority);
			t.start();
		}
	}

	/**
	 * Only read in start(), so setPriority must come before start. A value outside
	 * Thread.MIN_PRIORITY..MAX_PRIORITY makes start throw IllegalArgumentException.
	 */
	private int priority = Thread.NORM_PRIORITY;

	/**
	 * sets the priority for processing, default Thread.NORM_PRIORITY.
	 * 
	 * @param priority
	 */
	public void setPriority(int priority)
	{
		this.priority = priority;
	}

}
