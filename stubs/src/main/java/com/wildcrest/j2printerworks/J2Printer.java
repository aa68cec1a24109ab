/* Stand-in for the commercial printing library's printer: page margins, job name and a print
   preview dialog of a flow printer's pages, from which they go to the Java print service. The
   licence key is kept and not checked. */
package com.wildcrest.j2printerworks;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class J2Printer {

	private static final double ZOOM = 1.5;

	final String licenseKey;
	private double left = 72, right = 72, top = 72, bottom = 72;
	private String jobName = "";
	private boolean separateThread, pageSetupButton = true;

	public J2Printer(String licenseKey) {
		this.licenseKey = licenseKey;
	}

	/** In inches, like the other margins. */
	public void setLeftMargin(double inches) {
		left = inches * 72;
	}

	public void setRightMargin(double inches) {
		right = inches * 72;
	}

	public void setTopMargin(double inches) {
		top = inches * 72;
	}

	public void setBottomMargin(double inches) {
		bottom = inches * 72;
	}

	public void setPrintJobName(String name) {
		jobName = name;
	}

	/** Whether printing runs in its own thread rather than the caller's. */
	public void setSeparatePrintThread(boolean separate) {
		separateThread = separate;
	}

	public void showPrintPreviewPageSetupButton(boolean show) {
		pageSetupButton = show;
	}

	/** Shows the flow printer's pages in a dialog with a button that prints them. */
	public void showPrintPreviewDialog(Window owner, final J2FlowPrinter flow) {
		final PrinterJob job = PrinterJob.getPrinterJob();
		job.setJobName(jobName);
		PageFormat pf = job.defaultPage();
		Paper paper = pf.getPaper();
		paper.setImageableArea(left, top, paper.getWidth() - left - right, paper.getHeight() - top - bottom);
		pf.setPaper(paper);
		final JDialog dialog = new JDialog(owner, jobName);
		final JPanel pages = new JPanel(new GridLayout(0, 1, 0, 10));
		pages.setBackground(Color.GRAY);
		pages.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		final Runnable show = () -> {
			pages.removeAll();
			PageFormat f = flow.getPageFormat(0);
			for (int i = 0; i < flow.getNumberOfPages(); i++) {
				// drawn at the scale the text was laid out for, so that no line runs past the margin, then enlarged
				BufferedImage image = new BufferedImage((int) f.getWidth(), (int) f.getHeight(), BufferedImage.TYPE_INT_RGB);
				Graphics2D g = image.createGraphics();
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, image.getWidth(), image.getHeight());
				flow.print(g, f, i);
				g.dispose();
				pages.add(new JLabel(new ImageIcon(image.getScaledInstance((int) (f.getWidth() * ZOOM),
						(int) (f.getHeight() * ZOOM), java.awt.Image.SCALE_SMOOTH))));
			}
			pages.revalidate();
			pages.repaint();
		};
		flow.setFormat(pf);
		show.run();
		JPanel buttons = new JPanel();
		JButton print = new JButton("Print");
		print.addActionListener(e -> {
			job.setPageable(flow);
			if (!job.printDialog()) {
				return;
			}
			Runnable run = () -> {
				try {
					job.print();
				} catch (PrinterException ex) {
					JOptionPane.showMessageDialog(dialog, ex.getMessage());
				}
			};
			if (separateThread) {
				new Thread(run, jobName).start();
			} else {
				run.run();
			}
		});
		buttons.add(print);
		if (pageSetupButton) {
			JButton setup = new JButton("Page Setup");
			setup.addActionListener(e -> {
				flow.setFormat(job.pageDialog(flow.getPageFormat(0)));
				show.run();
			});
			buttons.add(setup);
		}
		JButton close = new JButton("Close");
		close.addActionListener(e -> dialog.dispose());
		buttons.add(close);
		JScrollPane scroll = new JScrollPane(pages);
		scroll.getVerticalScrollBar().setUnitIncrement(20);
		dialog.add(scroll);
		dialog.add(buttons, BorderLayout.SOUTH);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setSize(Math.min(1000, (int) (pf.getWidth() * ZOOM) + 60), 800);
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);
	}
}
