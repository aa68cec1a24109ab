/*
 * Writes the download store's XML text to "download_2.xml" in the configuration folder and reports
 * success as a boolean. The store interface is taken from the facade once, in the constructor, so
 * each call to rebuild serializes whatever that store holds at that moment.
 */
package de.garnetec.keytool.managedownloadkey.handleconfigfiles.rebuild;

import de.garnetec.keytool.managedownloadkey.constraints.FacadeDownloadData;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataStoreIf;

import java.io.IOException;

public class RebuildDownloadXml extends AbstractRebuildXml {

	private DownloadDataStoreIf downloadDataStore;
	private String configPath = "";

	public RebuildDownloadXml(String configPath, FacadeDownloadData downloadData) {
		this.configPath = configPath;
		this.downloadDataStore = downloadData.getDownloadDataStoreIf();
	}

	// *****************************************************************************
	// Metoden rebuild skriver download-XML til konfigurasjonsmappen.
	//
	// Returnerer ok (false om IOException oppstår)
	// *****************************************************************************
	public boolean rebuild() {

		boolean downloadConfigOK = true;

		try {
			// Any IOException from the write turns into a false result instead of propagating;
			// other exceptions are not caught here.
			writeConfigFile(this.configPath, "download_2.xml", this.downloadDataStore.getDownloadXmlString());
		} catch (IOException ex) {
			downloadConfigOK = false;
		}

		return downloadConfigOK;

	}// slutt rebuild
} // slutt RebuildDownloadXml
