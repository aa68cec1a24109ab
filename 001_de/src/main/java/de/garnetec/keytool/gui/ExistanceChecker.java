/*
 * Checks once a second whether the path given to the constructor still exists. When it is gone, it
 * stops the model's card polling and ends the JVM with exit status 88. The loop runs until the
 * stop flag turns true, so the object is meant to run on a thread of its own.
 */
package de.garnetec.keytool.gui;

import java.io.File;

/**
 * Checks the existence of the launching drive.
 */
class ExistanceChecker implements Runnable {

	private String folderPath = "C:\\";

	private boolean stopped = false;
	File file = new File(folderPath);

	KeyToolContainerModel model; 
	
	public ExistanceChecker(String path, KeyToolContainerModel model) {
		assert (path != null) : "ExistanceChecker: Path is null";
		this.folderPath = path;
		this.model = model;
		// Replaces the File built from the default field value, so only the given path is watched.
		file = new File(path);
	}

	/**
	 * Starts the folder- time-observation.
	 */
	public void run() {	     
         while (!stopped) {
		    try {
		      if (!file.exists()) {
		    	 System.out.println("System terminated by missing lunching drive!");
		    	 model.stopControllCardPolling();
		    	 System.exit(88);
		      } 
		    }
		    catch (Exception ex) {
		      // A failed check is only printed, and polling goes on with the next one-second
		      // sleep.
		      ex.printStackTrace();
		    }

		    try {
		      Thread.sleep(1000);
		    }
		    catch (InterruptedException ex) {
		      ex.printStackTrace();
		    }
         }
	}
}
