/*
 * Builds a printable report of a driver's breaches and shows it in a print preview dialog.
 * printReport reads the cardholder's name from the card data and creates the printer. It then has
 * addHeader, addFooter and addDriverBreaches fill one J2FlowPrinter: a centred title, three footer
 * panes, a summary block, and a table with one row for each breach from the breach checker.
 * Margins and the job name are set only after the content is built, and the finished flow printer
 * is passed to the preview dialog.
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
 * This class will prepare the breaches report print content.
 */
public class PrintDriverBreachReport {
  /**
   * Sources for the report, set once by the constructor: translated labels, cardholder name,
   * breach list and check times, and the analyst name shown in the footer.
   */
  Translation translation;
  CardDataInterface cardData;
  BreachCheckingIf  breachChecking;
  DownloadDataIf    downloadData;

  public PrintDriverBreachReport(Translation translation, DownloadDataIf downloadData, CardDataInterface cardData, BreachCheckingIf breachChecking) {
    this.translation  = translation;
    this.cardData     = cardData;
    this.breachChecking = breachChecking;
    this.downloadData   = downloadData;
  }

  /**
   * If the card's identification data cannot be parsed, the name stays an empty string and the
   * report is still built and previewed without it.
   */
  public void printReport() {
    String name = "";

    try {
      name = cardData.getEfIdentificationDriver().getCardHolderSureName()
          + ", "
          + cardData.getEfIdentificationDriver().getCardHolderFirstName();
    } catch (ParsingException e) {
      e.printStackTrace();
    }

    J2Printer pr = new J2Printer("J2PRINTER-LICENSE-KEY");
      // Printing runs on its own thread, so starting a print from the preview does not block the
      // caller's thread.
      pr.setSeparatePrintThread(true);

    // Initialize a flow printer
    J2FlowPrinter flowPrinter = new J2FlowPrinter();

    // Add a header
    addHeader(flowPrinter);

    // Add the footer
    addFooter(flowPrinter);

    // Body
    addDriverBreaches(flowPrinter, name);

    // Now set up some preferences
    pr.setLeftMargin(0.25);
    pr.setRightMargin(0.25);
    pr.setTopMargin(0.25);
    pr.setBottomMargin(0.25);

    // The name is appended directly to the translated title with no separator, so any spacing must
    // come from the translation.
    pr.setPrintJobName(translation.getString("BREACH_DRIVER_BREACH_REPORT") + name);

    // Hide the page setup button in the print preview dialog
    pr.showPrintPreviewPageSetupButton(false);

    // Show the print preview dialog and pass in the fully loaded flow printer
    pr.showPrintPreviewDialog(null, flowPrinter);
  }

  /**
   * The same J2TextPrinter holding the centred HTML title is added as the first flowable and also
   * set as the centre header.
   */
  private void addHeader(J2FlowPrinter fp) {
    // Header JTextPane -- make sure this is Centered
    JTextPane centerHeader = J2TextPrinter.makeHTMLPane("<font face=SansSerif size=0>" + "<h1 align=\"center\">"
                                  + translation.getString("BREACH_DRIVER_BREACH_REPORT") + "</h1>");

    // Create a J2TextPrinter instance and give it the header JTextPane
    J2TextPrinter topl = new J2TextPrinter(centerHeader);

    // Add the new header text printer to the flow printer
    fp.addFlowable(topl);

    // Set the header style and pass in any labels you want on the right and left
    fp.setRightHeader(new JLabel());
    fp.setHeaderStyle(1);
    fp.setGapBelowHeader(0.02);

    // Pass in the final header text printer
    fp.setCenterHeader(topl);
    fp.setLeftHeader(new JLabel(""));
  }

  /**
   * Fills the report body with two flowables: an HTML summary block with the check period and the
   * driver name, then the breach table. Both the period and the breach times are seconds and are
   * multiplied by 1000 to make millisecond Date values.
   */
  private void addDriverBreaches(J2FlowPrinter fp, String name) {
    // The "EEE" pattern gives the abbreviated weekday name in the default locale, for example
    // "Mon", for the Day column.
    DateFormat df_ = new SimpleDateFormat("EEE");
    // The date and time formats use the default locale style and the JVM default time zone, so one
    // breach time can show a different day on machines with other settings.
    DateFormat df  = SimpleDateFormat.getDateInstance();
    DateFormat tf  = SimpleDateFormat.getTimeInstance();
    String minActivity = df.format(new Date(breachChecking.getCheckInterval() * 1000L));
    String maxActivity = df.format(new Date(breachChecking.getLastCheckTime() * 1000L));

    String tmp1 = "<font face=SansSerif size=0>" +
                  "<hr color=\"Black\">" +
                  "<table border=\"0\" width = \"100%\">" +
                    "<tr>" +
                    "<td width=\"20%\">" + translation.getString("BREACH_REPORT_FROM") + "</td>" +
                    "<td>" + minActivity  + " to " + maxActivity + " </td>" +
                    "</tr>" +
                    "<tr>" +
                    "<td>" + translation.getString("BREACH_REPORT_DRIVER_NAME") + "</td>" +
                    "<td>" + name + "</td>" +
                    "</tr>" +
                  "</table>" +
                  "<hr color=\"Black\">" +
                  "<br><br>";

    JTextPane jTextPane1 = J2TextPrinter.makeHTMLPane(tmp1);
    fp.addFlowable(new J2TextPrinter(jTextPane1));

    Vector colsTable1 = new Vector();
    colsTable1.addElement(translation.getString("BREACH_REPORT_DAY"));
    colsTable1.addElement(translation.getString("BREACH_REPORT_CODE"));
    colsTable1.addElement(translation.getString("BREACH_REPORT_DETECTION_DATE"));
    colsTable1.addElement(translation.getString("BREACH_REPORT_DETECTION_TIME"));
    colsTable1.addElement(translation.getString("BREACH_REPORT_DESCRIPTION"));

    Vector dataTable1 = new Vector();
    // Rows appear in the order the collection from listBreachesAll iterates, and an empty
    // collection gives a table with headers only.
    Iterator idx = breachChecking.listBreachesAll().iterator();

    while (idx.hasNext()) {
      // Every element must be a BreachItem, or the cast throws ClassCastException and no preview
      // is shown.
      BreachItem breach = (BreachItem) idx.next();
      Vector vector1 = new Vector();

      vector1.add(df_.format(new Date(breach.getUtcBreachTime() * 1000L)));
      vector1.add(breach.getCode());
      vector1.add(df.format(new Date(breach.getUtcBreachTime() * 1000L)));
      vector1.add(tf.format(new Date(breach.getUtcBreachTime() * 1000L)));
      vector1.add(breach.getDescription());

      dataTable1.add(vector1);
    }

    // Each row vector holds exactly five values, in the same order as the five column titles, so
    // columns 0 to 4 exist for the width settings below.
    JTable table1 = new JTable(dataTable1, colsTable1);
    table1.getColumnModel().getColumn(0).setPreferredWidth(70);
    table1.getColumnModel().getColumn(1).setPreferredWidth(70);
    table1.getColumnModel().getColumn(2).setPreferredWidth(90);
    table1.getColumnModel().getColumn(3).setPreferredWidth(70);
    table1.getColumnModel().getColumn(4).setPreferredWidth(240);
    // Without auto-resize the preferred widths are kept as set: 70 + 70 + 90 + 70 + 240 = 540
    // pixels in total, with the description column widest.
    table1.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

    Enumeration cols = table1.getColumnModel().getColumns();

    while (cols.hasMoreElements()) {
      TableColumn col = (TableColumn) cols.nextElement();

      // Each column gets its own renderer instances, so long descriptions and titles can span
      // several lines instead of being cut off.
      col.setCellRenderer(new MultiLineCellRenderer());
      col.setHeaderRenderer(new MultiLineHeaderRenderer());
    }

    J2TablePrinter jTablePrinter1 = new J2TablePrinter(table1);
    jTablePrinter1.setHorizontalPageRule(0);
    fp.addFlowable(jTablePrinter1);
  }

  /**
   * Sets three footer panes. The left pane shows the analyst named by the
   * "breach.processing.person" property, or nothing after the label if it is missing. The right
   * pane holds the page text and the date pattern wrapped in "|||". The centre pane holds three
   * translated lines.
   */
  private void addFooter(J2FlowPrinter fp) {
    JTextPane jTextPane1 = J2TextPrinter.makeHTMLPane("<html>" +
                                                      "<p><font size=-2>" + translation.getString("BREACH_REPORT_ANALYSED_BY") +
                                                        " " +
                                                        downloadData.getProperty("breach.processing.person", "") +
                                                      "</P>" +
                                                      "</html>");

    // Build the right footer -- note the use of pipes to separate the format string and the object to format.
    JTextPane jTextPane2 = J2TextPrinter.makeHTMLPane("<html>"
        + "<div align=right>"
        + "<font size=-2>"
        + "Page ### of @@@"
        + "<br>"
        + translation.getString("BREACH_REPORT_DATE")
        + "||| dd/MM/yyyy hh:mm a|||"
        + "<br>"
        + "</html>");
    JTextPane jTextPane3 = J2TextPrinter.makeHTMLPane(
          "<html>"
        + "<font size=-2>"
        + "<p align=\"center\">"
        + translation.getString("BREACH_REPORT_ANALYSED_UNDER_LINE1")
        + "<br>"
        + translation.getString("BREACH_REPORT_ANALYSED_UNDER_LINE2")
        + "<br>"
        + translation.getString("BREACH_REPORT_ANALYSED_UNDER_LINE3")
        + "</p>"
        + "</html>");

    // Style 0 is Font.PLAIN, at a size of 6 points.
    fp.setFooterFont(new Font("Arial", 0, 6));
    fp.setLeftFooter(jTextPane1);
    fp.setFooterStyle(1);
    fp.setGapAboveFooter(0.02);
    fp.setRightFooter(jTextPane2);
    fp.setCenterFooter(jTextPane3);
  }
}
