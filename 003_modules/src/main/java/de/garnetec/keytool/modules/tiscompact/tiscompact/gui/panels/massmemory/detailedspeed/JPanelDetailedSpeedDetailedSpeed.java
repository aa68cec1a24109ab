package de.garnetec.keytool.modules.tiscompact.tiscompact.gui.panels.massmemory.detailedspeed;

import de.garnetec.keytool.gui.helper.ConfigDataProvider;
import de.garnetec.keytool.gui.interfaces.TranslationInterface;
import de.garnetec.keytool.modules.tiscompact.tiscompact.gui.panels.massmemory.detailedspeed.speedgraph.SpeedGraphModelIf;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * The speed graph of the selected detailed-speed blocks: speed over time, with the two speed
 * limits of the options (tiscompact.common.speed.v1/v2) as lines.
 */
public class JPanelDetailedSpeedDetailedSpeed extends JPanel {
	private static final long serialVersionUID = 1L;
	private static final int MARGIN = 40;
	private final TranslationInterface translation;
	private final ConfigDataProvider config;
	private SpeedGraphModelIf model;

	public JPanelDetailedSpeedDetailedSpeed(TranslationInterface translation, String titleKey, ConfigDataProvider config) {
		this.translation = translation;
		this.config = config;
		setBorder(BorderFactory.createTitledBorder(translation.getElementText(titleKey)));
		setBackground(Color.white);
		// the panels around it give it no more room than it asks for
		setPreferredSize(new Dimension(600, 400));
	}

	public void setSpeedGraphModel(SpeedGraphModelIf model) {
		this.model = model;
		repaint();
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		int n = model == null ? 0 : model.getSampleCount();
		if (n == 0)
			return;
		int w = getWidth() - 2 * MARGIN, h = getHeight() - 2 * MARGIN, maxSpeed = 140;
		for (int i = 0; i < n; i++)
			maxSpeed = Math.max(maxSpeed, model.getSpeed(i));
		long t0 = model.getSampleTime(0), span = Math.max(1, model.getSampleTime(n - 1) - t0);
		g.setColor(Color.gray);
		g.drawRect(MARGIN, MARGIN, w, h);
		int[] limits = { parse(config.getV1()), parse(config.getV2()) };
		for (int i = 0; i < limits.length; i++) {
			if (limits[i] <= 0)
				continue;
			int y = MARGIN + h - limits[i] * h / maxSpeed;
			g.setColor(i == 0 ? Color.orange : Color.red);
			g.drawLine(MARGIN, y, MARGIN + w, y);
			g.drawString(limits[i] + " km/h", 2, y);
		}
		g.setColor(Color.blue);
		int px = -1, py = 0;
		for (int i = 0; i < n; i++) {
			int x = MARGIN + (int) ((model.getSampleTime(i) - t0) * w / span);
			int y = MARGIN + h - model.getSpeed(i) * h / maxSpeed;
			if (px >= 0)
				g.drawLine(px, py, x, y);
			px = x;
			py = y;
		}
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, translation.getActLocale());
		g.setColor(Color.black);
		g.drawString(df.format(new Date(t0)), MARGIN, MARGIN + h + 15);
		String end = df.format(new Date(t0 + span));
		g.drawString(end, MARGIN + w - g.getFontMetrics().stringWidth(end), MARGIN + h + 15);
		g.drawString(maxSpeed + " km/h", 2, MARGIN);
	}

	private static int parse(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (RuntimeException ex) {
			return 0;
		}
	}
}
