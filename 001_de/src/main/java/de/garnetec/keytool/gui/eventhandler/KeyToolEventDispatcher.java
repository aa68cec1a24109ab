/*
 * Queues events and delivers them to registered listeners on a separate thread. fireMyEvent wraps
 * a source and its properties in a KeyToolEvent and appends it to a list guarded by synchronizing
 * on that list. run, meant to execute on its own thread, polls that list, takes the oldest event
 * and offers it to each registered KeyToolEventListener. A listener receives the event only when
 * its willHandleEvent accepts it. Before each listener, delivery waits while the container model
 * reports that it is loading.
 */
package de.garnetec.keytool.gui.eventhandler;

import de.garnetec.keytool.gui.KeyToolContainerModel;

import java.util.LinkedList;
import java.util.Properties;

import javax.swing.event.EventListenerList;

public class KeyToolEventDispatcher 
	implements KeyToolEventDispatcherInterface, Runnable
{
	
	protected EventListenerList keyToolListenerList = new EventListenerList();
	protected LinkedList keyToolEventList = new LinkedList();
	private KeyToolContainerModel containerModel;
	
	public KeyToolEventDispatcher(KeyToolContainerModel keyToolContainerModel)
	{
		containerModel = keyToolContainerModel;
	}

	public void addKeyToolEventListener(KeyToolEventListener listener)
	{
		keyToolListenerList.add(KeyToolEventListener.class, listener);
	}

	public void removeMyEventListener(KeyToolEventListener listener)
	{
		keyToolListenerList.remove(KeyToolEventListener.class, listener);
	}

	/* (non-Javadoc)
	 * @see de.garnetec.keytool.gui.eventhandler.KeyToolEventDispatcherInterface#fireMyEvent(java.lang.Object, java.util.Properties)
	 */
	public void fireMyEvent(Object src, Properties values)
	{
		KeyToolEvent evt = new KeyToolEvent(src, values);
		synchronized (keyToolEventList) {
			keyToolEventList.addLast(evt);
		}
	}

	private boolean hasQueuedEvents()
	{
		synchronized (keyToolEventList) {
			return keyToolEventList.size() > 0;
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run()
	{
		while (true) {
	         try {
	            if (hasQueuedEvents()) {
					// The listener array is read before the event is dequeued and holds
					// alternating class and instance entries, so the loop steps by two.
					Object[] listeners = keyToolListenerList.getListenerList();
					// Each listener occupies two elements - the first is the listener class
					// and the second is the listener instance
					KeyToolEvent evt;
					synchronized (keyToolEventList) {
						evt = (KeyToolEvent)keyToolEventList.removeFirst();
					}
					for (int i = 0; i < listeners.length; i += 2) {
						// The check repeats before every listener, so a load that starts partway
						// through a dispatch holds back the remaining listeners until it ends.
						while (containerModel.isLoading()) {
							try {
								System.out.println("Waiting until loading finished");
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					   if (listeners[i] == KeyToolEventListener.class) {
						   try {
							   System.out.println("Fire event " + 
									   evt.getValues().getProperty("command"));
								// Exceptions are caught per listener, so one failing listener does
								// not keep the event from the listeners after it.
								if (((KeyToolEventListener)listeners[i + 1]).willHandleEvent(evt))
								{
								   	((KeyToolEventListener)listeners[i + 1]).keyToolEventOccured(evt);
								}
							} catch(Exception ex)
							{
							   	ex.printStackTrace();
							}
					   }
					}
	            }
	         } catch(Exception ex)
			{
			   	ex.printStackTrace();
			}
			
	        // The pause follows every pass, including one that just delivered an event, so at most
	        // about ten events per second leave the queue.
	        try
			{
				Thread.sleep(100);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
	      }

	}

}
