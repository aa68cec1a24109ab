/*
 * Builds a letter to a driver listing each detected breach and opens it in a print preview.
 * printLetter reads the driver's names from the card data and configures an empty header and
 * footer. addLetterBody then appends three HTML panes to one J2FlowPrinter in reading order: the
 * address block and greeting, a table of breach items, and the legal text with signature rows.
 * J2Printer previews that flow printer. The four fields are set in the constructor and only read
 * afterwards.
 */
package de.garnetec.keytool.modules.breach.checking.australia.print;

import com.wildcrest.j2printerworks.J2FlowPrinter;
import com.wildcrest.j2printerworks.J2Printer;
import com.wildcrest.j2printerworks.J2TextPrinter;

import de.garnetec.devices.chipcard.annex1b.interfaces.CardDataInterface;
import de.garnetec.devices.chipcard.exception.ParsingException;
import de.garnetec.keytool.gui.translation.Translation;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf;
import de.garnetec.keytool.modules.breach.checking.common.BreachItem;
import de.garnetec.keytool.modules.breach.checking.interfaces.BreachCheckingIf;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JTextPane;

/**
 * Prints the breach letter for a driver.
 */
public class PrintDriverBreachLetter {

	/** The translation. */
	Translation translation;

	/** The card data. */
	CardDataInterface cardData;

	/** The breach checking. */
	BreachCheckingIf breachChecking;

	/** The download data. */
	DownloadDataIf downloadData;

	/**
	 * Instantiates a new driver breach letter printer.
	 *
	 * @param translation
	 *            the translation
	 * @param downloadData
	 *            the download data
	 * @param cardDataInterface
	 *            the card data interface
	 * @param breachCheckingIf
	 *            the breach checking
	 */
	public PrintDriverBreachLetter(Translation translation, DownloadDataIf downloadData, CardDataInterface cardDataInterface,
			BreachCheckingIf breachCheckingIf) {
		this.translation = translation;
		this.cardData = cardDataInterface;
		this.breachChecking = breachCheckingIf;
		this.downloadData = downloadData;
	}

	/**
	 * Prints the letter.
	 */
	public void printLetter() {
		// Both names start empty so that, if the card identification fails to parse, the letter
		// still prints with a blank greeting and signature name instead of aborting.
		String driverLastName = "";
		String driverFullName = "";

		try {
			driverLastName = cardData.getEfIdentificationDriver().getCardHolderSureName();
			// The full name is first name, a space, then surname, e.g. "Anna Smith". It fills the
			// receipt signature row, while the surname alone goes into the greeting and the job
			// name.
			driverFullName = cardData.getEfIdentificationDriver().getCardHolderFirstName() + " "
					+ driverLastName;
		} catch (ParsingException e) {
			e.printStackTrace();
		}

		J2Printer printer = new J2Printer("YOUR-LICENSE-KEY");
		// Printing runs on its own thread rather than blocking the caller.
		printer.setSeparatePrintThread(true);
		J2FlowPrinter flowPrinter = new J2FlowPrinter();

		// Header and footer are set before the body, and the body panes are appended in the order
		// they should flow down the pages.
		setupHeader(flowPrinter);
		setupFooter(flowPrinter);
		addLetterBody(flowPrinter, driverLastName, driverFullName);

		printer.setLeftMargin(0.25);
		printer.setRightMargin(0.25);
		printer.setTopMargin(0.25);
		printer.setBottomMargin(0.25);
		// The translated title and the surname are joined with no separator between them.
		printer.setPrintJobName(translation.getString("BREACH_DRIVER_BREACH_REPORT") + driverLastName);
		printer.showPrintPreviewPageSetupButton(false);
		// No parent window is passed, so the preview is not tied to any frame, and printing starts
		// from the preview rather than directly.
		printer.showPrintPreviewDialog(null, flowPrinter);
	}

	/**
	 * Sets up the header.
	 *
	 * @param flowPrinter
	 *            the flow printer
	 */
	private void setupHeader(J2FlowPrinter flowPrinter) {
		// Empty labels fill all three header slots, so the header area is kept but shows no text.
		flowPrinter.setRightHeader(new JLabel());
		flowPrinter.setHeaderStyle(1);
		flowPrinter.setGapBelowHeader(.02);
		flowPrinter.setCenterHeader(new JLabel());
		flowPrinter.setLeftHeader(new JLabel(""));
	}

	/**
	 * Adds the letter body.
	 *
	 * @param flowPrinter
	 *            the flow printer
	 * @param driverLastName
	 *            the driver last name
	 * @param driverFullName
	 *            the driver full name
	 */

	private void addLetterBody(J2FlowPrinter flowPrinter, String driverLastName, String driverFullName) {
		// This is the default-locale date format and is shared by every row of the breach table.
		DateFormat df = SimpleDateFormat.getDateInstance();
		// Five configured address lines sit in the right-hand column after an empty 70% column,
		// which pushes them to the right. A missing property yields an empty cell.
		String t1 = "<html><br><br>" + "<table width=\"100%\">" + "<tr><td width = \"70%\"></td>" + "<td>"
				+ downloadData.getProperty("breach.address.line.1", "") + "</td>" + "</tr>" + "<tr><td width = \"70%\"></td>"
				+ "<td>" + downloadData.getProperty("breach.address.line.2", "") + "</td>" + "</tr>"
				+ "<tr><td width = \"70%\"></td>" + "<td>" + downloadData.getProperty("breach.address.line.3", "") + "</td>"
				+ "</tr>" + "<tr><td width = \"70%\"></td>" + "<td>" + downloadData.getProperty("breach.address.line.4", "")
				+ "</td>" + "</tr>" + "<tr><td width = \"70%\"></td>" + "<td>"
				+ downloadData.getProperty("breach.address.line.5", "") + "</td>" + "</tr>" + "</table>" + "<p div align=\"right\""
				+ "></p>" + "<p>" + translation.getString("BREACH_DRIVER_LETTER_REF") + "</p>" + "<p>"
				+ translation.getString("BREACH_DRIVER_LETTER_DEAR") + " " + driverLastName + "</p>" + "<p>"
				+ translation.getString("BREACH_DRIVER_LETTER_EXAMINATION") + "</p>" + "<br><br>";
		JTextPane pane = J2TextPrinter.makeHTMLPane(t1);
		flowPrinter.addFlowable(new J2TextPrinter(pane));

		// The table gets one row per breach item, in iteration order. With no items the table is
		// empty, but the pane is still added, so the surrounding text still prints.
		Iterator<BreachItem> it = breachChecking.getBreachItems().iterator();
		String t2 = "<html>" + "<table width=\"100%\">";
		while (it.hasNext()) {
			BreachItem bi = it.next();
			t2 = t2 + "<tr><td width=\"10%\"></td>";
			// timestamp is in seconds
			t2 = t2 + "<td width=\"30%\">" + df.format(new Date(bi.getTimestamp() * 1000L)) + "</td>";
			// The description is inserted into the HTML as is, so any markup in it is rendered.
			t2 = t2 + "<td width=\"60%\">" + bi.getDescription() + "</td>";
			t2 = t2 + "</tr>";
		}
		t2 = t2 + "</table>" + "</html>";
		pane = J2TextPrinter.makeHTMLPane(t2);
		flowPrinter.addFlowable(new J2TextPrinter(pane));

		// The closing section has the legal text, then a two-row table. The first row pairs the
		// producer label with the configured processing person and the receiver label with the
		// driver's full name. The second row places a signature label under each name.
		String t3 = "<html><p>" + translation.getString("BREACH_DRIVER_LETTER_LEGAL_REQ")
				+ "<br><br><br></p>" + "<table width=\"100%\">" 
				+ "<tr>"
				+ "<td width=\"20%\">" + translation.getString("BREACH_DRIVER_LETTER_PRODUCED") + "</td>" 
				+ "<td width=\"30%\">" + downloadData.getProperty("breach.processing.person", "") + "</td>"
				+ "<td width=\"20%\">" + translation.getString("BREACH_DRIVER_LETTER_RECEIVED") + "</td>" 
				+ "<td width=\"30%\">" + driverFullName+ "</td>" 	+ "</tr>" 
				+ "<tr>"
				+ "<td width=\"20%\"></td>" 
				+ "<td width=\"30%\">" + translation.getString("BREACH_DRIVER_LETTER_SIGN") + "</td>" 
				+ "<td width=\"20%\"></td>" 
				+ "<td width=\"30%\">" + translation.getString("BREACH_DRIVER_LETTER_SIGN") + "</td>" 
				+ "</tr>" + "</table>" 
				+ "</html>";

		pane = J2TextPrinter.makeHTMLPane(t3);
		flowPrinter.addFlowable(new J2TextPrinter(pane));
	}

	/**
	 * Sets up the footer.
	 *
	 * @param flowPrinter
	 *            the flow printer
	 */
	private void setupFooter(J2FlowPrinter flowPrinter) {
		// The footer mirrors the header: empty labels in all three slots with style 1 and a 0.02
		// gap.
		flowPrinter.setLeftFooter(new JLabel());
		flowPrinter.setFooterStyle(1);
		flowPrinter.setGapAboveFooter(.02);
		flowPrinter.setRightFooter(new JLabel());
		flowPrinter.setCenterFooter(new JLabel());
	}
}
