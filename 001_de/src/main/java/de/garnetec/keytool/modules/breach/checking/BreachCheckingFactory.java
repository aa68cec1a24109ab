/*
 * Picks and prepares a breach checker for a tachograph file from its path alone. The first letter
 * of the name after the last backslash and the upper-cased extension select either the mass-memory
 * branch or the card branch. The mass-memory branch runs a FileDownload and wraps it in
 * BreachCheckingMassmemoryEU. The card branch loads card data through CardFactory and wraps it in
 * BreachCheckingCardEU. Each checker gets its parsing flag through a(...) before it is returned,
 * and names matching neither branch end in a KeyToolException.
 */
package de.garnetec.keytool.modules.breach.checking;

import de.garnetec.devices.chipcard.annex1b.common.CardFactory;
import de.garnetec.devices.chipcard.annex1b.drivercard.DriverCardData;
import de.garnetec.devices.chipcard.annex1b.interfaces.CardDataInterface;
import de.garnetec.devices.chipcard.exception.CommonChipcardException;
import de.garnetec.devices.digitaltachograph.download.FileDownload;
import de.garnetec.devices.digitaltachograph.download.interfaces.DeviceMaster;
import de.garnetec.keytool.exception.KeyToolException;
import de.garnetec.keytool.gui.translation.Translation;
import de.garnetec.keytool.modules.breach.checking.eu.BreachCheckingCardEU;
import de.garnetec.keytool.modules.breach.checking.eu.BreachCheckingMassmemoryEU;
import de.garnetec.keytool.modules.breach.checking.interfaces.BreachCheckingIf;
import de.garnetec.keytool.modules.breach.common.InspectionConfig;

import java.util.Locale;
import java.util.Properties;

/**
 * Die <code>BreachCheckingFactory</code>-Klasse unterscheidet, welches
 * <code>BreachCheckingIf</code> Objekt gebraucht wird
 */
public class BreachCheckingFactory {

	public final static BreachCheckingIf create(final Locale locale,
			final String absFilename, final Translation translation, final InspectionConfig inspectionConfig)
			throws CommonChipcardException, KeyToolException {
		// Only a backslash counts as a separator, and the letter is compared case-sensitively
		// while the extension is upper-cased: ...\M_sample.ddd gives 'M' and "DDD" and takes the
		// mass-memory branch, but ...\m_sample.DDD gives 'm' and matches no branch.
		char filename = absFilename.charAt(0);
		String extension = ".DDD";

		if (absFilename.lastIndexOf('\\') != -1) {
			filename = absFilename.substring(absFilename.lastIndexOf('\\') + 1)
					.charAt(0);

		}
		if (absFilename.lastIndexOf('.') != -1) {
			extension = absFilename.substring(absFilename.lastIndexOf('.') + 1)
					.toUpperCase();
		}

		// V1B and C1B select their branch whatever the first letter is, while TGD and DDD also
		// need 'V' or 'M' (mass memory) or 'C' (card) as the first letter.
		if (((filename == 'V') && (extension.equals("TGD")))||((extension.equals("V1B")))
				|| ((filename == 'M') && (extension.equals("DDD")))) {
			/*
			 * liegt eine Massenspeicherdatei von der E.U. vor.
			 */

			boolean parsingOK = true;
			final DeviceMaster deviceMaster = new FileDownload(absFilename);
			// The download is run before the checker is constructed, and this branch passes
			// parsingOK as true in every case.
			deviceMaster.run();
			final BreachCheckingMassmemoryEU breachCheckingMassmemoryEU = new BreachCheckingMassmemoryEU(
					deviceMaster, translation, inspectionConfig);
			breachCheckingMassmemoryEU.a(parsingOK);
			return breachCheckingMassmemoryEU;
		} else if (((filename == 'C') && (extension.equals("TGD")))||((extension.equals("C1B")))
				|| ((filename == 'C') && (extension.equals("DDD")))) {
			/*
			 * ist eine Karte E.U.
			 */

			boolean parsingOK = true;
			CardDataInterface cardDataInterface = null;
			try {
				// If CardFactory cannot build card data for the file, a DriverCardData on the same
				// path is used instead, so a checker is still built but marked as not parsed.
				cardDataInterface = CardFactory.getInstance(absFilename);
			} catch (CommonChipcardException e) {
				cardDataInterface = new DriverCardData(absFilename);				
				parsingOK = false;
			}
			// A read failure is caught rather than thrown, so the checker is returned even with
			// incomplete card data, carrying parsingOK false.
			try {
				cardDataInterface.readDataFromFile();
			} catch (CommonChipcardException e) {		
				parsingOK = false;
			}
			final BreachCheckingCardEU breachCheckingEU = new BreachCheckingCardEU(
					cardDataInterface, translation, inspectionConfig, absFilename);
			breachCheckingEU.a(parsingOK);
			return breachCheckingEU;
		}
		throw new KeyToolException(256);
	}

	/**
	 * Sets German as the default locale, then creates a checker for each listed file and runs
	 * do_() on it, printing any exception.
	 */
	public static void main(String[] args) {
		Locale loc = new Locale("de", "DE");
		Locale.setDefault(loc);
		
		String relPath = "C:\\projekte\\Inspectionkey\\Windows_Applikationen\\Konfigurationssoftware\\KeyTools\\Testfiles\\";
		try {
		String[] fileNames = new String[] {
				"M_20070131_0737_DS-895CJ_VF644AHH000000125.DDD" };
			for (int i = 0; i < fileNames.length; i++) {
				BreachCheckingIf breachCheckingIf = BreachCheckingFactory
						.create(loc, relPath + fileNames[i], Translation.getInstance(), new InspectionConfig(new Properties()));
				breachCheckingIf.do_();
			}

		} catch (CommonChipcardException e) {
			e.printStackTrace();
		} catch (KeyToolException e) {
			e.printStackTrace();
		}
	}

}
