/*
 * Tracks the download-key drives found on the machine and the download files on them. It keeps
 * every key and archive as a FacadeDownloadData in two tables, one by serial number and one by
 * download identifier. init creates CheckDownloadkey and SearchDownloadkey and registers this
 * object with both; their callbacks arrive at the four synchronized new/removed handlers. Those
 * handlers read serial.txt, attach archive and SD-card archive data, parse or quarantine new
 * files, and match downloads to inspections. Every change is passed on to each registered
 * DataChangedInformerIf, and most store methods copy a config file to ".bak" before rewriting it.
 */
package de.garnetec.keytool.managedownloadkey;

import com.jidesoft.dialog.JideOptionPane;

import de.ixsavio.tools.filehandling.Tools;
import de.garnetec.keytool.gui.interfaces.StatusLoggerIf;
import de.garnetec.keytool.gui.translation.Translation;
import de.garnetec.keytool.managedownloadkey.checkdownloadkey.CheckDownloadkey;
import de.garnetec.keytool.managedownloadkey.checkdownloadkey.CheckDownloadkeyInformerIf;
import de.garnetec.keytool.managedownloadkey.constraints.FacadeDownloadData;
import de.garnetec.keytool.managedownloadkey.constraints.VehicleDriverLimitation;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.HandleConfigFiles;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.AbstractDownloadData;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.ArchiveData;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadData;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataInitIf;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataStoreIf;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.SDCardData;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloads.EquipmentDownload;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.inspection.InspectedObject;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.parse.ParseDownloadFile;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.rebuild.RebuildDownloadXml;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.rebuild.RebuildInspectedXml;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.rebuild.RebuildInspectionXml;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.rebuild.RebuildKeyToolsProp;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.rebuild.RebuildStoredXml;
import de.garnetec.keytool.managedownloadkey.loadmodules.LoadModules;
import de.garnetec.keytool.managedownloadkey.searchdownloadkey.SearchDownloadkey;
import de.garnetec.keytool.managedownloadkey.searchdownloadkey.SearchDownloadkeyInformerIf;
import de.garnetec.keytool.smartcard.annex1b.CardStatusLoggerIf;
import de.garnetec.keytool.smartcard.annex1b.ControllCardPolling;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * The main-class of the downloadkey application.
 * Reacts on detected download keys and download files, maintains their
 * configuration files and informs the registered informers.
 */

public class ManageDownloadkey implements SearchDownloadkeyInformerIf, 
									  CheckDownloadkeyInformerIf, 
									  StoreDataIf,
									  StatusLoggerIf,
									  InformNewFilesIf {

	/** Constant holding the classname. Needed to indentify logger output. */
	private final static String CLASS_NAME = ManageDownloadkey.class.getName();
	
	/** Logger for this class */
	private final static Logger LOGGER = Logger.getLogger(CLASS_NAME);

	
	/** Cardpolling will be allowed (only if no other polling was started) */
	private boolean cardPollingAllowed = true;
	

	
	/**
	 * Created in init with no drives; after each batch of additions or removals it receives the
	 * list that informers also got.
	 */
	private CheckDownloadkey checkDownloadkey;
	/**
	 * Keyed by getDownloadIdentifier(), not by drive letter. newDownloadFilesAvailable looks keys
	 * up by a file's directory, and removedDownloadFilesAvailable treats them as path prefixes, so
	 * identifiers are compared against file paths.
	 */
	Hashtable downloadDataByDrive;
	/**
	 * Maps a product group ("DOWNLOADKEY", "INSPECTIONKEY", "AETR" or "ARCHIVE") to the first
	 * firmware string seen for it.
	 */
	private Hashtable firmwareVersions = new Hashtable();
	/**
	 * Keys are serial numbers; archive entries from createArchiveData are stored here under their
	 * download identifier instead. The headless constructor relies on this initializer, since it
	 * does not assign the field.
	 */
	private Hashtable downloadDataBySerial = new Hashtable();
	/**
	 * DataChangedInformerIf instances, notified in the order they were added.
	 */
	private LinkedList informers;
	/**
	 * -1 means no convention is fixed yet; the first key with both drives available sets it, and
	 * later keys and archives are rebuilt to match it.
	 */
	int globalNamingConvention = -1;
	private String appName;
	JFrame parentFrame;
	/**
	 * Limits the "different file name scheme" dialog to one showing until
	 * setNewGlobalNamingConvention clears it.
	 */
	private boolean namingConventionWarningShown = false;
	private SearchDownloadkey searchDownloadkey;
	/**
	 * Stays false in the headless constructor, so card polling never starts there.
	 */
	private boolean startCardReaderIfPossible = false;
	StatusLoggerIf statusLogger;
	Translation translation;
	/**
	 * Keys and archives are added and removed here as they appear and disappear; the two
	 * limitation getters delegate to it.
	 */
	private VehicleDriverLimitation vehicleDriverLimitation = new VehicleDriverLimitation();
	
	/**
	 * At most one polling instance and thread are started, guarded by cardPollingAllowed;
	 * stopControllCardPolling works on these two.
	 */
	private ControllCardPolling cardPolling = null;
	private Thread cardPollingThread = null;

	/**
	 * Creates the manager with an informer, a status logger and the parent frame.
	 */
	public ManageDownloadkey(DataChangedInformerIf informer, StatusLoggerIf statusLogger, Translation translation, JFrame frame, boolean startCardReaderIfPossible) {
		super();
		// Also assigned by the field initializer; this constructor replaces that table with a new
		// empty one.
		downloadDataBySerial = new Hashtable(); // hash of download-data for serial
		downloadDataByDrive = new Hashtable();
		informers = new LinkedList();
		appName = "KeyTools";
		
		LOGGER.entering(CLASS_NAME, "ManageDownloadkey");
		addInformer(informer);
		this.statusLogger = statusLogger;
		this.translation = translation;
		parentFrame = frame;
		this.startCardReaderIfPossible = startCardReaderIfPossible;
		// init runs last, after statusLogger, translation and parentFrame are set. The detectors
		// it creates get this object as informer, and the handlers they call use those fields.
		init();
		LOGGER.exiting(CLASS_NAME, "ManageDownloadkey");
		
	}

	/**
	 * Runs at headless without any informers
	 *
	 */
	protected ManageDownloadkey() {
		// parentFrame stays null here, so dialogs need the other constructor; status output goes
		// to the log.
		downloadDataByDrive = new Hashtable();
		informers = new LinkedList();
		appName = "KeyTools";
		// without a window the status goes to the log
		statusLogger = new StatusLoggerIf() {
			public void showMessage(String messageKey, int mode) {
				LOGGER.info(messageKey);
			}
			public void showMessage(String messageKey, String value, int mode) {
				LOGGER.info(messageKey + " " + value);
			}
			// Progress updates and file names are dropped here; only messages and card reader
			// states reach the log.
			public void setProgressStatus(String percent, int mode) {
			}
			public void enableProgressBar(boolean modeDefinite) {
			}
			public void setCardreaderState(String message, int mode) {
				LOGGER.info(message);
			}
			public void showFilename(String fileName) {
			}
		};
		// Dialog and message keys are still resolved through the shared Translation instance.
		translation = Translation.getInstance();
		
		LOGGER.entering(CLASS_NAME, "ManageDownloadkey");
		init();
		
		LOGGER.exiting(CLASS_NAME, "ManageDownloadkey");
	}
		
	
	/**
	 * Builds a headless manager and adds an informer whose callbacks do nothing, so detection runs
	 * with no visible output beyond the log.
	 */
	public static void main(String[] args) {
		ManageDownloadkey dlk = new ManageDownloadkey();
		
		dlk.addInformer(new DataChangedInformerIf(){

			public void newDrivesAvailable(ArrayList drives) {
				
			}

			public void newFilesAvailable(String[] files, DownloadDataIf data) {
				
			}

			public void newModulesAvailable(TreeSet modules, DownloadDataIf data) {
				
			}

			public void removedDrivesAvailable(ArrayList drives) {
				
			}

			public void removedFilesAvailable(String[] files, DownloadDataIf data) {
				
			}

			public void removedModulesAvailable(TreeSet modules, DownloadDataIf data) {
				
			}

			public void newDriveAvailable(DownloadDataIf downloadData) {
				
			}
			
		});
		try {
			// 100000000 ms is about 27.8 hours; sleeping keeps the main thread alive during that
			// time.
			Thread.sleep (100000000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addInformer (DataChangedInformerIf informer) {
		LOGGER.entering(CLASS_NAME, "addInformer");
		informers.add (informer);
		LOGGER.exiting(CLASS_NAME, "addInformer");
	}


	public void enableProgressBar(boolean enable) {
		statusLogger.enableProgressBar(enable);
	}


	/**
	 * Upper-cases only the first character, for example "c:\arch" becomes "C:\arch"; a null or
	 * empty string is returned unchanged.
	 */
	public String firstLetterToUppercase(String path) {
		String retVal = "";
		if(path != null && path.length() != 0) {
			retVal = path.substring(0, 1).toUpperCase() + path.substring(1);
		} else
			retVal = path;
		return retVal;
	}

	
	
	/**
	 * Copying the values into a TreeSet sorts them by the data objects' natural ordering, and
	 * entries that compare as equal appear only once in the result.
	 */
	public ArrayList getAllDownloadDrives() {
		LOGGER.entering(CLASS_NAME, "getAllDownloadDrives");
		TreeSet downloadDrives = new TreeSet();
		downloadDrives.addAll (downloadDataBySerial.values());
		LOGGER.exiting(CLASS_NAME, "getAllDownloadDrives", downloadDrives);
		ArrayList retVal = new ArrayList();
		Iterator it = downloadDrives.iterator();
		while(it.hasNext()) {
			retVal.add(it.next());
		}
		return retVal;
	}

	
	public long getDriverLimitation() {
		return vehicleDriverLimitation.getDriverLimitation();
	}
	
	public long getVehicleLimitation() {
		return vehicleDriverLimitation.getVehicleLimitation();
	}
	
	/**
	 * true sends newFilesAvailable to every informer, false sends removedFilesAvailable; the same
	 * names array and data object go to each one.
	 */
	public void informFileNames(String[] fileNames, DownloadDataIf downloadData, boolean informNewItems) {
		LOGGER.entering(CLASS_NAME, "informFileNames", Boolean.toString(informNewItems));
		if (informNewItems) {
			for (int i=0; i < informers.size(); i++) {
				((DataChangedInformerIf) informers.get (i)).newFilesAvailable(fileNames, downloadData);
			}
		} else {
			for (int i=0; i < informers.size(); i++) {
				((DataChangedInformerIf) informers.get (i)).removedFilesAvailable(fileNames, downloadData);
			}
		}
		LOGGER.exiting(CLASS_NAME, "informFileNames");
	}
	
	
	/**
	 * Checks every registered key and archive and stops at the first that reports the license. An
	 * exception from one entry is printed and the search goes on with the next.
	 */
	public boolean isLicenseAvailable(int moduleId, int subModuleId) {
		boolean licenseFound = false;
		DownloadDataIf downloadData;
		Iterator it = downloadDataBySerial.values().iterator();
		while (!licenseFound && it.hasNext()) {
			downloadData = (DownloadDataIf) it.next();
			try {
				licenseFound = downloadData.hasLicense (moduleId, subModuleId);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return licenseFound;
	}
	
	
	/**
	 * Each element of downloadFiles is a full path. An element that gets renamed by parsing is
	 * overwritten in the caller's array with the new path.
	 */
	public synchronized void newDownloadFilesAvailable(String[] downloadFiles) {
		LOGGER.entering(CLASS_NAME, "newDownloadFilesAvailable");
		boolean storeStoredXml = false;
		
		Hashtable downloadFileAssignment = new Hashtable();
		FacadeDownloadData downloadData;
		for (int i = 0; i < downloadFiles.length; i++) {
			// The directory part of the path is the lookup key, for example "E:\Download\a.ddd"
			// gives "E:\Download". Every path must contain File.separatorChar, otherwise substring
			// throws.
			String driveLetter = downloadFiles[i].substring(0, downloadFiles[i].lastIndexOf(File.separatorChar));
			downloadData = (FacadeDownloadData) downloadDataByDrive.get(driveLetter);
			// A file under a directory that no registered entry claims is skipped entirely: it is
			// not parsed, quarantined or reported.
			if (downloadData == null)
				continue;
			String fileName = downloadFiles[i].substring(downloadFiles[i].lastIndexOf(File.separatorChar) + 1);
			String oldFileName = fileName;
			// Only names the data object does not know yet are parsed. parseFile returns the
			// file's new name, or an empty name when it cannot recognize the file.
			if (downloadData != null && !downloadData.isFileNameKnown(fileName)) {
				ParseDownloadFile parseDownloadFile = 
					new ParseDownloadFile(downloadData.getDownloadDataStoreIf(),
								downloadData, downloadData.getDownloadFolder(), 
												downloadData.getNamingConvention(), statusLogger);
				String newFileName = parseDownloadFile.parseFile(downloadFiles[i], "newDownloadFilesAvailable");
				// The returned name is joined to the original directory, so fileName below is the
				// name after any renaming.
				newFileName = downloadFiles[i].substring(0, downloadFiles[i].lastIndexOf(File.separatorChar) + 1) + newFileName;
				downloadFiles[i] = newFileName;
				fileName = downloadFiles[i].substring(downloadFiles[i].lastIndexOf(File.separatorChar) + 1);
				// not recognized by the parser - we now move it to the quarantine
				if(fileName.length() == 0) {
					// The prefix is date, then hour on a 12-hour clock (hh, no AM/PM) and minute,
					// then the old name. A move at 13:05 gives "<yyyyMMdd>_0105_<name>", the same
					// prefix as one at 01:05.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_hhmm_");
					String quarantineFoldername = downloadData.getQuarantine();
					String targetFilename = quarantineFoldername + 
							sdf.format(new Date(System.currentTimeMillis())) +
							oldFileName;
					File quarantineFolder = new File(quarantineFoldername);
					if(!quarantineFolder.exists())
						quarantineFolder.mkdirs();
					try {
						// targetFilename is the quarantine folder plus prefix with no separator
						// added, so getQuarantine() must end with one. A failed move is only
						// printed.
						Tools.moveFile(downloadData.getDownloadFolder() + oldFileName, targetFilename);
					} catch (IOException e) {
						e.printStackTrace();
					}
					storeStoredXml = false;
				} else
					storeStoredXml = true;
			}
			// Names that skipped parsing are looked up here directly, so a known name without a
			// parsed download is quarantined as well.
			EquipmentDownload dl = downloadData.getEquipmentDownload(fileName);
			if (dl == null) {  // no parsed download for this file - store it in quarantine
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_hhmm_");
				String quarantineFoldername = downloadData.getQuarantine();
				String targetFilename = quarantineFoldername + 
						sdf.format(new Date(System.currentTimeMillis())) +
						oldFileName;
				
				File quarantineFolder = new File(quarantineFoldername);
				if(!quarantineFolder.exists())
					quarantineFolder.mkdirs();
				try {
					Tools.moveFile(downloadData.getDownloadFolder() + oldFileName, targetFilename);
				} catch (IOException e) {
					e.printStackTrace();
				}
				storeStoredXml = false;
			} else {
				int eqType = dl.getEquipmentType();
				// equipment types 1 and 6 are recorded as inspected objects
				if ((eqType == 1 || eqType == 6) && 
				     downloadData != null && !downloadData.isInspectedObjectKnown( fileName )) {
				
					try {
						storeInspectedXml(downloadData.getDownloadDataIf(), fileName);
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			// stored_2.xml is rewritten without transform when the flag is set; a successful parse
			// sets it, and quarantining clears it.
			if (storeStoredXml) {
				try {
					storeStoredXml(downloadData, false);
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
			// Names are grouped per data object, so each key gets a single newFilesAvailable call
			// for the whole batch instead of one call per file.
			if (fileName.length() > 0) {
				ArrayList assignedFiles = (ArrayList) downloadFileAssignment.get (downloadData);
				if (assignedFiles == null) {
					assignedFiles = new ArrayList();
				}
				assignedFiles.add (fileName);
				downloadFileAssignment.put (downloadData, assignedFiles);
				LOGGER.log(Level.FINER,
						   "New files: " + downloadFiles[i]);
			}
		}
		
		if (downloadFileAssignment.size() > 0) {
			Enumeration keys = downloadFileAssignment.keys();
			while (keys.hasMoreElements()) {
				DownloadDataIf key = (DownloadDataIf) keys.nextElement();
				ArrayList fileNames = (ArrayList) downloadFileAssignment.get(key);
				FacadeDownloadData facadeDownloadData = (FacadeDownloadData) key;
				// Informers receive only what getVisibleFiles returns for the collected names, not
				// the raw list.
				String[] files = facadeDownloadData.getVisibleFiles(fileNames);
				informFileNames (files, key, true);
			}
		}

		LOGGER.exiting(CLASS_NAME, "newDownloadFilesAvailable");		
	}


	public synchronized void newDownloadkeysAvailable(String[] drives) {
		LOGGER.entering(CLASS_NAME, "newDownloadkeysAvailable");
		Hashtable downloadKeyDrives = new Hashtable();
		
		// Each item is "<name>\<letter>"; separateDriveLetterAndName splits it into these two
		// parallel arrays.
		String[] driveLetters = new String[drives.length];
		String[] driveNames = new String[drives.length];
		LOGGER.log(Level.FINER,
				   "Number of found new drives: " + drives.length);
		separateDriveLetterAndName(drives, driveLetters, driveNames);

		// getting stored download-keys
		String serialNumber;
		for (int i = 0; i< drives.length; i++) {
			try {
				// The first line of serial.txt on the drive is the serial number. A missing file
				// or any other exception is logged and that drive is skipped.
				BufferedReader stringReader =
					new BufferedReader(new FileReader(driveLetters[i] + File.separator + "serial.txt"));
				serialNumber = stringReader.readLine();
				stringReader.close();
				
				// Known keys are searched first, then drives already handled in this batch. This
				// way the application drive and the data drive of one key share a single facade.
				FacadeDownloadData facadeDownloadData = (FacadeDownloadData) downloadDataBySerial.get(serialNumber);
				if (facadeDownloadData == null) {
					facadeDownloadData = (FacadeDownloadData) downloadKeyDrives.get(serialNumber);
				}
				if (facadeDownloadData == null) {
					// A new facade wraps one DownloadData in all three roles. Only a newly seen
					// key is added to the limitation and checked for a firmware mismatch here.
					DownloadData tempDownloadData = new DownloadData("", "", serialNumber);
					facadeDownloadData = new FacadeDownloadData(tempDownloadData, tempDownloadData, tempDownloadData, this);
					vehicleDriverLimitation.addKey(facadeDownloadData);
					checkFirmwareVersion(facadeDownloadData);
				}
				
				DownloadDataInitIf downloadDataInit = (DownloadDataInitIf) facadeDownloadData;
				// A name containing "KEYTOOLS" (case-sensitive) marks the application drive.
				// "DOWNLOADKEY" or "TIS-COMPACT" (any case) marks the data drive, and any other
				// name is taken as an SD card drive.
				if(driveNames[i].indexOf("KEYTOOLS") != -1) {
					downloadDataInit.setApplicationDrive(driveLetters[i], driveNames[i]);
					downloadDataByDrive.put(((DownloadDataIf) facadeDownloadData).getDownloadIdentifier(), facadeDownloadData);
				} else {
					if(driveNames[i].toUpperCase().indexOf("DOWNLOADKEY") != -1 ||
							driveNames[i].toUpperCase().indexOf("TIS-COMPACT") != -1) {
						// The entry is removed under the identifier read before
						// setDownloadDataDrive and put back under the one read after, so a changed
						// identifier leaves no stale entry behind.
						if(downloadDataByDrive.get(facadeDownloadData.getDownloadIdentifier()) != null) {
							downloadDataByDrive.remove(facadeDownloadData.getDownloadIdentifier());
						}
						downloadDataInit.setDownloadDataDrive(driveLetters[i], driveNames[i]);
						downloadDataByDrive.put(((DownloadDataIf) facadeDownloadData).getDownloadIdentifier(), facadeDownloadData);
					} else 
						downloadDataInit.setDownloadDataSDCardDrive(driveLetters[i], driveNames[i]);
				}
				downloadKeyDrives.put (serialNumber, facadeDownloadData);
			} catch (Exception ex) {
				LOGGER.throwing(CLASS_NAME, "newDownloadkeysAvailable", ex);
				serialNumber = "0";
			}
		}


		FacadeDownloadData facadeDownloadData;
		ArrayList newDrives = new ArrayList();
		DownloadDataIf archiveData;
		Iterator it = downloadKeyDrives.values().iterator();
		while (it.hasNext()) {
			facadeDownloadData = (FacadeDownloadData) it.next();
			DownloadDataInitIf downloadDataInitIf = facadeDownloadData.getDownloadDataInitIf();
			// Only these five key kinds are processed. Any other facade in the batch is not
			// stored, reported or passed to checkDownloadkey.
			if (facadeDownloadData.isDownloadKey_II() || facadeDownloadData.isTISCompactKey_II() || facadeDownloadData.isInspectionkey() || facadeDownloadData.isTISCompactKey_AETR() || facadeDownloadData.isTISCompactKey_III()) {
				// HandleConfigFiles is constructed only when the key's application drive was seen;
				// the object itself is not kept.
				if (facadeDownloadData.getApplicationDriveName().length() > 0) {
					vehicleDriverLimitation.addKey(facadeDownloadData);
					new HandleConfigFiles(facadeDownloadData, statusLogger, translation);
				}
				
				if (facadeDownloadData.hasBothDrivesAvailable()) {        // download drive and app exist
					// Example: the global convention is 2 and this key uses 1. The key is set to
					// 2, and its stored_2.xml is rebuilt with transform, then download_2.xml is
					// written. The dialog appears only once until reset.
					if (globalNamingConvention == -1) {
						globalNamingConvention = facadeDownloadData.getNamingConvention();
					} else if (facadeDownloadData.getNamingConvention() != globalNamingConvention) {
						if (!namingConventionWarningShown) {
							JideOptionPane.showMessageDialog(parentFrame, translation.getString("KEYTOOL_COMMON_DIFFERENT_FILENAMESCHEME_MSG"), 
									translation.getString("KEYTOOL_COMMON_DIFFERENT_FILENAMESCHEME_TITLE"), JOptionPane.INFORMATION_MESSAGE);
							namingConventionWarningShown = true;
						}
						try {
							facadeDownloadData.setNamingConvention(globalNamingConvention);
							storeStoredXml(facadeDownloadData, true);
							storeDownloadXml(facadeDownloadData);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// The archive path comes from the key's "keytool.common.archivepath" property;
					// an empty value creates no archive entry.
					String archivePath = firstLetterToUppercase(facadeDownloadData.getProperty("keytool.common.archivepath", ""));
					if (archivePath.length() > 0) {
						archiveData = createArchiveData(downloadDataInitIf, archivePath, false, false);
						if(archiveData != null)
							newDrives.add(archiveData);
					}
					
					// createArchiveData returns null for an empty archivePath even when isSDCard
					// is true, so an SD card archive also needs a configured archive path.
					if (downloadDataInitIf.getSDCardDriveName().length() > 0) {
						archiveData = createArchiveData(downloadDataInitIf, archivePath, true, false);
						if(archiveData != null)
							newDrives.add(archiveData);
					}
					
					// Polling starts at most once per manager. inspection.txt in the key's config
					// folder is deleted whenever both drives are present.
					startCardPolling(facadeDownloadData);
					File inspectionTxt = new File(facadeDownloadData.getConfigFolder() + "inspection.txt");
					if(inspectionTxt.exists())
						inspectionTxt.delete();
				}
				
				// The key is stored by serial only now, after its naming convention and archives
				// have been settled.
				downloadDataBySerial.put(facadeDownloadData.getSerialNumber(), facadeDownloadData);
				LoadModules loadModules = new LoadModules (facadeDownloadData.getApplicationDriveName());
				TreeSet modules = loadModules.getModules();
				if (loadModules.isModuleXmlMissing()) {
					// A missing module XML is reported with an error dialog, except for
					// archive-folder entries.
					if (!facadeDownloadData.isArchiveFolder()) 
						JideOptionPane.showMessageDialog(parentFrame, translation.getString("KEYTOOLS_COMMON_ERROR_MODULEXML_NOT_FOUND_MSG"), 
							translation.getString("KEYTOOLS_COMMON_ERROR_MODULEXML_NOT_FOUND_TITLE"), JOptionPane.ERROR_MESSAGE);
				}
				
				newDrives.add(facadeDownloadData);
			
				// informDrives gets the whole newDrives list built so far. With two keys in one
				// batch, the first key is passed again together with the second.
				if (driveNames.length > 0) {
					informDrives(newDrives, true);
					if (modules.size() > 0) {
						informModules (modules, facadeDownloadData, true);
					}
				}
			}
		}
		// The checker receives the full list once, archive and SD-card entries included.
		checkDownloadkey.addDrives (newDrives);
		
		LOGGER.exiting(CLASS_NAME, "newDownloadkeysAvailable");
	}

	
	/**
	 * For every registered identifier, the paths that start with it are reduced to bare file names
	 * and reported as removed for that entry.
	 */
	public synchronized void removedDownloadFilesAvailable(String[] fileNames) {
		LOGGER.entering(CLASS_NAME, "removedDownloadFilesAvailable");
		Enumeration keys = downloadDataByDrive.keys();
		while (keys.hasMoreElements()) {
			String driveLetter = (String) keys.nextElement();
			ArrayList sortedFilenames = new ArrayList();
			for (int i = 0; i < fileNames.length; i++) {
				if(fileNames[i].indexOf(driveLetter) == 0)
					sortedFilenames.add(fileNames[i].substring(fileNames[i].lastIndexOf(File.separatorChar) + 1));
			}
			if (sortedFilenames.size() > 0) {
				DownloadDataIf downloadData = (DownloadDataIf) downloadDataByDrive.get(driveLetter);
				String[] tempFileNames = new String[sortedFilenames.size()];
				for (int i=0; i < tempFileNames.length; i++) {
					tempFileNames[i] = (String) sortedFilenames.get(i);
				}
				informFileNames (tempFileNames, downloadData, false);
			}
		}
		LOGGER.exiting(CLASS_NAME, "removedDownloadFilesAvailable");
	}

	
	/**
	 * Each removed item is matched to the first stored entry whose application or data drive name
	 * contains its drive letter. This is a containment test, not equality, and at most one entry
	 * is removed per item.
	 */
	public synchronized void removedDownloadkeysAvailable(String[] items) {
		LOGGER.entering(CLASS_NAME, "removedDownloadkeysAvailable");
		ArrayList removedItems = new ArrayList();

		String[] driveLetters = new String[items.length];
		String[] driveNames = new String[items.length];
		separateDriveLetterAndName(items, driveLetters, driveNames);

		Object key = null;
		boolean found;
		DownloadDataIf downloadData = null;
		for(int i = 0; i < driveNames.length; i++) {
			Enumeration e = downloadDataBySerial.keys();
			found = false;
			while(!found && e.hasMoreElements()) {
				key = e.nextElement();
				downloadData = (DownloadDataIf) downloadDataBySerial.get(key);
				// Search stops at the first match, so downloadData and key below refer to the
				// matched entry whenever found is true.
				found = downloadData.getApplicationDriveName().indexOf(driveLetters[i]) != -1 || downloadData.getDownloadDataDriveName().indexOf(driveLetters[i]) != -1;
			}
			if(found) {
				removedItems.add(downloadData);
				downloadDataBySerial.remove(key);
				downloadDataByDrive.remove(downloadData.getDownloadIdentifier());
				vehicleDriverLimitation.removeKey(downloadData);
			}
		}
		informDrives (removedItems, false);
		checkDownloadkey.removeDrives(removedItems);
		LOGGER.exiting(CLASS_NAME, "removedDownloadkeysAvailable");
	}

	
	public void removeInformer(DataChangedInformerIf informer) {
		LOGGER.entering(CLASS_NAME, "removeInformer");
		informers.remove(informer);
		LOGGER.exiting(CLASS_NAME, "getAllDownloadDrives");
	}

	
	/**
	 * Does nothing; card reader states reaching this object are not forwarded to statusLogger.
	 */
	public void setCardreaderState(String text, int state) {
	}

	
	/**
	 * Clearing the flag lets the next mismatch against the new convention show the dialog again.
	 */
	public void setNewGlobalNamingConvention(int filenameScheme) {
		globalNamingConvention = filenameScheme;
		namingConventionWarningShown = false;
	}

	
	public void setProgressStatus(String text, int time) {
		statusLogger.setProgressStatus(text, time);
	}

	
	/**
	 * Does nothing; file names reaching this object are not forwarded.
	 */
	public void showFilename(String fileName) {
	}

	
	public void showMessage(String text, int time) {
		statusLogger.showMessage(text, time);
	}

	
	public void showMessage(String text, String value, int time) {
		statusLogger.showMessage(text, value, time);
	}

	
	/**
	 * The argument must be a FacadeDownloadData; its wrapped data builds the XML string.
	 * download_2.xml is backed up, then rewritten.
	 */
	public void storeDownloadXml(DownloadDataIf downloadData) throws IOException {
		DownloadDataIf orgDownloadData = ((FacadeDownloadData)downloadData).getDownloadDataIf();
		LOGGER.entering(CLASS_NAME, "storeDownloadXml", orgDownloadData.getConfigFolder());
		try {
			String configPath = orgDownloadData.getConfigFolder();
			backupFile(configPath, "download_2.xml");
			RebuildDownloadXml.writeConfigFile(configPath, "download_2.xml", ((AbstractDownloadData)orgDownloadData).getDownloadXmlString());
		} catch (IOException ex) {
			LOGGER.throwing(CLASS_NAME, "storeStoredXml", ex);
			throw ex;
		}
		LOGGER.exiting(CLASS_NAME, "storeDownloadXml");
	}

	/**
	 * Writes inspected_2.xml without making a backup first.
	 */
	public void storeInspectedXml(DownloadDataIf downloadData) throws IOException {
		try {
			String configPath = downloadData.getConfigFolder();
			RebuildInspectedXml.writeConfigFile(configPath, "inspected_2.xml", downloadData.getInspectedXmlString());
		} catch (IOException ex) {
			LOGGER.throwing(CLASS_NAME, "storeStoredXml", ex);
			throw ex;
		}
	}
	
	/**
	 * Adds a downloaded file to an inspection. A file that is already known as an inspected object
	 * is left alone.
	 */
	public void storeInspectedXml(DownloadDataIf downloadData, String fileName) throws IOException {
		if(!downloadData.isInspectedObjectKnown(fileName)) {
			EquipmentDownload eqDownload = downloadData.getEquipmentDownload(fileName);
			long inspectionDate = eqDownload.getTimestampDate(fileName);
			long availInspectionDate = 0;
			boolean found = false;
			try {
				String vrn = "";
				if(eqDownload.getEquipmentType() == 1) {
					vrn = RebuildInspectedXml.getVrnLastActivityEntry(downloadData.getDownloadFolder() + fileName);
				} else
					vrn = eqDownload.getVrn();

				Collection inspectionDates = downloadData.getAllInspectionDates(true);
				Iterator itInspectionDates = inspectionDates.iterator();
				while(itInspectionDates.hasNext() && !found) {
					availInspectionDate = ((Long)itInspectionDates.next()).longValue();
					Collection inspectedDevices = downloadData.getAllInspectedDevices(availInspectionDate);
					Iterator itInspectedObject = inspectedDevices.iterator();
					// An inspection matches when its time is within 7200 (in getTimestampDate's
					// units) of the download's time, and the vehicle registration of its first
					// inspected device equals this file's. Example: 10000 against 16000 differs by
					// 6000 and qualifies.
					if(Math.abs(availInspectionDate - inspectionDate) <= 3600 * 2 && itInspectedObject.hasNext()) {
						InspectedObject inspectedObject;
						InspectedObject inspectedDevice = (InspectedObject) itInspectedObject.next();
						String newVrn = "";
						// Card downloads take the registration from the last activity entry of
						// their file; other devices use the stored value.
						if(inspectedDevice.isCardDownload())
							newVrn = RebuildInspectedXml.getVrnLastActivityEntry (downloadData.getDownloadFolder() + inspectedDevice.getFileName());
						else
							newVrn = inspectedDevice.getVrn();
						
						if(newVrn.equals(vrn)) {
							// Type 1 uses the four-argument constructor with an empty second
							// argument; other types use the three-argument one.
							if(eqDownload.getEquipmentType() == 1)
								inspectedObject = new InspectedObject(fileName, "", eqDownload.getVrn(), eqDownload.getVin());
							else
								inspectedObject = new InspectedObject(fileName, eqDownload.getVrn(), eqDownload.getVin());
							inspectedObject.setInspectionTime(availInspectionDate);
							downloadData.putInspectedDevice(availInspectionDate, inspectedObject);
							found = true;
						}
					}
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			// With no matching inspection, a new one is created at the download's own timestamp
			// and the file becomes its first device.
			if(!found) {
				downloadData.createInspection(inspectionDate);
				InspectedObject inspectedObject;
				if(eqDownload.getEquipmentType() == 1)
					inspectedObject = new InspectedObject(fileName, "", eqDownload.getVrn(), eqDownload.getVin());
				else
					inspectedObject = new InspectedObject(fileName, eqDownload.getVrn(), eqDownload.getVin());
				inspectedObject.setInspectionTime(inspectionDate);
				downloadData.putInspectedDevice(inspectionDate, inspectedObject);
				found = true;
			}
			// found is true on every path that reaches here, so inspected_2.xml is rewritten
			// whenever the file name was unknown.
			if(found) {
				try {
					String configPath = downloadData.getConfigFolder();
					RebuildInspectedXml.writeConfigFile(configPath, "inspected_2.xml", downloadData.getInspectedXmlString());
				} catch (IOException ex) {
					LOGGER.throwing(CLASS_NAME, "storeStoredXml", ex);
					throw ex;
				}
			}
		}
	}
	
	/**
	 * The argument must also implement DownloadDataStoreIf, which supplies the certificate XML.
	 * The file is written through RebuildInspectedXml.writeConfigFile after a backup.
	 */
	public void storeDownloadCertXml(DownloadDataIf downloadData) throws IOException {
		String configPath = downloadData.getConfigFolder();
		backupFile(configPath, "downloadCert_2.xml");
		RebuildInspectedXml.writeConfigFile(configPath, "downloadCert_2.xml", ((DownloadDataStoreIf) downloadData).getDownloadCertXmlString());
	}

	/**
	 * The inspection profiles are turned into XML and written to inspection_2.xml after a backup.
	 */
	public void storeInspectionXml(DownloadDataIf downloadData) throws IOException {
		LOGGER.entering(CLASS_NAME, "storeBreachTolerances", downloadData.getConfigFolder());
		try {
			String configPath = downloadData.getConfigFolder();
			backupFile(configPath, "inspection_2.xml");
			RebuildInspectionXml.writeConfigFile(configPath, "inspection_2.xml", 
								RebuildInspectionXml.buildXmlString(downloadData.getInspectionProfiles()));
		} catch (IOException ex) {
			LOGGER.throwing(CLASS_NAME, "storeBreachTolerances", ex);
			throw ex;
		}
		LOGGER.exiting(CLASS_NAME, "storeBreachTolerances");
	}
	

	public void storeKeyToolConfig (String driveLetter, String serialNumber, Properties configuration) throws IOException {
		LOGGER.entering(CLASS_NAME, "storeKeyToolConfig", driveLetter);
		try {
			FacadeDownloadData downloadData = (FacadeDownloadData) downloadDataBySerial.get(serialNumber);
			String configPath = "";
			// An unknown serial number returns without writing anything and without the exiting
			// log entry.
			if (downloadData == null) {
				return;
			} else
				configPath = downloadData.getPropFolder();
			
			if (downloadData.isDownloadKey_II() || downloadData.isTISCompactKey_II() || downloadData.isInspectionkey() || downloadData.isTISCompactKey_AETR() || downloadData.isTISCompactKey_III()) {
				String newArchivePath = firstLetterToUppercase(configuration.getProperty("keytool.common.archivepath", ""));
				// For the five key kinds, the archive entry is switched to the new path before the
				// properties are stored.
				updateArchiveFolder (downloadData, newArchivePath, false);
				// an empty path is refused above, so the stored one stays too
				if (newArchivePath.length() == 0)
					configuration.remove("keytool.common.archivepath");
			}
			downloadData.setProperties(configuration);
			// KeyToolsProp.prop is backed up, then rewritten from the data's properties after
			// setProperties.
			backupFile(configPath, "KeyToolsProp.prop");
			RebuildKeyToolsProp.writeKeyToolsProp(configPath + File.separator , downloadData.getProperties());
			
		} catch (IOException ex) {
			LOGGER.throwing(CLASS_NAME, "storeKeyToolConfig", ex);
			throw ex;
		}
		LOGGER.exiting(CLASS_NAME, "storeKeyToolConfig");
	}

	
	public void storeStoredXml (DownloadDataIf downloadData, boolean transform) throws IOException {
		String configPath = downloadData.getConfigFolder();
		// An entry without a config folder is not written.
		if (configPath.length() > 0) {
			storeStoredXml (configPath, (DownloadDataStoreIf) downloadData, transform);
		}
	}

	
	/**
	 * The serial number must be registered; an unknown one yields null, which the next call
	 * dereferences.
	 */
	public void storeStoredXml (String serialNumber, boolean transform) throws IOException {
		DownloadDataIf downloadData = (DownloadDataIf) downloadDataBySerial.get(serialNumber);
		storeStoredXml (downloadData, transform);
	}

	
	/**
	 * With transform, the file is rebuilt for the data's current naming convention and its
	 * inspections are cleared. Without it, the current stored XML string is written as is. Both
	 * ways start from a backup.
	 */
	public void storeStoredXml (String configPath, DownloadDataStoreIf downloadData, boolean transform) throws IOException {
		enableProgressBar(true);
		try {
			RebuildStoredXml rebuild = new RebuildStoredXml (configPath, downloadData,
					(FacadeDownloadData) downloadDataBySerial.get(
							downloadData.getSerialNumber()), statusLogger, translation);
			backupFile(configPath, "stored_2.xml");
			if (transform) {
				rebuild.rebuild (downloadData.getNamingConvention());
				((DownloadDataIf) downloadData).clearInspections();
			} else {
				RebuildStoredXml.writeConfigFile(configPath, "stored_2.xml", downloadData.getStoredXmlString());
			}
			enableProgressBar(false);
		} catch (IOException ex) {
			LOGGER.throwing(CLASS_NAME, "storeStoredXml", ex);
			throw ex;
		}
		LOGGER.exiting(CLASS_NAME, "storeStoredXml");
	}

	
	/**
	 * Records the first firmware seen per product group. Example: a second DOWNLOADKEY with
	 * firmware "B" after one with "A" shows the dialog, and "A" stays recorded.
	 */
	private void checkFirmwareVersion(DownloadDataIf downloadData) {
		String firmware = downloadData.getFirmwareVersion();
		String prodName = "ARCHIVE";
		
		if(downloadData.isDownloadKey_II() || downloadData.isTISCompactKey_II()) {
			prodName = "DOWNLOADKEY";
		} else if(downloadData.isInspectionkey()) {
			prodName = "INSPECTIONKEY";
		} else if(downloadData.isTISCompactKey_AETR() || downloadData.isTISCompactKey_III()) {
			prodName = "AETR";
		}
		
		if(firmwareVersions.size() > 0) {
			String knownFirmware = (String) firmwareVersions.get(prodName);
			if(knownFirmware != null && !knownFirmware.equals(firmware)) {
				JideOptionPane.showMessageDialog(parentFrame, translation.getString("KEYTOOL_COMMON_DIFFERENT_FIRMWARE_VER_MSG"), 
						translation.getString("KEYTOOL_COMMON_DIFFERENT_FIRMWARE_VER_TITLE"), JOptionPane.INFORMATION_MESSAGE);
			} else 
				firmwareVersions.put(prodName, firmware); 
		} else 
			firmwareVersions.put(prodName, firmware); 
	}
	
	
	/**
	 * Replaces the archive entry tied to a key when the configured path changes. An unchanged path
	 * instead realigns the existing archive's naming convention with the global one.
	 */
	private void updateArchiveFolder(FacadeDownloadData downloadData, String newArchivePath, boolean hasToRebuildFiles) {
		String oldArchivePath = downloadData.getArchiveFolder();
		// Paths are compared without case and ignoring one trailing separator; an empty new path
		// never replaces the archive.
		if (newArchivePath.length() > 0 && !samePath(oldArchivePath, newArchivePath)) {
			Collection downloadDrives = downloadDataByDrive.values();
			Iterator it = downloadDrives.iterator();
			DownloadDataIf tempDownloadData = null;
			DownloadDataIf tempArchiveData = null;
			boolean pathAllreadyKnown = false;
			while (it.hasNext()) {
				tempDownloadData = (DownloadDataIf) it.next();
				if (tempDownloadData.isArchiveFolder()) {
					// The old entry is found by exact string equality, while the new path is
					// checked with samePath, so case and a trailing separator matter only here.
					if (tempDownloadData.getArchiveFolder().equals(oldArchivePath)) {
						tempArchiveData = tempDownloadData;
					}
					pathAllreadyKnown |= samePath (tempDownloadData.getArchiveFolder(), newArchivePath);
				}
			}
			
			if (tempArchiveData != null) {
				try {
					DownloadDataIf key = (DownloadDataIf) downloadDataByDrive.remove(tempArchiveData.getDownloadIdentifier());
					// Archive entries are stored in the serial table under their download
					// identifier, so the same identifier removes them there.
					downloadDataBySerial.remove(key.getDownloadIdentifier());
					vehicleDriverLimitation.removeKey(key);
					ArrayList keys = new ArrayList();
					keys.add(tempArchiveData);
					informDrives (keys, false);
					checkDownloadkey.removeDrives(keys);
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
			
			// A new archive entry is created and announced only if no registered archive already
			// uses the new path.
			if (!pathAllreadyKnown) {
				DownloadDataIf archiveData = createArchiveData(downloadData, newArchivePath, false, hasToRebuildFiles);
				ArrayList keys = new ArrayList();
				keys.add(archiveData);
				informDrives (keys, true);
				checkDownloadkey.addDrives(keys);
			}
		} else {
			// Reached for an empty path as well; the entry is looked up by the path string itself.
			DownloadDataIf downloadDataIf = (DownloadDataIf) downloadDataByDrive.get(newArchivePath);
			if(downloadDataIf != null && downloadDataIf.getNamingConvention() != globalNamingConvention) {
				try {
					downloadDataIf.setNamingConvention(globalNamingConvention);
					storeStoredXml (downloadDataIf, true);
					storeDownloadXml (downloadDataIf);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	
	/**
	 * Removes at most one trailing separator from each path and compares them ignoring case, so
	 * "C:\Arch\" and "c:\arch" are the same path.
	 */
	private boolean samePath(String path1, String path2) {
		if (path1.endsWith(File.separator))
			path1 = path1.substring(0, path1.length() - 1);
		if (path2.endsWith(File.separator))
			path2 = path2.substring(0, path2.length() - 1);
		
		return path1.toUpperCase().equals(path2.toUpperCase());
	}
	
	
	/**
	 * Returns null for an empty archivePath. Otherwise it returns the entry registered for the
	 * identifier, building and registering one first if none exists.
	 */
	private FacadeDownloadData createArchiveData(DownloadDataInitIf downloadData, String archivePath, boolean isSDCard, boolean hasToRebuildFiles) {
		AbstractDownloadData tempArchiveData = null;
		FacadeDownloadData facadeArchiveData = null;
		if (archivePath.length() > 0) {
			// For an SD card, the folder is the SD card drive name plus "Download" and a
			// separator; archivePath only decides whether anything is created.
			if(isSDCard)                                                      
				tempArchiveData = new SDCardData (downloadData.getSDCardDriveName() + "Download" + File.separator, true);
			else
				tempArchiveData = new ArchiveData (archivePath, false);
			facadeArchiveData = new FacadeDownloadData (tempArchiveData, tempArchiveData, tempArchiveData, this);
			vehicleDriverLimitation.addKey(facadeArchiveData);
			
			if (downloadDataByDrive.get(facadeArchiveData.getDownloadIdentifier()) == null) {
				HandleConfigFiles handleconfigfiles = new HandleConfigFiles (facadeArchiveData, statusLogger, translation);
				// Whether to rebuild is taken from needsRebuild(). A rebuild sets the global
				// convention and rewrites the stored, download and inspection XML files.
				hasToRebuildFiles = handleconfigfiles.needsRebuild();
				if (hasToRebuildFiles) {
					facadeArchiveData.setNamingConvention(globalNamingConvention);
					try {
						storeStoredXml (facadeArchiveData, true);
						storeDownloadXml (facadeArchiveData);
						storeInspectionXml (facadeArchiveData);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Without a rebuild, a convention that differs from the global one shows the
				// one-time dialog, then converts the stored and download XML.
				if (globalNamingConvention != facadeArchiveData.getNamingConvention() 
							&& !hasToRebuildFiles) {
					if(!namingConventionWarningShown) {
						JideOptionPane.showMessageDialog(parentFrame, translation.getString("KEYTOOL_COMMON_DIFFERENT_FILENAMESCHEME_MSG"), 
								translation.getString("KEYTOOL_COMMON_DIFFERENT_FILENAMESCHEME_TITLE"), JOptionPane.INFORMATION_MESSAGE);
						namingConventionWarningShown = true;
					}
					facadeArchiveData.setNamingConvention (globalNamingConvention);
					try {
						storeStoredXml (facadeArchiveData, true);
						storeDownloadXml (facadeArchiveData);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// New archives go into both tables under their download identifier.
				downloadDataBySerial.put(facadeArchiveData.getDownloadIdentifier(), facadeArchiveData);
				downloadDataByDrive.put(facadeArchiveData.getDownloadIdentifier(), facadeArchiveData);
			} else {
				// An identifier that is already registered returns the existing instance, so
				// callers share one object per archive folder.
				if(isSDCard)
					facadeArchiveData = (FacadeDownloadData) downloadDataByDrive.get(facadeArchiveData.getDownloadIdentifier());
				else {
					facadeArchiveData = (FacadeDownloadData) downloadDataByDrive.get(facadeArchiveData.getDownloadIdentifier());
				}
			}
			// assign the registered archive folder to the key
			downloadData.addAssignedArchiveFolder((DownloadDataIf)downloadDataByDrive.get(facadeArchiveData.getDownloadIdentifier()));
		}
		return facadeArchiveData;
	}
	
	
	/**
	 * Copies configPath/fileName to fileName.bak in 200-byte chunks. A read-only .bak is made
	 * writable for the copy and set read-only again. Any exception, such as a missing source, is
	 * printed and swallowed, so the rewrite that follows still happens.
	 */
	private void backupFile(String configPath, String fileName) {
		try {
			File srcFile = new File(configPath + File.separator + fileName);
			File dstFile = new File(configPath + File.separator + fileName +".bak");

			boolean isWriteable = true;
			if(dstFile.exists())
				isWriteable = dstFile.canWrite();
			if(!isWriteable)
				dstFile.setWritable(true);

			FileInputStream in = new FileInputStream(srcFile);
			FileOutputStream out =new FileOutputStream(dstFile);

			byte [] buffer = new byte[200];
			int len = 0;
			// read returns -1 at end of stream, which ends the loop after the last chunk has been
			// written.
			while(len != -1) {
				len = in.read(buffer);
				if(len >= 0)
					out.write(buffer, 0, len);
			}

			out.close();
			in.close();
			if(!isWriteable)
				dstFile.setReadOnly();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * true sends newDrivesAvailable to every informer, false sends removedDrivesAvailable, with
	 * the same list object each time.
	 */
	private void informDrives (ArrayList drives, boolean informNewDrives) {
		LOGGER.entering(CLASS_NAME, "informDrives", Boolean.toString(informNewDrives));
		if (informNewDrives) {
			for (int i=0; i < informers.size(); i++) {
				((DataChangedInformerIf) informers.get (i)).newDrivesAvailable(drives);
			}
		} else {
			for (int i=0; i < informers.size(); i++) {
				((DataChangedInformerIf) informers.get (i)).removedDrivesAvailable(drives);
			}
		}
		LOGGER.exiting(CLASS_NAME, "informDrives");		
	}
	
	
	/**
	 * Same pattern for modules: new or removed, sent to every informer with the same set and data
	 * object.
	 */
	private void informModules (TreeSet modules, DownloadDataIf downloadData, boolean informNewItems) {
		LOGGER.entering(CLASS_NAME, "informModule", Boolean.toString(informNewItems));
		if (informNewItems) {
			for (int i=0; i < informers.size(); i++) {
				((DataChangedInformerIf) informers.get (i)).newModulesAvailable(modules, downloadData);
			}
		} else {
			for (int i=0; i < informers.size(); i++) {
				((DataChangedInformerIf) informers.get (i)).removedModulesAvailable(modules, downloadData);
			}
		}
		LOGGER.exiting(CLASS_NAME, "informModule");
	}
	
	
	private void init() {
		LOGGER.entering(CLASS_NAME, "init");
		// appName becomes "KeyTools_" followed by date, 12-hour hour and minute.
		SimpleDateFormat sdf = new SimpleDateFormat("_yyyyMMdd_hhmm");
		appName += sdf.format(new Date(System.currentTimeMillis()));
		
		// checkdownloadkey and searchdownloadkey are responsible for detecting drives
		checkDownloadkey = new CheckDownloadkey (new String[0]);
		checkDownloadkey.addInformer(this);
		
		searchDownloadkey = new SearchDownloadkey();
		searchDownloadkey.addInformer(this);
		LOGGER.exiting(CLASS_NAME, "init");
	}

	
	/**
	 * Example: "DOWNLOADKEY\E:" gives the name "DOWNLOADKEY" and the letter "E:". Every item must
	 * contain a backslash, otherwise the name substring throws; the output arrays must be at least
	 * as long as items.
	 */
	private void separateDriveLetterAndName(String[] items, String[] driveLetters, String[] driveNames) {
		LOGGER.entering(CLASS_NAME, "seperateDriveLetterAndName");
		for(int i = 0; i < items.length; i++) {
			driveLetters[i] = items[i].substring(items[i].indexOf('\\')+1);
			driveNames[i] = items[i].substring(0, items[i].indexOf('\\'));
		}
		LOGGER.exiting(CLASS_NAME, "seperateDriveLetterAndName");
	}
	
	
	private synchronized void startCardPolling(DownloadDataIf downloadData) {
		try {
			// Needs the constructor flag, no earlier start, and the key's license for module 0x81,
			// sub-module 1. Polling uses this key's archive folder and naming convention. Any
			// exception, including one from hasLicense, is printed.
			if (startCardReaderIfPossible && cardPollingAllowed && downloadData.hasLicense(0x81, 1)) {
				cardPollingAllowed = false;
				cardPolling = new ControllCardPolling(downloadData.getArchiveFolder(), downloadData.getNamingConvention());
				cardPolling.addStatusLogger(new CardStatusLoggerIf() {
					
					public void onStatusChanged (String text, int state) {
						statusLogger.setCardreaderState(text, state);
					}

					public void onCardRemoved () {
						// Removal and insertion reach the status logger as setCardreaderState with
						// an empty text and state 7 or 8.
						statusLogger.setCardreaderState ("", 7);
					}

					public void onCardInserted () {
						statusLogger.setCardreaderState ("", 8);
					}
					
				});
				cardPollingThread = new Thread(cardPolling);
				cardPollingThread.setName("KeyTools - ControllCardPolling");
				cardPollingThread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Clears the inspected data with resetInspectedXml, then writes inspected_2.xml without a
	 * backup. A write failure is printed, not thrown.
	 */
	public void storeInspectedXml(DownloadDataIf downloadData, boolean reset) {
		downloadData.resetInspectedXml();
		
		String configPath = downloadData.getConfigFolder();
		try {
			RebuildInspectedXml.writeConfigFile(configPath, "inspected_2.xml", downloadData.getInspectedXmlString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	
	/**
	 * Asks polling to stop, then checks every 200 ms until its thread has ended. There is no
	 * timeout, so this blocks for as long as the thread keeps running.
	 */
	public void stopControllCardPolling() {
		if (cardPolling != null)
			cardPolling.stop();
		if (cardPollingThread != null) {
			try {
				while(cardPollingThread.isAlive()) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
