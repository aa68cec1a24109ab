package de.garnetec.keytool.gui.contentgrouping;

import static org.junit.Assert.assertEquals;

import de.garnetec.keytool.modules.calendaroverview.helper.CalendarContentGroupingData;

import java.awt.Component;

import org.junit.Test;

public class JPanelContentGroupingTest {

	@Test
	public void panesFillTwoColumnsAndARemovedPaneLeavesThePanel() {
		JPanelContentGrouping panel = new JPanelContentGrouping();
		for (int i = 1; i <= 3; i++)
			panel.addCollapsiblePane(new CalendarContentGroupingData("Pane " + i, false, "id" + i, false));
		panel.setSize(800, 600);
		panel.doLayout();
		Component first = panel.getComponent(0), second = panel.getComponent(1), third = panel.getComponent(2);
		assertEquals(first.getY(), second.getY());
		assertEquals(first.getX(), third.getX());
		assertEquals(true, third.getY() > first.getY());

		panel.removeCollapsiblePane("Pane 2");
		assertEquals(2, panel.getNoOfCollapsiblePanes());
		assertEquals(2, panel.getComponentCount());
		assertEquals(third, panel.getComponent(1));
	}
}
