/*
 * Loads the key tool's configuration at construction time into the shared FacadeDownloadData: the
 * stored, inspection, inspected and download XML files, the settings and advertisement properties,
 * and the download certificate XML. Each step is reported to the status logger. Each XML load uses
 * a SAX parser with external entities turned off, records a consistency flag on downloadData, and
 * returns whether the file is usable. Repairs run only after every load has been tried: any file
 * that failed is rebuilt on disk and then reloaded, and that second load decides the result. The
 * rebuild flag forces the download and stored XML to be regenerated; the rebuilt flag records that
 * either one was.
 */
package de.garnetec.keytool.managedownloadkey.handleconfigfiles;

import de.garnetec.keytool.gui.interfaces.StatusLoggerIf;
import de.garnetec.keytool.gui.translation.Translation;
import de.garnetec.keytool.managedownloadkey.constraints.FacadeDownloadData;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloadcert.DownloadCertData;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloadcert.ParseDownloadCertXml;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.downloadconfig.DownloadConfig;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.parse.LoadAdvertismentProp;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.parse.LoadKeyToolProp;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.parse.ParseDownloadXml;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.parse.ParseInspectedXml;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.parse.ParseInspectionXml;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.parse.ParseStoredXml;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.rebuild.RebuildDownloadXml;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.rebuild.RebuildInspectedXml;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.rebuild.RebuildInspectionXml;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.rebuild.RebuildKeyToolsProp;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.rebuild.RebuildStoredXml;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class HandleConfigFiles 
{
    
    private static final String CLASS_NAME = HandleConfigFiles.class.getName(); 
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
	private FacadeDownloadData downloadData;
	private String configFolder = "";
	private String downloadFolder = "";
	private String propFolder = "";
	private boolean downloadOk = true;
	private boolean storedOk = true;
	private boolean keyToolsPropOk = true;
	private boolean inspectionOk = true;
	private boolean inspectedOk = true;
	private StatusLoggerIf statusLogger;
	Translation translation;
    private boolean keyToolsPropWritten = false;
    private boolean rebuild = false;
    private boolean rebuilt = false;
	
    /**
	 * @param downloadData FacadeDownloadItem
	 * @param statusLogger 
	 */
	public HandleConfigFiles(FacadeDownloadData downloadData, StatusLoggerIf statusLogger, Translation translation)
	{
		this (downloadData, statusLogger, translation, false);
	}
	
    /**
     * @param downloadData FacadeDownloadItem
     * @param statusLogger 
     */
    public HandleConfigFiles(FacadeDownloadData downloadData, StatusLoggerIf statusLogger, Translation translation, boolean rebuild)
    {
    	LOGGER.entering(CLASS_NAME,"HandleConfigFiles");
    	if (downloadData != null) {
    	    this.downloadData = downloadData;
    	}
		// The folder paths come from downloadData, so a non-null argument is needed here; the load
		// methods append file names directly, so each folder string must already end with a path
		// separator.
		configFolder = this.downloadData.getConfigFolder();
		
		downloadFolder = this.downloadData.getDownloadFolder();
		propFolder = this.downloadData.getPropFolder();
        this.translation = translation;
        this.statusLogger = statusLogger;
        this.rebuild = rebuild;
		
        this.initDownloadKey();
    	LOGGER.exiting(CLASS_NAME,"HandleConfigFiles");
    }
    
	private void initDownloadKey() 
    {
    	LOGGER.entering(CLASS_NAME,"initDownloadkey");
        
        // Holds 0 when the inspection XML loaded cleanly, -1 when parsing failed, and -2 when it
        // parsed but the default locale is Swiss and the default profile lacks use_swiss_mode.
        int inspectionConfigResult = 0;
		statusLogger.showMessage("COMMON_KEYTOOLS_LOAD_STOREDXML", 20);
        storedOk = loadStoredXml();		      
        statusLogger.showMessage("COMMON_KEYTOOLS_LOAD_BREACH_SETTINGS", 20);
        inspectionConfigResult = loadInspectionXml();		      
        inspectionOk = (inspectionConfigResult == 0);		      
        statusLogger.showMessage("COMMON_KEYTOOLS_LOAD_INSPECTED_DOWNLOADS", 20);
        inspectedOk = loadInspectedXml();
        statusLogger.showMessage("COMMON_KEYTOOLS_LOAD_SETTINGS", 20);
        // Besides loading, loadKeyToolsProp writes default settings when country or language is
        // missing, and that also rebuilds the download and stored XML before they are loaded
        // below.
        keyToolsPropOk = loadKeyToolsProp();	
        statusLogger.showMessage("COMMON_KEYTOOLS_LOAD_DOWNLOADXML", 20);
		downloadOk = loadDownloadXml();		
		loadAdvertismentProp();
		loadDownloadCertXml();
		
		// force creation of keytool.prop!
		if (!keyToolsPropOk){
			keyToolsPropOk = rebuildKeyToolsProp();
		}
		
		// With rebuild set, the download XML is regenerated even when it loaded fine, and its
		// result replaces downloadOk.
		if (!downloadOk || rebuild) {
		    downloadOk = rebuildDownloadXml();   
		}
		
        if (!storedOk || rebuild) {
            storedOk = rebuildStoredXml();               
        }

        if (!inspectionOk)
        {
		    boolean initSwissMode = inspectionConfigResult == -2 || inspectionConfigResult == -1 || (Locale.getDefault().getCountry().equals("CH"));
        	inspectionOk = rebuildInspectionXml(initSwissMode);
        }

		if (!inspectedOk)
        {
		    inspectedOk = rebuildInspectedXml();
        }


    	LOGGER.exiting(CLASS_NAME,"initDownloadkey");
    }

    /**
     * @return true when the stored or download XML had to be built anew
     */
    public boolean needsRebuild() {
        // Set by rebuildStoredXml and rebuildDownloadXml, including the calls made from
        // writeDefaultKeyToolsProp while the settings are loaded.
        return rebuilt;
    }

    public boolean isKeyToolsPropWritten() {
        return keyToolsPropWritten;
    }

    
    
    private boolean rebuildKeyToolsProp() 
	{
    	statusLogger.showMessage("COMMON_KEYTOOLS_REBUILD_SETTINGS", 20);
        
    	// The return value of rebuild() is not used; success is decided by reloading the freshly
    	// written properties.
    	RebuildKeyToolsProp rebuildKeyToolsProp = new RebuildKeyToolsProp(propFolder);
		rebuildKeyToolsProp.rebuild();
		boolean myKeyToolsPropOK = loadKeyToolsProp();			
		
		return myKeyToolsPropOK;
	}
    
	private boolean rebuildStoredXml() 
	{
		statusLogger.showMessage("COMMON_KEYTOOLS_REBUILD_STOREDXML", 20);
		rebuilt = true;
        
        RebuildStoredXml rebuildStoredXml = new RebuildStoredXml(configFolder,
                this.downloadData.getDownloadDataStoreIf(),
                this.downloadData,
        		statusLogger, translation);
        // This result is overwritten by the reload below, so the method reports whether the
        // rewritten file can actually be parsed.
        boolean myStoredConfigOK = rebuildStoredXml.rebuild(downloadData.getNamingConvention());
        myStoredConfigOK = loadStoredXml();
        
        return myStoredConfigOK;
    }
	
	private boolean rebuildDownloadXml() 
	{
	    statusLogger.showMessage("COMMON_KEYTOOLS_REBUILD_DOWNLOADXML", 20);
	    rebuilt = true;
	    
	    RebuildDownloadXml rebuildDownloadXml = new RebuildDownloadXml(configFolder, downloadData);
		boolean myDownloadConfigOK = rebuildDownloadXml.rebuild();
		myDownloadConfigOK = loadDownloadXml();
				
		return myDownloadConfigOK;
	}

	private boolean rebuildInspectionXml(boolean initSwissMode) 
	{
	    statusLogger.showMessage("COMMON_KEYTOOLS_REBUILD_INSPECTIONXML", 20);
	    
        // Profile names map to their Properties; a rebuilt inspection file contains only a
        // "Default" profile, marked with isDefault TRUE.
        Hashtable profiles = new Hashtable();
        Properties defaultProp = new Properties();
		if (initSwissMode)
		{
    		// Even in Swiss mode init, the value is "TRUE" only when the default locale's country
    		// is CH and "FALSE" otherwise; for example, a German locale yields "FALSE".
    		String useSwissMode = (new Boolean(Locale.getDefault().getCountry().toUpperCase().equals("CH"))).toString().toUpperCase();
    		defaultProp.put("use_swiss_mode", useSwissMode);
		}
		else
		{
			defaultProp.put("use_swiss_mode", "FALSE");
		}
		defaultProp.put("isDefault", "TRUE");
        profiles.put("Default", defaultProp);
        
        RebuildInspectionXml rebuildInspectionXml = new RebuildInspectionXml(configFolder, profiles);
        rebuildInspectionXml.rebuild();
        // Only a reload result of 0 counts as success; -1 or -2 makes this method return false.
        int myInspectionConfigOK = loadInspectionXml();
		
		return (myInspectionConfigOK == 0);		
	}
	private boolean rebuildInspectedXml() 
	{
	    statusLogger.showMessage("COMMON_KEYTOOLS_REBUILD_INSPECTEDXML", 20);
	    
	    RebuildInspectedXml rebuildInspectedXml = new RebuildInspectedXml(configFolder, downloadData.getDownloadDataIf(),statusLogger, translation);
		boolean myInspectedConfigOK = rebuildInspectedXml.rebuild();
		myInspectedConfigOK = loadInspectedXml();
				
		return myInspectedConfigOK;
	}

	// Keeps the parser from resolving external entities and DTDs.
	private static void disableExternalEntities(SAXParserFactory factory) throws Exception
	{
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	}
	
	private int loadInspectionXml() 
	{
	    LOGGER.entering(CLASS_NAME,"loadInspectionXml"); 
		int retVal = 0;
		try {
			ParseInspectionXml handler = new ParseInspectionXml(downloadData.getDownloadDataInitIf());
			SAXParserFactory factory = SAXParserFactory.newInstance();
			disableExternalEntities(factory);
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse(new File(configFolder + "inspection_2.xml"), handler);
			// For a Swiss locale with no use_swiss_mode in the default inspection profile, the
			// in-memory property is set to TRUE and -2 is returned so initDownloadKey rebuilds the
			// file. The XML itself is still marked consistent at the next step.
			if (Locale.getDefault().getCountry().toUpperCase().equals("CH") && 
					downloadData.getDefaultInspectionConfig().getProperty("use_swiss_mode") == null)
			{
				downloadData.getProperties().setProperty("use_swiss_mode","TRUE");
				retVal = -2;
			}
			downloadData.setInspectionXMLIsConsistent();
		} catch (Exception ex) {
		    LOGGER.throwing(CLASS_NAME,"loadInspectionXml", ex);
			downloadData.setInspectionXMLIsInconsistent();
			retVal = -1;
		}
	    LOGGER.exiting(CLASS_NAME,"loadInspectionXml");
		return retVal; 
	}

	private boolean loadInspectedXml() 
	{
	    LOGGER.entering(CLASS_NAME,"loadInspectionXml"); 
		try {
			// The flag is set to consistent before parsing; the catch block resets it, so the
			// value returned below reflects this parse.
			downloadData.setInspectedXMLIsConsistent(); 
			ParseInspectedXml handler = new ParseInspectedXml(downloadData);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			disableExternalEntities(factory);
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse(new File(configFolder + "inspected_2.xml"), handler);
		} catch (Exception ex) {
		    LOGGER.throwing(CLASS_NAME,"loadInspectionXml", ex);
			downloadData.setInspectedXMLIsInconsistent();
		}
	    LOGGER.exiting(CLASS_NAME,"loadInspectionXml");
		return downloadData.isInspectedXMLConsistent(); 
	}
	
    /**
     * Takes country and language from the JVM default locale, persists them, and then rebuilds the
     * download and stored XML, which sets rebuilt. An IOException while writing is only printed,
     * and the rebuilds still run.
     */
    private void writeDefaultKeyToolsProp(FacadeDownloadData myDownloadData) 
    {
        keyToolsPropWritten = true;
        
        Locale locale = Locale.getDefault();
        
		String country = locale.getCountry();		
		myDownloadData.setProperty("keytool.common.country",country);
		myDownloadData.setProperty("keytool.common.language",locale.getLanguage());
		try {
			RebuildKeyToolsProp.writeKeyToolsProp(propFolder,myDownloadData.getProperties());
		} catch (IOException e) {
			e.printStackTrace();
		}     
		rebuildDownloadXml();
		rebuildStoredXml();
	}

	private void loadAdvertismentProp()
	{
		LoadAdvertismentProp loadAdvertismentProp = new LoadAdvertismentProp(downloadData); 
		loadAdvertismentProp.load();
	}
	

	private boolean loadKeyToolsProp() 
	{
		boolean retVal = false;
		LoadKeyToolProp keyToolProp = new LoadKeyToolProp(downloadData);
		// If load() throws, prop stays an empty Properties, so country and language read as "" and
		// default settings are written; retVal stays false.
		Properties prop = new Properties();
		try {
			prop = keyToolProp.load();
			retVal =  downloadData.isKeyToolsPropAvailable();
		} catch (Exception e) {
			retVal = false;			
		}
		String country = prop.getProperty("keytool.common.country","");
		String language = prop.getProperty("keytool.common.language","");
		// One missing value is enough. For example, country "DE" with an empty language still
		// triggers writeDefaultKeyToolsProp.
		if (country.length() == 0 || language.length() == 0) {
			writeDefaultKeyToolsProp(downloadData);
		}
		
    	return retVal;
	}

	private boolean loadDownloadXml() 
    {
	    LOGGER.entering(CLASS_NAME,"loadDownloadXml");
	    
		try {
		    // The preferred name is download_2.xml; otherwise download2.xml and then download.xml
		    // are renamed to it. If no file exists or renameTo fails (it returns false rather than
		    // throwing), the parse below throws and the file is marked inconsistent.
		    File file = new File(configFolder + "download_2.xml");
			if (!file.exists())
			{
				file = new File(configFolder + "download2.xml");
				if (file.exists())
				{
					file.renameTo(new File(configFolder + "download_2.xml"));	
				}
				else
				{
					file = new File(configFolder + "download.xml");
					if (file.exists())
					{
						file.renameTo(new File(configFolder + "download_2.xml"));
					}
				}
			}

			ParseDownloadXml handler = new ParseDownloadXml(downloadData);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			disableExternalEntities(factory);
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse(new File(configFolder + "download_2.xml"), handler);
			
			// A version other than 2 marks the file inconsistent, so the caller rebuilds it.
			if (!handler.getVersion().equals("2"))
			{
				downloadData.setDownloadXMLIsInconsistent();
				LOGGER.exiting(CLASS_NAME,"loadDownloadXml");
				return downloadData.isDownloadConsistent();
			}
			downloadData.setDownloadXMLIsConsistent();

			// Only after a version-2 file is accepted is its default download configuration pushed
			// to the vehicle entries.
			DownloadConfig defaultConfig = downloadData.getDefaultConfig();
			downloadData.setDefaultConfigToCars(defaultConfig);
		} catch (Exception ex) {
		    ex.printStackTrace();
		    LOGGER.throwing(CLASS_NAME,"loadDownloadXml", ex);
			downloadData.setDownloadXMLIsInconsistent();
		}
	    LOGGER.exiting(CLASS_NAME,"loadDownloadXml");
		return downloadData.isDownloadConsistent(); 
    }

	private void loadDownloadCertXml()
	{
		try {
			File file = new File(configFolder + "downloadCert_2.xml");
			// A missing certificate file yields an empty list, so nothing is added and the XML is
			// still marked consistent. Any parse or cast failure marks it inconsistent instead.
			for (Object cert : file.exists() ? ParseDownloadCertXml.read(file) : new java.util.ArrayList()) {
				downloadData.addDownloadCert(((DownloadCertData) cert).getFileName(), (DownloadCertData) cert);
			}
			downloadData.setDownloadCertXMLIsConsistent();
		} catch (Exception ex) {
			LOGGER.throwing(CLASS_NAME,"loadDownloadCertXml", ex);
			downloadData.setDownloadCertXMLIsInconsistent();
		}
	}

	private boolean loadStoredXml() 
    { 
	    LOGGER.entering(CLASS_NAME,"loadStoredXml"); 
		try {
			// Follows the same legacy-name fallback as the download XML: stored2.xml, then
			// stored.xml, are renamed to stored_2.xml.
			File file = new File(configFolder + "stored_2.xml");
			if (!file.exists())
			{
				file = new File(configFolder + "stored2.xml");
				if (file.exists())
				{
					file.renameTo(new File(configFolder + "stored_2.xml"));	
				}
				else
				{
					file = new File(configFolder + "stored.xml");
					if (file.exists())
					{
						file.renameTo(new File(configFolder + "stored_2.xml"));
					}
				}
			}
			
			// The file is marked consistent before parsing; a version other than "4" or any
			// exception turns the flag back off, and that flag is what the method returns.
			downloadData.setStoredXMLIsConsistent();
			ParseStoredXml handler = new ParseStoredXml(downloadData);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			disableExternalEntities(factory);
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse(new File(configFolder + "stored_2.xml"), handler);
			if (!handler.getVersion().equals("4"))
			{
				downloadData.setStoredXMLIsInconsistent();
			} 
		} catch (Exception ex) {
		    LOGGER.throwing(CLASS_NAME,"loadStoredXml", ex);
			downloadData.setStoredXMLIsInconsistent();
		}
	    LOGGER.exiting(CLASS_NAME,"loadStoredXml");
		return downloadData.isStoredConsistent(); 
    }
	
	public static void main(String[] argv) 
    {
        
		// Creates a status logger whose methods all do nothing and discards it; no configuration
		// is loaded.
		new StatusLoggerIf() {
			public void showMessage(String messageKey, String ressourcesBundle, int mode)
			{
				
			}
			public void showMessage(String messageKey, int mode)
			{
				
			}
			public void setCardreaderState(String message, int mode)
			{
			}
			public void setProgressStatus(String percent, int mode)
			{
			}
			public void enableProgressBar(boolean modeDefinite)
			{
			}

			public void showFilename(String fileName)
			{			
			}
			
		
		};
	}
    
}
