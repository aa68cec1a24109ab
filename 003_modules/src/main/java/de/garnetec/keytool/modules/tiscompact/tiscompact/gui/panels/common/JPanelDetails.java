package de.garnetec.keytool.modules.tiscompact.tiscompact.gui.panels.common;

import de.garnetec.keytool.gui.helper.AbstractTablePanel;
import de.garnetec.keytool.gui.interfaces.TranslationInterface;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A viewer section panel: an optional record table above groups of labelled read-only fields.
 * Each field is named by its text key; the section panels' setters fill them.
 */
public class JPanelDetails extends AbstractTablePanel {
	private static final long serialVersionUID = 1L;
	protected final TranslationInterface translation;
	private final Map<String, JTextField> fields = new HashMap<String, JTextField>();
	private final Map<String, JPanel> groups = new HashMap<String, JPanel>();
	private final JPanel details = new JPanel(new GridBagLayout());

	public JPanelDetails(TranslationInterface translation, String titleKey, boolean withTable) {
		this.translation = translation;
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(text(titleKey)));
		setOpaque(false);
		details.setOpaque(false);
		if (withTable) {
			jScrollPane1.getViewport().add(jTable1);
			add(jScrollPane1, BorderLayout.CENTER);
			add(details, BorderLayout.SOUTH);
		} else {
			JPanel top = new JPanel(new BorderLayout());
			top.setOpaque(false);
			top.add(details, BorderLayout.NORTH);
			add(top, BorderLayout.CENTER);
		}
	}

	protected String text(String key) {
		return translation == null ? key : translation.getElementText(key);
	}

	/** A group of fields, titled by titleKey unless it is null. */
	protected void addGroup(String titleKey, String... keys) {
		JPanel group = new JPanel(new GridBagLayout());
		group.setOpaque(false);
		if (titleKey != null)
			group.setBorder(BorderFactory.createTitledBorder(text(titleKey)));
		for (int i = 0; i < keys.length; i++) {
			JTextField field = new JTextField();
			field.setEditable(false);
			field.setOpaque(false);
			fields.put(keys[i], field);
			group.add(new JLabel(text(keys[i])), new GridBagConstraints(0, i, 1, 1, 0, 0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(2, 4, 2, 4), 0, 0));
			group.add(field, new GridBagConstraints(1, i, 1, 1, 1, 0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		}
		groups.put(titleKey, group);
		details.add(group, new GridBagConstraints(0, details.getComponentCount(), 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
	}

	protected void set(String key, String value) {
		fields.get(key).setText(value);
	}

	protected void setGroupVisible(String titleKey, boolean visible) {
		groups.get(titleKey).setVisible(visible);
	}
}
