package de.garnetec.keytool.gui;

import static org.junit.Assert.assertEquals;
import static testsupport.Support.onEdt;

import java.awt.Dimension;
import java.lang.reflect.Proxy;

import javax.swing.JPanel;

import org.junit.Test;

import de.garnetec.keytool.modules.ModulManagementIf;

/** The main window at the size it opens with. */
public class KeyToolContainerTest {

	@Test
	public void aModulesContentGetsItsPreferredSize() throws Exception {
		final JPanel content = new JPanel();
		content.setPreferredSize(new Dimension(2000, 1000));
		final ModulManagementIf module = (ModulManagementIf) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { ModulManagementIf.class }, (proxy, method, args) -> method.getName().equals(
						"getContentComponent") ? content : null);
		final KeyToolContainer frame = new KeyToolContainer(null, null, "KeyTools", "Options");
		onEdt(new Runnable() {
			public void run() {
				frame.showModule(module);
				frame.setVisible(true);
				frame.validate();
			}
		});
		try {
			assertEquals(new Dimension(2000, 1000), content.getSize());
		} finally {
			frame.dispose();
		}
	}
}
