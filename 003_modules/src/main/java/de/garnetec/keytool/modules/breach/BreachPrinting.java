/*
 * Collects printable content in a J2FlowPrinter and shows it in a print preview. Every constructor
 * goes through configure, which stores the job name, footer text, logo path and text panes and
 * creates a new flow printer. addSection turns a headline, subheadlines and a value grid into HTML
 * through buildDocumentHtml and appends it, followed by a page break. print then sets the header
 * and footer, appends the configured panes and opens the preview dialog.
 */
package de.garnetec.keytool.modules.breach;

import com.wildcrest.j2printerworks.J2FlowPrinter;
import com.wildcrest.j2printerworks.J2PanelPrinter;
import com.wildcrest.j2printerworks.J2Printer;
import com.wildcrest.j2printerworks.J2TextPrinter;
import com.wildcrest.j2printerworks.PageEject;

import de.garnetec.keytool.gui.printing.KeyToolsPrinting;
import de.garnetec.keytool.gui.translation.Translation;

import java.awt.Font;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;

/**
 * Printing of Breaches.
 */
public class BreachPrinting implements Serializable {

  private static final long serialVersionUID = -1791138317482285334L;

  /**
   * These open tags all share fontCloseTag, so each one appended must be matched by one appended
   * close tag to keep the generated HTML balanced.
   */
  private static final String fontFaceTag = "<font face=\"Arial, Tahoma, Times New Roman\">";
  private static final String fontSizeLargeTag = "<font size=+2>";
  private static final String fontSizeSmallTag = "<font size=+1>";
  private static final String fontCloseTag = "</font>";

  /**
   * Created by configure, which every constructor calls, so it is non-null once an instance
   * exists; flowables added to it stay until clear or the next configure.
   */
  private J2FlowPrinter flowPrinter;

  private String logoPath = "";
  private String printJobName = "";
  private String leftFooter = "";
  private JTextPane textPane = null;
  private JTextPane extraTextPane = null;

  /**
   * Constructor
   */
  public BreachPrinting() {
    // With null panes, print falls back to a blank white panel followed by whatever sections were
    // added.
    this(new String[] {}, "", "", "", null, null);
  }

  /**
   * Constructor (without textPane)
   */
  public BreachPrinting(String[] headline, String nodeName, String logoPath, String mainHeadline) {
    this(headline, nodeName, logoPath, mainHeadline, null, null);
  }

  /**
   * Creates a printing helper and fills a sample table of values.
   * 
   * @param args not needed
   */
  public static void main(String[] args) {
     new KeyToolsPrinting(new JPanel());

     String headline1 = "Headline 1";
     String[] headlines = new String[] {"Subheadline 1", "Subheadline 2", "Subheadline 3", "Subheadline 4", "Subheadline 5"};
     String[][] values = new String[100][4];

     // Fills a 100 by 4 grid with "row / column" text, so values[2][3] becomes "2 / 3".
     for(int i = 0; i < values.length; i++) {
       for(int j = 0; j < values[0].length; j++) {
         values[i][j] = Integer.toString(i) + " / " + Integer.toString(j);
       }
     }
  }

  /**
   * Constructor
   */
  public BreachPrinting(String[] headline, String nodeName, String logoPath, String mainHeadline, JTextPane textPane, JTextPane extraTextPane) {
    configure(headline, nodeName, logoPath, mainHeadline, textPane, extraTextPane);
  }

  /**
   * Removes all to be printed elements.
   */
  public void clear() {
    flowPrinter.clearFlowables();
  }

  /**
   * Add some data for a new section.
   */
  public void addSection(String headline, String[] subHeadlines, boolean centerHeadlines, int linesBefore, int linesBetween, String[][] values) {
    // The content type has to be set before setText so the string is parsed as HTML rather than
    // shown as plain text.
    JEditorPane caption = new JEditorPane();
    caption.setContentType("text/html");

    caption.setText(this.buildDocumentHtml(headline, subHeadlines, centerHeadlines, linesBefore, linesBetween, values));

    flowPrinter.addFlowable(new J2TextPrinter(caption));
    // Every section ends with a page eject, so the next flowable starts on a fresh page.
    flowPrinter.addFlowable(new PageEject());
  }

  /**
   * Builds document HTML code.
   */
  public String buildDocumentHtml(String headline, String[] subHeadlines, boolean centerHeadlines, int linesBefore, int linesBetween, String[][] values) {

    StringBuffer strBuffer = new StringBuffer();
    strBuffer.append("<html><head></head><body>");
    strBuffer.append(fontFaceTag);

    // Each count produces one empty paragraph as vertical space; zero or a negative count adds
    // none.
    for(int i = 0; i < linesBefore; i++) {
      strBuffer.append("<p>&nbsp;</p>");
    }

    // Passing false stops the headline from opening a second html and body, because this method
    // has already written them.
    strBuffer.append(this.buildHeadlineHtml(headline, centerHeadlines, false));

    // append subheadline
    if(subHeadlines.length > 0) {

      // subHeadlines must not be null because its length is read; each entry becomes its own bold,
      // smaller-font paragraph.
      strBuffer.append("<b>");
      strBuffer.append(fontSizeSmallTag);

      if(centerHeadlines) {
        strBuffer.append("<center>");
      }

      for(int i = 0; i < subHeadlines.length; i++) {
        strBuffer.append("<p>");
        strBuffer.append(subHeadlines[i]);
        strBuffer.append("</p>");
      }

      strBuffer.append(fontCloseTag);
      strBuffer.append("</b>");
    }

    for(int i = 0; i < linesBetween; i++) {
      strBuffer.append("<p>&nbsp;</p>");
    }

    strBuffer.append("<hr>");

    // The column count comes from the first row only, so every row is expected to have at least
    // that many entries.
    if(values != null && values.length > 0) {

      int rowCount = values.length;
      int columCount = values[0].length;
      strBuffer.append("<table align=\"center\" width=\"100%\">");

      String firstWidth = "40%";
      // The first column takes 40% and the others share 60% by integer division. With 4 columns,
      // 60 / 4 gives 15%, so the widths are 40, 15, 15 and 15. An empty first row makes this a
      // division by zero, which throws ArithmeticException.
      String nextWidth = Integer.toString(60 / columCount) + "%";

      for(int i = 0; i < rowCount; i++) {
        strBuffer.append("<tr>");

        for(int j = 0; j < columCount; j++) {
          strBuffer.append("<td width=\"");

          if(j == 0) {
            strBuffer.append(firstWidth + "\">");
          } else {
            strBuffer.append(nextWidth + "\">");
          }

          strBuffer.append(fontFaceTag);
          // Cell values are inserted unescaped, so any markup in them is rendered as HTML.
          strBuffer.append(values[i][j]);
          strBuffer.append(fontCloseTag);

          strBuffer.append("</td>");
        }

        strBuffer.append("</tr>");
      }

      strBuffer.append("</table>");

    }

    strBuffer.append(fontCloseTag);
    strBuffer.append("</body></html>");

    return strBuffer.toString();
  }

  /**
   * Build the headline HTML structure.
   */
  public String buildHeadlineHtml(String headline, boolean centerHeadlines, boolean addInitialTags) {
    StringBuffer strBuffer = new StringBuffer();

    if(addInitialTags) {
      strBuffer.append("<html><head></head><body>");
      strBuffer.append(fontFaceTag);
    }

    // A null or blank headline produces no headline markup, only the wrapper tags when
    // addInitialTags is true.
    if(headline != null && headline.trim().length() > 0) {

      strBuffer.append("<b>");
      strBuffer.append(fontSizeLargeTag);

      if(centerHeadlines) {
        strBuffer.append("<center>");
      }

      strBuffer.append(headline);
      strBuffer.append(fontCloseTag);
      strBuffer.append("</b>");
    }

    if(addInitialTags) {
      strBuffer.append(fontCloseTag);
      strBuffer.append("</body></html>");
    }

    return strBuffer.toString();
  }

  /**
   * Prints the current flowPrinter content.
   */
  public void print() {
    J2Printer printer = new J2Printer("YOUR-LICENSE-KEY");
    printer.setSeparatePrintThread(true);

    JLabel label = new JLabel();
    // The header timestamp uses a medium date and a short time in the locale returned by
    // Translation.
    DateFormat sdf = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Translation.getInstance().getActLocale());

    this.flowPrinter.setRightHeader(label);
    this.flowPrinter.setHeaderStyle(1);
    this.flowPrinter.setGapBelowHeader(0.02);
    this.flowPrinter.setCenterHeader("");
    this.flowPrinter.setLeftHeader(sdf.format(new Date(System.currentTimeMillis())));

    // The MediaTracker blocks until the logo has loaded, so the ImageIcon has its dimensions
    // before layout. If the wait is interrupted, the stack trace is printed and the possibly
    // incomplete image is used anyway.
    if(logoPath != null && logoPath.trim().length() > 0) {
      Image img = this.flowPrinter.getToolkit().getImage(this.logoPath);
      MediaTracker mt = new MediaTracker(this.flowPrinter);
      mt.addImage(img, 0);

      try {
        mt.waitForAll();
      } catch(InterruptedException e) {
        e.printStackTrace();
      }

      label.setIcon(new ImageIcon(img));
    }

    this.flowPrinter.setFooterFont(new Font("Arial", Font.PLAIN, 6));
    this.flowPrinter.setLeftFooter(this.leftFooter);
    this.flowPrinter.setFooterStyle(1);
    this.flowPrinter.setGapAboveFooter(0.02);
    this.flowPrinter.setRightFooter("### / @@@");
    this.flowPrinter.setCenterFooter("");

    // The main pane is printed first; when it is absent, an empty white panel is added in its
    // place.
    if(this.textPane != null) {
      J2TextPrinter textPrinter = new J2TextPrinter(this.textPane);
      this.flowPrinter.addFlowable(textPrinter);

    } else {
      J2PanelPrinter panelPrinter = new J2PanelPrinter(new JPanel());
      panelPrinter.setWhiteBackground(true);
      this.flowPrinter.addFlowable(panelPrinter);
    }
    if(this.extraTextPane != null){
      J2TextPrinter textPrinter = new J2TextPrinter(this.extraTextPane);
      // The page eject makes the extra pane start on its own page.
      this.flowPrinter.addFlowable(new PageEject());
      this.flowPrinter.addFlowable(textPrinter);
    }

    printer.setLeftMargin(0.25);
    printer.setRightMargin(0.25);
    printer.setTopMargin(0.25);
    printer.setBottomMargin(0.25);

    printer.setPrintJobName(this.printJobName);

    printer.showPrintPreviewPageSetupButton(false);
    // The preview dialog has no parent component, and its page setup button is hidden by the call
    // above.
    printer.showPrintPreviewDialog(null, this.flowPrinter);
  }

  /**
   * Configure printing.
   */
  public void configure(String[] headline, String nodeName, String logoPath, String mainHeadline, JTextPane textPane, JTextPane extraTextPane) {
    this.printJobName = mainHeadline;
    this.leftFooter = nodeName;
    this.logoPath = logoPath;
    this.textPane = textPane;
    this.extraTextPane = extraTextPane;
    // Replacing the flow printer discards every section added to the previous one.
    this.flowPrinter = new J2FlowPrinter();
  }
}
