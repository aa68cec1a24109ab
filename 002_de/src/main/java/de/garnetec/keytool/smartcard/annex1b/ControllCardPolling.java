package de.garnetec.keytool.smartcard.annex1b;

import com.excelsior.xFunction.xFunctionException;

import de.garnetec.keytool.managedownloadkey.handleconfigfiles.download.CountrySpecificFileNameFactory;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.download.CountrySpecificFileNameIf;
import de.garnetec.keytool.smartcard.annex1b.controllcards.AbstractControllCard;
import de.garnetec.keytool.smartcard.pcsc.winscard.StructSCardReaderState;
import de.garnetec.keytool.smartcard.pcsc.winscard.WinsCardLibrary;
import de.garnetec.keytool.smartcard.pcsc.winscard.WinsCardReturnCodeException;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements a background thread that polls all card reader if something happened.
 * If a card has changed its status, this class will try to read a download from a control card.
 * 
 *
 */
public class ControllCardPolling implements Runnable, DownloadInformer, CardStatusLoggerIf {
	private static final String className = ControllCardPolling.class.getName();
	private final static Logger logger = Logger.getLogger(className);
    /* (non-Javadoc)
     * status state used for errors
     */
    public static final int ERROR_STATE = 4;

	/**
	 * Control card factory.
	 */
	ControllCardFactory cardFactory;
	
	/**
	 * Attribute indicating that the background thread is started and has not been stopped since then.
	 */
	boolean running = false;
	
	/**
	 * Array with the names of all known readers.
	 */
	String[] readerNames = new String[0];
	
	/**
	 * THe card reader library.
	 */
	WinsCardLibrary cardReaderLibrary = new WinsCardLibrary();
	
	/**
	 * Path to the directory where the download shall be saved.
	 */
	String downloadPath = "";
	
	/**
	 * List of download informers that want to be informed about any new download.
	 */
	LinkedList informers = new LinkedList();
	
	/**
	 * List of card status logger that can be used for display status information.
	 */
	LinkedList statusLoggers = new LinkedList();

	/**
	 * List with retry handling for all known card reader.
	 */
	CardReaderRetryHandling[] retryHandlers;
	
	/**
	 * Handles the retry handling for the card reader which download should be started.
	 */
	CardReaderRetryHandling currentRetryHandler;
	
	/**
	 * Flag indicating that the last reading of a card failed.
	 */
	boolean readFailed	= false;
	
	AbstractControllCard currentCard = null;
	
	private boolean readAborted = false;
	private boolean stopRequested = false;
	
	private int fileNameScheme = 0;
	
	
	/**
	 * The default gate allows every download and ignores the finish notification. It is static, so
	 * setDownloadStartRequest replaces it for every poller instance.
	 */
	private static DownloadStartRequest downloadStartRequest = new DownloadStartRequest() {
		
		@Override
		public boolean isDownloadAllowed() {
			return true;
		}
		
		@Override
		public void downloadFinished(boolean errorWhileReading) {
		}
	};
	
	/**
	 * Constructor using all readers of the card reader library and an empty download path.
	 * 
	 * @throws xFunctionException
	 * @throws WinsCardReturnCodeException
	 */
	public ControllCardPolling() throws xFunctionException, WinsCardReturnCodeException {
		logger.entering(className,"ControllCardPolling");
		this.cardReaderLibrary.establishContext(0);
		this.readerNames = cardReaderLibrary.listReaders();
		this.downloadPath =  "";
		// The poller registers itself as an informer, so every new download is at least logged at
		// FINEST.
		addInformer(this);
		logger.exiting(className,"ControllCardPolling");
	}
	
	/**
	 * Constructor with a special path for download.
	 *
	 * @param	path Path for download
	 * @param	fileNameScheme type of filename generation
	 *  
	 * @throws xFunctionException
	 * @throws WinsCardReturnCodeException
	 */
	public ControllCardPolling(String path, int fileNameScheme) throws xFunctionException, WinsCardReturnCodeException {
		logger.entering(className,"ControllCardPolling", path);
		this.downloadPath = path;
		this.cardReaderLibrary.establishContext(0);
		this.readerNames = cardReaderLibrary.listReaders();
		addInformer(this);
		
		this.fileNameScheme = fileNameScheme;
		logger.exiting(className,"ControllCardPolling");
	}
	
	/**
	 * Constructor for single usage.
	 * @param path
	 * @param readerName the name of the reader to be used
	 */
	public ControllCardPolling(String path, String readerName) {
		logger.entering(className,"ControllCardPolling", readerName);
		// Exactly one reader is polled, and no context is established here.
		this.readerNames = new String[1];
		this.readerNames[0] = readerName;
		this.downloadPath = path;
		addInformer(this);
		logger.exiting(className,"ControllCardPolling");
	}

	/**
	 * For test purpose.
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			ControllCardPolling controllcardpolling = new ControllCardPolling("C:\\Workshopkey\\DownloadArchive", null);
			controllcardpolling.run();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
		
	public void addInformer(DownloadInformer downloadInformer) {
		logger.entering(className,"addInformer");
		this.informers.add(downloadInformer);
		logger.exiting(className,"addInformer");
	}
	
	public void addStatusLogger(CardStatusLoggerIf cardStatusLoggerIf) {
		logger.entering(className,"addStatusLogger");
		this.statusLoggers.add(cardStatusLoggerIf);
		logger.exiting(className,"addStatusLogger");
	}

	private void informNewDownload(String fileName) {
		logger.entering(className,"informNewDownload");
		// Informers are notified in registration order, so the poller itself comes first.
		for (int index=0; index < this.informers.size(); index++) {
			((DownloadInformer)this.informers.get(index)).newDownloadAvailable(fileName);
		}
		logger.exiting(className,"informNewDownload");
	}

	/**
	 * True if at least one reader's retry handler reports an active retry. This needs run to have
	 * built retryHandlers first.
	 */
	public boolean isAnyRetryActive() {
		boolean retVal = false;
		for ( int index=0; index < this.retryHandlers.length; index++) {
			retVal |= this.retryHandlers[index].isRetryActive();
		}
		return retVal;
	}
	
	@Override
	public void newDownloadAvailable(String filename) {
		logger.entering(className,"newDownloadAvailable");
		DateFormat df = DateFormat.getTimeInstance();
		logger.log(Level.FINEST, df.format(new java.util.Date(System.currentTimeMillis())) + " --> new download available: " + filename);
		logger.exiting(className,"newDownloadAvailable");
	}
	
	/**
	 * Reads one card and stores its data. It is synchronized so one poller runs one read at a
	 * time. The caller must set currentRetryHandler first, because the outcome is reported there.
	 */
	synchronized void readCard(String readerName) {
		logger.entering(className,"readCard");
		// Both flags are reset for each read. closeReader sets readAborted from another thread so
		// that data still being read is not saved.
		this.readAborted = false;
		this.readFailed = false;
		try {
			currentCard = ControllCardFactory.createControllCard("CARDREADER", readerName, this);
			currentCard.open();
			byte[] data = currentCard.readData();
			
			if (!this.readAborted) {
				// first saving data to user.home and afterwards copying to real path
				String tempFolder = System.getProperty("user.home", "C:");
				File file;
				file = new File(tempFolder + "\\" + currentCard.getFileName());
		        FileOutputStream fileOutputStream = new FileOutputStream(file, false);
		        fileOutputStream.write(data);
		        fileOutputStream.close();
		        
		        // generate filename using country specific rules
		        CountrySpecificFileNameIf countrySpecificFileNameIf = CountrySpecificFileNameFactory.createInstance(file.getAbsolutePath(),this.fileNameScheme);
				String fileName = countrySpecificFileNameIf.getFileName();
				
				// generate a file that is not overwriting a existing file
				fileName = this.uniqueFileName(this.downloadPath, fileName);
		        
				// generate file and write to file
		        file = new File(this.downloadPath + "\\" + fileName);
		        fileOutputStream = new FileOutputStream(file, false);
		        fileOutputStream.write(data);
		        fileOutputStream.close();
		        
		        // Inform if download was successfully
				informNewDownload(file.getAbsolutePath());
				this.setStatusText(file.getAbsolutePath(), 9);
			}
			try {
				this.currentCard.close();
			}
			catch (Exception cex) {
				
			}
			this.readFailed = false;
		}
		catch (Exception ex) {
			// Try to read again if some errors occurred
			logger.log(Level.FINEST,"Exception catched",ex);
			this.readFailed = true;
			this.currentRetryHandler.setReadSuccessful(false);
			this.currentRetryHandler.setReading(false);
			this.setStatusText(ex.getMessage(), ControllCardPolling.ERROR_STATE);
			try {
				// Errors while closing are ignored, so the failure that caused the catch remains
				// the one reported.
				if ( this.currentCard != null ) {
					this.currentCard.close();
				}
			}
			catch (Exception cex) {
				
			}
			this.readFailed = true;
		}
		
		// Reached both on success and after a caught failure. For a failure this repeats what the
		// catch block already reported.
		this.currentRetryHandler.setReadSuccessful(!this.readFailed);
		this.currentRetryHandler.setReading(false);
		logger.exiting(className,"readCard");
	}
	
	/**
	 * Inserts _1, _2, ... before the last dot until the name is free in downloadPath. For example,
	 * dl.ddd becomes dl_1.ddd, then dl_2.ddd.
	 */
	private String uniqueFileName(String downloadPath, String fileName) {
		String retVal = fileName;
		int index = fileName.lastIndexOf('.');
		File file = new File(downloadPath + "\\" + retVal);
		int suffix = 1;
		while (file.exists()) {
			// Always builds from the original name, so suffixes never stack, as in dl_1_2.ddd.
			retVal = fileName.substring(0,index) + "_" + Integer.toString(suffix) + fileName.substring(index);
			file = new File(downloadPath + "\\" + retVal);
			suffix++;
		}
		return retVal;
	}
	
	public void removeInformer(DownloadInformer downloadInformer) {
		logger.entering(className,"removeInformer");
		this.informers.remove(downloadInformer);
		logger.exiting(className,"removeInformer");
	}
	
	public void removeStatusLogger(CardStatusLoggerIf cardStatusLoggerIf) {
		logger.entering(className,"removeStatusLogger");
		this.statusLoggers.remove(cardStatusLoggerIf);
		logger.exiting(className,"removeStatusLogger");
	}
	
	/**
	 * @param canStart interface for lock notifications
	 */
	public static void setDownloadStartRequest(DownloadStartRequest canStart) {
		downloadStartRequest = canStart;
	}
	
	/**
	 * Polling thread looking for changed cards and initiating the download.
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// Runs until stop clears running, then waits until no retry is active.
		logger.entering(className,"run");
		boolean isReadingAllowed = false;
		
		this.running = true;
		StructSCardReaderState[] structSCardReaderState = new StructSCardReaderState[this.readerNames.length];
		for(int index = 0 ;index < structSCardReaderState.length; index++) {
			logger.log(Level.FINEST, this.readerNames[index]);
			structSCardReaderState[index] = new StructSCardReaderState();
			structSCardReaderState[index].szReaderName = this.readerNames[index];
			structSCardReaderState[index].dwCurrentState = 0;
		}
		StructSCardReaderState[] newSCardReaderState = new StructSCardReaderState[structSCardReaderState.length];

		// build up the card reader retry handler for each card reader
		this.retryHandlers = new CardReaderRetryHandling[structSCardReaderState.length];
		for ( int index=0; index < this.retryHandlers.length; index++) {
			this.retryHandlers[index] = new CardReaderRetryHandling(structSCardReaderState[index].szReaderName);
		}
		try{
			// Fills dwEventState as the baseline for the first comparison in the loop. Errors here
			// are only logged and polling still starts.
			structSCardReaderState = cardReaderLibrary.getStatusChange(structSCardReaderState, Integer.MAX_VALUE);
		} catch (WinsCardReturnCodeException e) {
			logger.log(Level.FINEST,"Exception catched",e);
		} catch (xFunctionException e) {
			logger.log(Level.FINEST,"Exception catched",e);
		}
		
		while(this.running) {
			try {
				// Only whether the refreshed list is empty is used. The state arrays keep the
				// readers found at startup.
				this.readerNames = cardReaderLibrary.listReaders();
				
				if (this.readerNames.length > 0) {
					newSCardReaderState = cardReaderLibrary.getStatusChange(structSCardReaderState, Integer.MAX_VALUE);
					int currentEventState = 0;
					int oldEventState = 0;
					for (int index=0;index<newSCardReaderState.length;index++) {
						// Reading starts if a card is present and the reader state has changed
						// only the masked state bits are compared
						currentEventState = newSCardReaderState[index].dwEventState & 0x00000033;
						oldEventState = structSCardReaderState[index].dwEventState & 0x00000033;
						logger.log(Level.FINEST, "currentEventState / oldEventState" + Integer.toString(currentEventState) + " / " + Integer.toString(oldEventState));
						// A stop request blocks new reads even while running is still true.
						isReadingAllowed = this.retryHandlers[index].isReadingAllowed(currentEventState, oldEventState) && !this.stopRequested;

						// Test and handling to start download only if reading of card is allowed
						if ( 	(currentEventState & 0x00000020) != 0
								&& (currentEventState & 0x00000002) != 0
								&& isReadingAllowed
								&& this.readerNames.length > 0
								&& downloadStartRequest.isDownloadAllowed()
							) {
							// Must be set before readCard, which reports its result to this
							// handler.
							this.currentRetryHandler = this.retryHandlers[index];
							String readerName = structSCardReaderState[index].szReaderName;
							this.startLogger();
							this.setStatusText(readerName, 6);
							// Marked as reading before the read starts. readCard clears the mark,
							// and it is cleared again after downloadFinished.
							this.currentRetryHandler.setReading(true);
							logger.log(Level.FINE, "Run called");
							this.readCard(readerName);
							this.stopLogger();
							downloadStartRequest.downloadFinished(this.readFailed);
							this.currentRetryHandler.setReading(false);
						}
					}
					// The new states become the baseline for the next pass.
					structSCardReaderState = newSCardReaderState;
					// To decrease CPU time
					Thread.sleep(500);
				}
			}
			catch (WinsCardReturnCodeException ex) {
				logger.log(Level.FINEST,"Exception catched",ex);
				stopLogger();
				this.setStatusText(ex.getMessage(), ControllCardPolling.ERROR_STATE);
				
				try {
				// Pauses after a reader-library error so that a lasting error is not retried at
				// full speed.
				Thread.sleep(1000);
				}
				catch (Exception exe) {
					// ignore
				}
			}
			catch (Exception ex) {
				logger.log(Level.FINEST,"Exception catched",ex);
				stopLogger();
				this.setStatusText(ex.getMessage(), ControllCardPolling.ERROR_STATE);
			}
		}
		// When the loop ends, run returns only after every reader's retry has ended.
		while (this.isAnyRetryActive()) {
			try {
				Thread.sleep(500);
			}
			catch ( InterruptedException ex) {
				// do nothing
			}
		}
		logger.exiting(className,"run");
	}
	
	@Override
	public void setStatusText(String text, int state) {
		logger.entering(className,"setStatusText");
		for (int index=0; index < this.statusLoggers.size(); index++) {
			((CardStatusLoggerIf)this.statusLoggers.get(index)).setStatusText(text, state);
		}
		logger.exiting(className,"setStatusText");
	}
	
	@Override
	public void startLogger() {
		logger.entering(className,"startLogger");
		for (int index=0; index < this.statusLoggers.size(); index++) {
			((CardStatusLoggerIf)this.statusLoggers.get(index)).startLogger();
		}
		logger.exiting(className,"startLogger");
	}
	
	public void stop() {
		logger.entering(className,"stop");
		// stopRequested is set first so that no new read starts while closeReader waits for
		// retries. running is cleared last to end the loop.
		this.stopRequested = true;
		this.closeReader();
		this.running = false;
		logger.exiting(className,"stop");
	}
	
	@Override
	public void stopLogger() {
		logger.entering(className,"stopLogger");
		for (int index=0; index < this.statusLoggers.size(); index++) {
			((CardStatusLoggerIf)this.statusLoggers.get(index)).stopLogger();
		}
		logger.exiting(className,"stopLogger");
	}
	
	public void closeReader() {
		// Does nothing until a card has been created, and readAborted then stays unchanged.
		if ( currentCard != null) {
			try {
				logger.log(Level.FINE, "Close reading´!");
				// Set before the abort, so a read still running saves nothing.
				this.readAborted = true;
				currentCard.abortReading();
				while (isAnyRetryActive()) {
					try {
						Thread.sleep(500);
					}
					catch ( InterruptedException ex) {
						// do nothing
					}
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
