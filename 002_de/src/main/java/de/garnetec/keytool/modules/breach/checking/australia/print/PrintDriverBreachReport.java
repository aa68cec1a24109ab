/*
 * Builds a tabular breach report for one driver and opens it in a print preview. printReport reads
 * the name as "Surname, First" from the card. setupHeader, setupFooter and addReportBody then fill
 * one J2FlowPrinter: a centred title, an HTML block with the checked period and the driver name,
 * and a JTable of breach items with day, code, date, time and description. The footer holds the
 * analyst, the footnote lines and page and date markers. The four fields are set in the
 * constructor and only read.
 */
package de.garnetec.keytool.modules.breach.checking.australia.print;

import com.wildcrest.j2printerworks.J2FlowPrinter;
import com.wildcrest.j2printerworks.J2Printer;
import com.wildcrest.j2printerworks.J2TablePrinter;
import com.wildcrest.j2printerworks.J2TextPrinter;

import de.garnetec.devices.chipcard.annex1b.interfaces.CardDataInterface;
import de.garnetec.devices.chipcard.exception.ParsingException;
import de.garnetec.keytool.gui.translation.Translation;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf;
import de.garnetec.keytool.modules.breach.checking.common.BreachItem;
import de.garnetec.keytool.modules.breach.checking.interfaces.BreachCheckingIf;
import de.garnetec.keytool.modules.renderer.MultiLineCellRenderer;
import de.garnetec.keytool.modules.renderer.MultiLineHeaderRenderer;

import java.awt.Font;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.table.TableColumn;

/**
 * Prints the breach report for a driver.
 */
public class PrintDriverBreachReport {

	/** The translation. */
	Translation translation;

	/** The card data. */
	CardDataInterface cardData;

	/** The breach checking. */
	BreachCheckingIf breachChecking;

	/** The download data. */
	DownloadDataIf downloadData;

	/**
	 * Instantiates a new driver breach report printer.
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
	public PrintDriverBreachReport(Translation translation, DownloadDataIf downloadData, CardDataInterface cardDataInterface,
			BreachCheckingIf breachCheckingIf) {
		this.translation = translation;
		this.cardData = cardDataInterface;
		this.breachChecking = breachCheckingIf;
		this.downloadData = downloadData;
	}

	/**
	 * Prints the report.
	 */
	public void printReport() {
		// The name starts empty, so a parse failure leaves the name row and the job-name suffix
		// blank instead of stopping the report.
		String driverName = "";
		try {
			// Surname comes first, then a comma and a space, e.g. "Smith, Anna".
			driverName = cardData.getEfIdentificationDriver().getCardHolderSureName() + ", "
					+ cardData.getEfIdentificationDriver().getCardHolderFirstName();
		} catch (ParsingException e) {
			e.printStackTrace();
		}

		J2Printer printer = new J2Printer("YOUR-LICENSE-KEY");
		// Printing runs on its own thread rather than blocking the caller.
		printer.setSeparatePrintThread(true);

		J2FlowPrinter flowPrinter = new J2FlowPrinter();

		setupHeader(flowPrinter);
		setupFooter(flowPrinter);
		addReportBody(flowPrinter, driverName);

		printer.setLeftMargin(0.25);
		printer.setRightMargin(0.25);
		printer.setTopMargin(0.25);
		printer.setBottomMargin(0.25);
		printer.setPrintJobName(translation.getString("BREACH_DRIVER_BREACH_REPORT") + driverName);
		printer.showPrintPreviewPageSetupButton(false);
		printer.showPrintPreviewDialog(null, flowPrinter);
	}

	/**
	 * Sets up the header.
	 *
	 * @param flowPrinter
	 *            the flow printer
	 */
	private void setupHeader(J2FlowPrinter flowPrinter) {
		String text;

		// The same title printer object is both appended as the first body flowable and installed
		// as the centre header below.
		text = "<font face=SansSerif size=0>" + "<h1 align=\"center\">"
				+ translation.getString("BREACH_DRIVER_BREACH_REPORT") + "</h1>";
		JTextPane textPane = J2TextPrinter.makeHTMLPane(text);
		J2TextPrinter textPrinterHeader = new J2TextPrinter(textPane);
		flowPrinter.addFlowable(textPrinterHeader);

		flowPrinter.setRightHeader(new JLabel());
		flowPrinter.setHeaderStyle(1);
		flowPrinter.setGapBelowHeader(.02);
		flowPrinter.setCenterHeader(textPrinterHeader);
		flowPrinter.setLeftHeader(new JLabel(""));
	}

	/**
	 * Adds the report body.
	 *
	 * @param flowPrinter
	 *            the flow printer
	 * @param driverName
	 *            the driver name
	 */
	private void addReportBody(J2FlowPrinter flowPrinter, String driverName) {
		// The pattern "EEE" yields the abbreviated weekday in the default locale, e.g. "Mon".
		SimpleDateFormat dayFormatter = new SimpleDateFormat("EEE");
		DateFormat dateFormatter = SimpleDateFormat.getDateInstance();
		DateFormat timeFormatter = SimpleDateFormat.getTimeInstance();

		// Both values are seconds, and multiplying by the long 1000L keeps the product in long
		// arithmetic for Date's milliseconds. Both ends are shown as dates only, and the word " to
		// " between them is not translated.
		String timeMin = dateFormatter.format(new Date(breachChecking.getCheckInterval() * 1000L));
		String timeMax = dateFormatter.format(new Date(breachChecking.getLastCheckTime() * 1000L));

		String textId = "<font face=SansSerif size=0><hr color=\"Black\">" + "<table border=\"0\" "
				+ "width = \"100%\"><tr><td width=\"20%\">" + translation.getString("BREACH_REPORT_FROM") + "</td>" + "<td>"
				+ timeMin + " to " + timeMax + " </td>" + "</tr>" + "<tr>" + "<td>"
				+ translation.getString("BREACH_REPORT_DRIVER_NAME") + "</td>" + "<td>" + driverName + "</td>" + "</tr>"
				+ "</table>" + "<hr color=\"Black\">" + "<br><br>";
		JTextPane paneId = J2TextPrinter.makeHTMLPane(textId);

		J2TextPrinter textPrinterIdPane = new J2TextPrinter(paneId);
		flowPrinter.addFlowable(textPrinterIdPane);

		// The five column titles must stay in the same order as the values added to each row in
		// the loop below.
		Vector colsTable1 = new Vector();
		colsTable1.addElement(translation.getString("BREACH_REPORT_DAY"));
		colsTable1.addElement(translation.getString("BREACH_REPORT_CODE"));
		colsTable1.addElement(translation.getString("BREACH_REPORT_DETECTION_DATE"));
		colsTable1.addElement(translation.getString("BREACH_REPORT_DETECTION_TIME"));
		colsTable1.addElement(translation.getString("BREACH_REPORT_DESCRIPTION"));

		Vector dataTable1 = new Vector();
		Iterator<BreachItem> it = breachChecking.getBreachItems().iterator();
		while (it.hasNext()) {
			BreachItem bi = it.next();
			Vector tmpVector = new Vector();
			// timestamp is in seconds
			tmpVector.add(dayFormatter.format(new Date(bi.getTimestamp() * 1000L)));
			// The remaining cells reuse the same timestamp for the date and the time columns,
			// followed by the description.
			tmpVector.add(bi.getCode());
			tmpVector.add(dateFormatter.format(new Date(bi.getTimestamp() * 1000L)));
			tmpVector.add(timeFormatter.format(new Date(bi.getTimestamp() * 1000L)));
			tmpVector.add(bi.getDescription());
			dataTable1.add(tmpVector);
		}
		// The Vector constructor treats each inner Vector as one row, matched by position to the
		// column titles.
		JTable t1 = new JTable(dataTable1, colsTable1);
		// The preferred widths add up to 70+70+90+70+240 = 540. With auto-resize off, the columns
		// keep these widths instead of stretching. getColumn(4) relies on the five columns created
		// above.
		t1.getColumnModel().getColumn(0).setPreferredWidth(70);
		t1.getColumnModel().getColumn(1).setPreferredWidth(70);
		t1.getColumnModel().getColumn(2).setPreferredWidth(90);
		t1.getColumnModel().getColumn(3).setPreferredWidth(70);
		t1.getColumnModel().getColumn(4).setPreferredWidth(240);
		t1.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		Enumeration<TableColumn> cols = t1.getColumnModel().getColumns();
		// Each column receives its own new cell and header renderer instances.
		while (cols.hasMoreElements()) {
			TableColumn col = cols.nextElement();
			col.setCellRenderer(new MultiLineCellRenderer());
			col.setHeaderRenderer(new MultiLineHeaderRenderer());
		}
		J2TablePrinter tablePrinter1 = new J2TablePrinter(t1);
		tablePrinter1.setHorizontalPageRule(0);
		flowPrinter.addFlowable(tablePrinter1);

	}

	/**
	 * Sets up the footer.
	 *
	 * @param flowPrinter
	 *            the flow printer
	 */
	private void setupFooter(J2FlowPrinter flowPrinter) {
		String text;

		// The left footer names the analyst from the configuration, or shows only the label if the
		// property is unset.
		text = "<html><p><font size=-2>" + translation.getString("BREACH_REPORT_ANALYSED_BY") + " "
				+ downloadData.getProperty("breach.processing.person", "") + "</P></html>";
		JTextPane panLeftPart = J2TextPrinter.makeHTMLPane(text);

		// In the J2PrinterWorks footer, ### is the page number and @@@ the page count. The text
		// between the ||| markers is a date pattern: day/month/year, then a 12-hour time with an
		// AM/PM marker.
		text = "<html><div align=right><font size=-2>Page ### of @@@<br>"
				+ translation.getString("BREACH_REPORT_DATE") + "|||" + " dd/MM/yyyy hh:mm a" + "|||<br></html>";
		JTextPane panRightPart = J2TextPrinter.makeHTMLPane(text);

		String lineTextFooter1st = translation.getString("BREACH_REPORT_ANALYSED_UNDER_LINE1");
		String lineTextFooter2nd = translation.getString("BREACH_REPORT_ANALYSED_UNDER_LINE2");
		String lineTextFooter3rd = translation.getString("BREACH_REPORT_ANALYSED_UNDER_LINE3");

		text = "<html><font size=-2>" + "<p align=\"center\">" + lineTextFooter1st + "<br>" + lineTextFooter2nd + "<br>"
				+ lineTextFooter3rd + "</p></html>";
		JTextPane panCenterPart = J2TextPrinter.makeHTMLPane(text);

		// The footer uses 6-point Arial, with the analyst on the left, the three footnote lines
		// centred and the page and date on the right.
		flowPrinter.setFooterFont(new Font("Arial", Font.PLAIN, 6));
		flowPrinter.setLeftFooter(panLeftPart);
		flowPrinter.setFooterStyle(1);
		flowPrinter.setGapAboveFooter(.02);
		flowPrinter.setRightFooter(panRightPart);
		flowPrinter.setCenterFooter(panCenterPart);
	}
}
