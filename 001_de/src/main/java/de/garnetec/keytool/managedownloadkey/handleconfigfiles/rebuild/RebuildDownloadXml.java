package de.garnetec.keytool.managedownloadkey.handleconfigfiles.rebuild;

import de.garnetec.keytool.managedownloadkey.constraints.FacadeDownloadData;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataStoreIf;

import java.io.IOException;

/**
 * Writes the download store's XML string to download_2.xml in the config path.
 */
public class RebuildDownloadXml extends AbstractRebuildXml {

	private DownloadDataStoreIf dataStore;
	private String configPath = "";

	/**
	 * Konstruktor-Fassade
	 * 
	 * @param configPath
	 *            Pfad zu den Config-Dateien
	 * @param facadeDownloadData
	 *            Objekt, das den DownloadDataStoreIf bereitstellt
	 */
	public RebuildDownloadXml(String configPath,
			FacadeDownloadData facadeDownloadData) {
		super();
		this.configPath = configPath;
		// The store is taken from the facade once, here, so the facade must not be null.
		dataStore = facadeDownloadData.getDownloadDataStoreIf();
	}

	/**
	 * Die Methode stellt das Rebuild der Xml- Datei dar. Sie schreibt den
	 * Xml-String des DownloadDataStore ueber writeConfigFile in den
	 * Config-Pfad.
	 * @return Bollean ob der Vorgang erfolgreich war
	 */
	public boolean rebuild() {
		boolean myDownloadConfigOK = true;
		try {
			writeConfigFile(configPath,
					"download_2.xml", dataStore
							.getDownloadXmlString());
			myDownloadConfigOK = true;
		} catch (IOException e) {
			myDownloadConfigOK = false;
		}
		return myDownloadConfigOK;
	}
}
