/*
 * Modal dialog that lists tolerance profiles in a table, where each profile is a name with a
 * Properties set. The user can pick one default via a radio column, rename, add and delete
 * profiles, and open a per-profile tolerance editor. loadProfiles must run before the dialog is
 * shown, because it fills the shared profiles list and builds the table from it. OK, Cancel and
 * the window close all call validateProfiles, which sets the confirmed flag when anything differs
 * from what was loaded. Afterwards the caller reads the edited set through getProfiles.
 */
package de.garnetec.keytool.modules.breach.common;

import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.grid.JideCellEditorListener;
import com.jidesoft.grid.JideTable;
import com.jidesoft.icons.JideIconsFactory;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.validation.ValidationObject;
import com.jidesoft.validation.ValidationResult;
import com.jidesoft.validation.Validator;

import de.ixsavio.tools.gui.comboboxmodel.DateWrapper;
import de.garnetec.keytool.gui.GlobalGuiParameters;
import de.garnetec.keytool.gui.IconHandling;
import de.garnetec.keytool.gui.helper.TextAndIconCellRenderer;
import de.garnetec.keytool.gui.translation.Annex1bValueTranslation;
import de.garnetec.keytool.gui.translation.Translation;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

public class DlgToleranceProfiles extends StandardDialog implements ActionListener {

	private Annex1bValueTranslation valueTranslation = Annex1bValueTranslation.getInstance();
	/**
	 * Shared with the table model. Each entry is a Profile, sorted on load, and every change the
	 * dialog makes goes through this list.
	 */
	private ArrayList profiles = new ArrayList();
	private JFrame parent;
	private JideTable profileTable = new JideTable();
	private JScrollPane tableScrollPane = new JScrollPane(profileTable);
	private JTextArea descriptionArea = new JTextArea();
	private Translation translation;
	private String iconUrl = "";
	private ButtonGroup profileButtonGroup = new ButtonGroup();
	private String title = "";
	private String message = "";
	private JButton addButton = new JButton();
	private JButton deleteButton = new JButton();
	/**
	 * True after validateProfiles when at least one profile, its default flag or the set of names
	 * differs from what was loaded. It is set on cancel too, so it does not show which button
	 * closed the dialog.
	 */
	private boolean confirmed = false;
	private Hashtable loadedProfiles;
	private JButton okButton;
	private JButton cancelButton;
	/**
	 * Snapshot of the names present at load time, stored as name to name. It is compared with
	 * profileNames to detect additions, deletions and renames.
	 */
	private Properties defaultProfiles = new Properties();
	/**
	 * Current names, keyed by each profile's load-time name (the hidden column 3 value). A rename
	 * changes only the value, and an added profile adds a new key.
	 */
	private Properties profileNames = new Properties();
	
	public DlgToleranceProfiles(Translation translation, JFrame parent, String iconUrl) {
		super(parent, translation.getString("BREACH_DLG_TOL_PROFILE_TITLE"), true);
		this.title = translation.getString("BREACH_DLG_TOL_PROFILE_TITLE");
		this.message = translation.getString("BREACH_DLG_TOL_PROFILE_MSG");
		this.translation = translation;
		this.iconUrl = iconUrl;
		this.addWindowListener(new WindowListener(){

			public void windowActivated(WindowEvent e) {}

			public void windowClosed(WindowEvent e) {}

			// Closing the window is handled like Cancel, so the change check still runs before
			// hiding.
			public void windowClosing(WindowEvent e) {
				setDialogResult(RESULT_CANCELLED);
				validateProfiles();
				setVisible(false);
			}

			public void windowDeactivated(WindowEvent e) {}

			public void windowDeiconified(WindowEvent e) {}

			public void windowIconified(WindowEvent e) {}

			public void windowOpened(WindowEvent e) {}});
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	public JComponent createBannerPanel() {
		BannerPanel bannerPanel = new BannerPanel(this.title, this.message,
				JideIconsFactory.getImageIcon(iconUrl));
		bannerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		bannerPanel.setOpaque(false);
		return bannerPanel;
	}

	public ButtonPanel createButtonPanel() {
		IconHandling iconHandling = IconHandling.getInstance();
		String url_add = iconHandling.getFunctionAddProfile(2,
				false);
		String url_del = iconHandling.getFunctionDelProfile(2,
				false);
		ButtonPanel buttonPanel = new ButtonPanel();
		okButton = new JButton("OK");
		cancelButton = new JButton(UIDefaultsLookup.getString("OptionPane.cancelButtonText"));
		addButton.setIcon(iconHandling.getIcon(url_add));
		deleteButton.setIcon(iconHandling.getIcon(url_del));

		// OK sets the affirmed result first, so a caller sees both the result and the change flag
		// once setVisible(false) returns.
		okButton.setAction(new AbstractAction("OK") {
			static final long serialVersionUID = -6803159439231523481L;

			public void actionPerformed(ActionEvent e) {
				setDialogResult(RESULT_AFFIRMED);
				validateProfiles();
				setVisible(false);
			}
		});
		cancelButton.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.cancelButtonText")) {
			static final long serialVersionUID = -6803159439231523480L;

			public void actionPerformed(ActionEvent e) {
				setDialogResult(RESULT_CANCELLED);
				validateProfiles();
				setVisible(false);
			}
		});
		addButton.addActionListener( new ActionListener(){

			static final long serialVersionUID = -6803159439231523480L;

			public void actionPerformed(ActionEvent e) {
				Profile profile;
				// A new profile starts from the default inspection settings. The extra "new" key
				// makes its properties differ from its original, so validateProfiles always counts
				// an added profile as a change.
				profile = new Profile();
				profile.name = translation.getString("BREACH_DLG_TOL_PROFILE_NEW_PROFILE")
				+ new DateWrapper(new java.util.Date(System.currentTimeMillis()),
						9, Locale.getDefault()).toString();
				profile.activeButton = new JRadioButton("", false);
				profile.original = InspectionConfig.defaultProperties();
				profile.properties = InspectionConfig.defaultProperties();
				profile.properties.put("new","new");
				profileNames.put(profile.name, profile.name);
				profileButtonGroup.add(profile.activeButton);
				Object packet[] = new Object[1];
				packet[0] = profile;
				profileButtonGroup.add(profile.activeButton);
				// Any running cell edit is committed before the row is added, so the half-typed
				// value is not lost or applied to the wrong row.
				if (profileTable.getCellEditor() != null)
					((DefaultCellEditor)profileTable.getCellEditor()).stopCellEditing();
				((ProfileTableModel)profileTable.getModel()).addRow(packet);
				// Relies on addRow having appended the new profile to the profiles list shared
				// with the model, so the last index is the new row. Editing then starts on column
				// 1 so the user can rename it at once.
				int row =profiles.size()-1;
				profileTable.getSelectionModel().setSelectionInterval(row, row);
				profileTable.editCellAt(row, 1);
				if (profileTable.getRowCount() > 1)
				    deleteButton.setEnabled(true);
			}});

		deleteButton.addActionListener( new ActionListener(){

			static final long serialVersionUID = -6803159439231523480L;

			public void actionPerformed(ActionEvent e) {
				// At least one profile must remain, and a row must be selected.
				if (profileTable.getRowCount() <= 1) return;
				int oldRow = profileTable.getSelectedRow();
				if (oldRow < 0) return;
				int row = oldRow;
				boolean isActiv = ((JRadioButton)profileTable.getValueAt(row, 0)).isSelected();
				// Column 3 holds the hidden load-time name, which is the lookup key for profiles
				// and profileNames even after a visible rename.
				String profileName = (String)profileTable.getValueAt(row, 3);
				profileNames.remove(profileName);
				// Selection moves up one row unless the first row was removed. For example,
				// removing row 2 of 3 selects row 1, and removing row 0 keeps row 0, which is then
				// the former row 1.
				if (row > 0) row--;
				profiles.remove(indexOfProfile(profileName));
				profileTable.getSelectionModel().setSelectionInterval(row, row);
				((ProfileTableModel)profileTable.getModel()).removeRow(oldRow);
				// If the removed profile was the default, the profile now at the selected row
				// becomes the default, so some profile always holds the flag.
				if (isActiv)
					((JRadioButton)profileTable.getValueAt(row, 0)).setSelected(true);
				if (profileTable.getRowCount() <= 1)
				    deleteButton.setEnabled(false);
				((ProfileTableModel)profileTable.getModel()).fireTableRowsDeleted(0, profileTable.getRowCount() - 1);
			}});

		buttonPanel.addButton(addButton, "ALTERNATIVE");
		buttonPanel.addButton(deleteButton, "ALTERNATIVE");
		buttonPanel.addButton(cancelButton, "CANCEL");
		buttonPanel.addButton(okButton, "AFFIRMATIVE");
		buttonPanel.setSizeConstraint(1);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		getRootPane().setDefaultButton(okButton);
		setDefaultAction(okButton.getAction());
		return buttonPanel;
	}
	
	private boolean validateProfiles() {
		// Starts true and ANDs in each profile's unchanged check, so after the loop it means
		// "nothing changed". Each profile's isDefault is first refreshed from its radio button as
		// "TRUE" or "FALSE".
		confirmed = true;
		for (int i=0; i < profiles.size(); i++) {
			Profile profile = (Profile)profiles.get(i);
			profile.properties.put("isDefault", Boolean.toString(profile.activeButton.isSelected()).toUpperCase());
			confirmed &= isSameProperties(profile.original, profile.properties);
		}
		// Inverts the result so that true means "something changed". For example, moving the
		// default from A to B turns A's isDefault from TRUE to FALSE, so A differs from its
		// original and confirmed becomes true. A rename or delete makes profileNames differ from
		// defaultProfiles with the same effect.
		confirmed = !confirmed || !isSameProperties(defaultProfiles, profileNames);  
		return confirmed;
	}

	public JComponent createContentPanel() {
		descriptionArea.setLineWrap(true);
		descriptionArea.setWrapStyleWord(true);
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		// The table takes 80% of the spare height and the description area 20%.
		panel.add(tableScrollPane, new GridBagConstraints(0,0,1,1,1.0,0.8,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
				new Insets(2,4,2,4), 0, 0));
		panel.add(descriptionArea, new GridBagConstraints(0,1,1,1,1.0,0.2,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
				new Insets(2,4,2,4), 0, 0));
		panel.setBackground(Color.WHITE);
		return panel;
	}

	public Hashtable getProfiles() {
		// Keys are the profiles' current names and values their current Properties, so renames and
		// edits are reflected.
		Hashtable retVal = new Hashtable();
		for (int i=0; i < profiles.size(); i++)
			retVal.put(((Profile)profiles.get(i)).name, 
					((Profile)profiles.get(i)).properties);
		return retVal;
	}

	/**
	 * Builds Profile entries from a name-to-Properties table. Each entry gets an independent copy
	 * as its working set and a second copy as the unchanged original for later comparison.
	 */
	public void loadProfiles(Hashtable profiles) {
		Enumeration e = profiles.keys();
		String profile = "";
		Profile defaultProfile = null;
		loadedProfiles = profiles;
		while (e.hasMoreElements()) {
			profile = (String)e.nextElement();
			Profile p = new Profile();
			p.name = profile;
			p.properties = copyProperties((Properties)profiles.get(profile));
			// A missing isDefault is stored as "FALSE" before the original is copied, so this
			// default alone is not reported as a change. The flag is compared case-insensitively
			// against TRUE.
			if (p.properties.get("isDefault") == null) {
				p.properties.put("isDefault", "FALSE");
			}
			p.original = copyProperties(p.properties);
			p.activeButton = new JRadioButton("", 
                    p.properties.getProperty("isDefault", "FALSE").toUpperCase().equals("TRUE"));
			p.activeButton.setName(profile);
			profileButtonGroup.add(p.activeButton);
			defaultProfiles.put(p.name, p.name);
			profileNames.put(p.name, p.name);
            if (p.activeButton.isSelected())
                defaultProfile = p;
			this.profiles.add(p);
		}
		// If no profile is marked default, the first one in the hashtable's enumeration order
		// (before sorting) becomes the default. This needs at least one profile, because get(0) on
		// an empty list throws IndexOutOfBoundsException.
		if (defaultProfile == null) {
			defaultProfile = (Profile)this.profiles.get(0);
			defaultProfile.properties.setProperty("isDefault", "TRUE");
			defaultProfile.activeButton.setSelected(true);
		}
		// Sorted with Profile.compareTo, so table rows follow that order rather than the
		// hashtable's order.
		Collections.sort(this.profiles, new Comparator(){
			public int compare(Object profile1, Object profile2) {
				return compareProfiles((Profile)profile1, (Profile)profile2);
			}
			public int compareProfiles(Profile o1, Profile o2) {
				return o1.compareTo(o2);
			}
		});
		initProfileTable();
	}

	/**
	 * Copies every entry that keys() returns into a new Properties. Values are shared objects and
	 * are not cloned.
	 */
	public Properties copyProperties(Properties src) {
		Properties prop = new Properties();
		Enumeration keys = src.keys();
		Object propKey;
		while (keys.hasMoreElements()) {
			propKey = keys.nextElement();
			prop.put(propKey, src.get(propKey));
		}
		return prop;
	}
	
	// Returns true if src is the same as dst.
	private boolean isSameProperties(Properties src, Properties dst) {
		// Equal when each side is a subset of the other, which means the same keys with equal
		// non-null values.
		boolean retVal = false;
		retVal = isSubsetOf(src, dst);
		retVal &= isSubsetOf(dst, src);
		return retVal;
	}
	
	// Returns true if src is a subset of dst.
	private boolean isSubsetOf(Properties src, Properties dst) {
		// Every key of src must exist in dst with an equal value. For example, {a=1} is a subset
		// of {a=1,b=2}, but {a=1,b=2} is not a subset of {a=1}. An empty src is always a subset.
		boolean retVal = true;
		Enumeration keys = src.keys();
		Object key, srcObject, dstObject;
		while (keys.hasMoreElements() && retVal) {
			key = keys.nextElement();
			srcObject = src.get(key);
			dstObject = dst.get(key);
			// Stops at the first key that is missing from dst (or has a null value), so that key
			// fails the check.
			if (srcObject == null || dstObject == null) {
				retVal = false;
				break;
			}
			retVal = srcObject.equals(dstObject); 
		}
		return retVal;
	}

	private void initProfileTable() {
		Object cellHeader[] = { translation.getString("INSPECTION_PROFILE_ACTIVE"),
				translation.getString("INSPECTION_PROFILE_NAME"), "", "" };
		profileTable.getDefaultRenderer(JButton.class);
		
		// Set the table model.
		ProfileTableModel dm = new ProfileTableModel(profileTable, profiles, cellHeader);
		// The model wraps the same profiles list, so rows and list entries stay in step.
		profileTable.setModel(dm);

		// Set auto resize mode.
		profileTable.setAutoResizeMode(JideTable.AUTO_RESIZE_LAST_COLUMN);

		// Set the font for the table.
		profileTable.setFont(GlobalGuiParameters.LABEL_FONT);

		// Set a renderer and an editor for the active column.
		profileTable.getColumnModel().getColumn(0).setCellRenderer(
		          new RadioButtonRenderer());
		profileTable.getColumnModel().getColumn(0).setCellEditor(
		          new RadioButtonEditor(new JCheckBox()));
		profileTable.getColumnModel().getColumn(0).setMaxWidth(50);
		profileTable.getColumnModel().getColumn(0).setPreferredWidth(50);

		// Set a renderer and an editor for the button column.
		profileTable.getColumnModel().getColumn(2).setCellRenderer(
		          new ButtonRenderer());
		profileTable.getColumnModel().getColumn(2).setCellEditor(
		          new ButtonEditor(new JCheckBox(), this));
		profileTable.getColumnModel().getColumn(2).setMaxWidth(50);
		profileTable.getColumnModel().getColumn(2).setPreferredWidth(50);
		
		// Hide the name column.
		profileTable.getColumnModel().getColumn(3).setMinWidth(0);
		// Column 3 carries the profile's key name and is kept in the model but given zero width.
		profileTable.getColumnModel().getColumn(3).setMaxWidth(0);
		profileTable.getColumnModel().getColumn(3).setPreferredWidth(0);
		profileTable.getColumnModel().getColumn(3).setWidth(0);

		profileTable.getSelectionModel().setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);

		profileTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					int lastRow = -1;

					public void valueChanged(ListSelectionEvent e) {
						int row = profileTable.getSelectedRow();
						// Ignores re-selection of the same row and cleared selections, so the
						// description is rebuilt only when the row actually changes.
						if (row == lastRow || row < 0) return;
						lastRow = row;
						descriptionArea.setText("");
						
						// Create the description text:
						String profileName = (String)profileTable.getValueAt(
                                row, 3);
						InspectionConfig inspectionConfig = getInspectionConfig(
								profileName);
						String descr = "", val1 = "", val2 = "";
						
						// First, get values for the speed limit.
						val1 = Integer.toString(inspectionConfig.getOverspeedingThreshold());
						
						// Next get the tolerance.
						if (inspectionConfig.isOverspeedingTimeCheck()) {
							// Use the time tolerance.
							descr = translation.getString(
								"BREACH_DLG_TOL_PROFILE_VMAX_TIME_SHORTDESCR");
							// The period is stored in seconds and turned into milliseconds for a
							// Date, then formatted with DateWrapper style 4. For example, a period
							// of 60 becomes 60000 ms.
							val2 = new DateWrapper(new java.util.Date(
									inspectionConfig.getOverspeedingPeriod() * 1000L),
									4, Locale
											.getDefault()).toString();
						}
                        else {
				    		// Use the distance tolerance.
							descr = translation.getString(
								"BREACH_DLG_TOL_PROFILE_VMAX_DIST_SHORTDESCR");
							val2 = Integer.toString(inspectionConfig.getOverspeedingDistance());
						}
						// The translated template uses %1 for the threshold or activity and %2 for
						// the period or distance.
						descr = descr.replaceAll("%1",val1);
						descr = descr.replaceAll("%2",val2);
						descriptionArea.setText(descr);
						descriptionArea.append("\n\n");
						
						val1 = valueTranslation.getActivityDescription(
								inspectionConfig.getActivityType());
						if (inspectionConfig.isActivityTimeCheck()) {
							// Use the time tolerance
							descr = translation.getString(
								"BREACH_DLG_TOL_PROFILE_ACTIVITY_TIME_SHORTDESCR");
							val2 = new DateWrapper(new java.util.Date(
									inspectionConfig.getDurationActivityTypeChecking() * 1000L),
									4, Locale
											.getDefault()).toString();
						} else {
				    		// Use the distance tolerance.
							descr = translation.getString(
								"BREACH_DLG_TOL_PROFILE_ACTIVITY_DIST_SHORTDESCR");
							val2 = Integer.toString(inspectionConfig.getDistanceActivityTypeChecking());
						}
						descr = descr.replaceAll("%1",val1);
						descr = descr.replaceAll("%2",val2);
						descriptionArea.append(descr);
					}

		});

		profileTable.setRowHeight(40);

		profileTable.setAutoStartCellEditing(true);

		// Set the header of the table.
		for (int i = 0; i < cellHeader.length; i++) {
			TableColumn column = profileTable.getColumnModel().getColumn(i);
			column.setHeaderRenderer(new TextAndIconCellRenderer());
			column.setHeaderValue(cellHeader[i]);
		}
		profileTable.setColumnSelectionAllowed(false);
		profileTable.setBackground(Color.WHITE);
		profileTable.setDragEnabled(false);
		profileTable.setRowSelectionAllowed(true);
		profileTable.getTableHeader().setReorderingAllowed(false);
		profileTable.getTableHeader().setBackground(Color.WHITE);
		profileTable.addCellEditorListener( new JideCellEditorListener() {
			public void editingStarted(ChangeEvent arg0) {}
			// Disabling OK, Cancel, Add and Delete while a cell is being edited stops them from
			// acting on a half-edited row. They are enabled again when the edit stops or is
			// cancelled.
			public boolean editingStarting(ChangeEvent arg0) {
			    setButtonsEnabled(false);
				return true;
			}
			public boolean editingStopping(ChangeEvent arg0) {return true;}
			public void editingCanceled(ChangeEvent e) {
			    setButtonsEnabled(true);
			}
			public void editingStopped(ChangeEvent e) {
			    setButtonsEnabled(true);
			}
			
		});
		profileTable.addValidator(new Validator() {
			public ValidationResult validating(ValidationObject arg0) {
				// Only String values are checked, which means the name column. Other edits, such
				// as the radio column, pass unchanged.
				if (!(arg0.getNewValue() instanceof String)) return ValidationResult.OK;
				String value = (String)arg0.getNewValue();
				int i, found;
				for (found=0,i=0; i < profiles.size(); i++) {
					found += (((Profile)profiles.get(i)).name.equals(value)) ? 1: 0;
				}	
				// Rejects a name held by more than one profile, or by one profile when the value
				// differs from the cell's old value. For example, with profiles A and B, renaming
				// A to "B" gives found=1 and old value "A", so it is rejected. Keeping "A" gives
				// found=1 with an equal old value, so it is accepted.
				if (found > 1 || (found == 1 && !value.equals(arg0.getOldValue()))) return new ValidationResult(1, false, 1);
				int row = profileTable.getSelectedRow();
				// Records the rename under the selected row's hidden name, then refreshes the
				// confirmed flag.
				profileNames.put((String)profileTable.getValueAt(row, 3), value);
				validateProfiles();
				return ValidationResult.OK;
			}
		});

		tableScrollPane.getViewport().setBackground(Color.WHITE);
		tableScrollPane.setBackground(Color.WHITE);

		// Check if need to enable the delete button.
		if (profileTable.getRowCount() > 1)
			deleteButton.setEnabled(true);
		else
			deleteButton.setEnabled(false);
	}

    /**
     * The four buttons exist only after createButtonPanel has run.
     */
    private void setButtonsEnabled(boolean enabled) {
        okButton.setEnabled(enabled);
        cancelButton.setEnabled(enabled);
        addButton.setEnabled(enabled);
        deleteButton.setEnabled(enabled);
    }
    
	/**
	 * Opens the tolerance editor for the profile named by the action command.
	 */
	public void actionPerformed(ActionEvent e) {
		// Does nothing if no profile carries the command's name.
		String cmd = e.getActionCommand();
		editProfile(cmd);
	}

	private void editProfile(String profileName) {
		Profile profile = findProfile(profileName);
		if (profile != null) {
			// The tolerance dialog edits an InspectionConfig built from the profile's working
			// properties, while the original stays untouched for later comparison.
			InspectionConfig inspectionConfig = new InspectionConfig(profile.properties);
			DlgTolerance dlgTolerance = new DlgTolerance(translation, 
					profileName, parent);
			dlgTolerance.setInspectionConfig(inspectionConfig);
			dlgTolerance.setPreferredSize(new Dimension(880, 550));
			dlgTolerance.pack();
			JideSwingUtilities.globalCenterWindow(dlgTolerance);
			dlgTolerance.setVisible(true);

			// Only an affirmed result replaces the profile's properties. Cancelling leaves them as
			// they were, and the replacement then counts as a change in validateProfiles.
			if (dlgTolerance.getDialogResult() == RESULT_AFFIRMED) {
				inspectionConfig = dlgTolerance.getInspectionConfig();
				profile.properties = inspectionConfig.toProperties();
				return;
			}
		}
		return;
	}

	/**
	 * Returns null when no profile has that name.
	 */
	private InspectionConfig getInspectionConfig(String profileName) {
		Profile profile = findProfile(profileName);
		if (profile != null) {
			return new InspectionConfig(profile.properties);
		}
		return null;
	}

	private Profile findProfile(String profileName) {
		int i = indexOfProfile(profileName);
		if (i != -1) {
			return (Profile)profiles.get(i);
		}
		return null;
	}
	
	/**
	 * Linear scan for the first profile whose current name equals profileName. Returns -1 when
	 * none matches.
	 */
	private int indexOfProfile(String profileName) {
		boolean found = false;
		int i = 0;
		Profile profile = null;
		while (!found && i < profiles.size()) {
			profile = (Profile)profiles.get(i);
			found = profile.name.equals(profileName);
			if (!found) i++;
		}
		if (found) return i;
		return -1;
	}
}
