/*
 * Controller that turns Swing events from the key configuration panel into panel state changes or
 * calls on the KeyConfiguration model. It handles action commands, tree selection and expansion,
 * focus loss and date combo item changes. Handlers dereference configPanel, so setConfigPanel must
 * run before any event arrives. A nesting counter makes every event handler return early between
 * beginSuppress and endSuppress, so programmatic updates do not re-enter this logic. The
 * time-range radio setters deselect each other. The grouping setters refuse to clear the last
 * selected grouping among driver card, mass memory and VDO.
 */
package de.garnetec.keytool.modules.keyconfiguration;

import com.jidesoft.combobox.DateComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

public class KeyConfigurationCtrl implements ActionListener, TreeWillExpandListener, TreeSelectionListener, FocusListener, ItemListener {
   
    KeyConfigurationPanel configPanel;
    KeyConfiguration keyConfiguration;

    /**
     * Path most recently selected in the tree by valueChanged; actionPerformed hands it back to
     * the model for commands it does not recognise.
     */
    TreePath lastTreePath = null;

    /**
     * Counts open beginSuppress calls; any value above zero silences the event handlers.
     */
    private int suppressDepth = 0;

    public KeyConfigurationCtrl ( KeyConfiguration keyConfiguration ) {
        this.keyConfiguration = keyConfiguration;
    }

    public void setConfigPanel ( KeyConfigurationPanel configPanel ) {
        this.configPanel = configPanel;
    }

    @Override
    public void actionPerformed(ActionEvent e ) {
        if (suppressDepth > 0) return;
        String cmd = e.getActionCommand() ;

        // Each recognised command is routed to one panel or model action; commands missing from
        // this chain reach the final else.
        if (  cmd.equals("ACTIVITIES" ) )  {
            applyActivities(  ((JCheckBox)e.getSource()).isSelected() ) ;
        } else if ( cmd.equals("CHANGE_DOWNLOAD_TYPE") ) {
            applyDownloadType( configPanel.isSelectiveDownload() ) ;
        } else if ( cmd.equals("FROMTO") ) {
            setFromToEnabled( ((JRadioButton)e.getSource()).isSelected() ) ;
        } else if ( cmd.equals("LASTDAYS") ) {
            setLastDaysEnabled( ((JRadioButton)e.getSource()).isSelected() ) ;
        } else if ( cmd.equals("LASTDOWNLOAD") ) {
            setLastDownloadEnabled( ((JRadioButton)e.getSource()).isSelected() ) ;
        } else if ( cmd.equals("ALL") ) {
            setAllEnabled( ((JRadioButton)e.getSource()).isSelected() ) ;
        } else if ( cmd.equals("CAR_SPECIFIC_CONFIG") ) {
            setDefaultConfig( false );
        } else if ( cmd.equals("DFAULT_CONFIG") ) {
            setDefaultConfig( true );
        } else if ( cmd.equals("CREATE_VEHICLE") ) {
            keyConfiguration.createNewVehicle() ;
        } else if ( cmd.equals("RESET_ALL") ) {
            keyConfiguration.resetAll()  ;
        } else if ( cmd.equals("DELETE_VEHICLE") ) {
            keyConfiguration.deleteVehicle() ;
        } else if ( cmd.equals("STORE_CONFIG") ) {
            keyConfiguration.store(true);  
        } else if ( cmd.equals("CHANGE_PW_DOWNLOADKEY") ) {
            keyConfiguration.changePassword ();
        } else if ( cmd.equals("SET_PW_PROTECTION") ) {
            keyConfiguration.protectKey() ;
        } else if ( cmd.equals("SET_LANGUAGE_KEY") ) {
            keyConfiguration.setLanguageKey() ;
        } else if ( cmd.equals("MASSMEMORY_DOWNLOAD_GROUPING") ) {
            updateMassMemoryGroupingState(((JCheckBox)e.getSource()).isSelected());
        } else if ( cmd.equals("VDO_DOWNLOAD_GROUPING") ) {
            setVdoDownloadGrouping(((JCheckBox)e.getSource()).isSelected());
        } else if ( cmd.equals("DRIVERCARD") ) {
            setDriverCardGrouping(((JCheckBox)e.getSource()).isSelected());
        } else {
            // Unrecognised commands, including EVENTFAULTS, DETAILEDSPEED, TECHNICALDATA and
            // VDO_DOWNLOAD, ask the model to restore the last tree selection, which is null until
            // a tree node has been selected.
            keyConfiguration.reselectTreeNode ( lastTreePath   ) ;
        }

        // Runs after the dispatch above, so the overview state is recomputed from the grouping
        // checkboxes as they stand once the command has been applied.
        if (cmd.equals("ACTIVITIES") ||
            cmd.equals("EVENTFAULTS") ||
            cmd.equals("DETAILEDSPEED") ||
            cmd.equals("TECHNICALDATA") ||
            cmd.equals("DRIVERCARD") ||
            cmd.equals("MASSMEMORY_DOWNLOAD_GROUPING") ||
            cmd.equals("VDO_DOWNLOAD")) {
            updateGroupingEnablement();
        }
    }

    /**
     * Keeps at least one grouping selected: clearing the driver card while neither mass memory nor
     * VDO grouping is selected re-selects the driver card instead.
     */
    private void setDriverCardGrouping(boolean selected) {
        boolean atLeastOneOtherGroupingSelected
            = configPanel.isMassMemoryGroupingSelected() ||
                configPanel.isVdoDownloadGroupingSelected();

        if (!selected && !atLeastOneOtherGroupingSelected) {
            configPanel.setCardDownloadSelected(true);
        } else {
            configPanel.setCardDownloadSelected(selected);
        }
    }

    /**
     * When the VDO grouping is the last selected grouping and is being cleared, it is re-selected
     * together with the overview. Otherwise the VDO blocks panel is shown or hidden to match the
     * new state.
     */
    private void updateVdoGroupingState(boolean selected) {
        boolean atLeastOneOtherGroupingSelected
            = configPanel.isCardDownloadSelected() ||
            configPanel.isMassMemoryGroupingSelected();

        if (!selected && !atLeastOneOtherGroupingSelected) {
            // Unselect only if at least one other element is selected
            configPanel.setVdoGroupingAndOverviewSelected(true);
        } else {
            configPanel.setVdoBlocksPanelVisible(selected);
        }
    }

    /**
     * Same rule as the VDO case: the mass memory grouping cannot be the last one cleared.
     * Otherwise the data blocks panel follows the checkbox.
     */
    private void updateMassMemoryGroupingState(boolean selected) {
        boolean atLeastOneOtherGroupingSelected
            = configPanel.isCardDownloadSelected() ||
                configPanel.isVdoDownloadGroupingSelected();

        if (!selected && !atLeastOneOtherGroupingSelected) {
            // Unselect only if at least one other element is selected
            configPanel.setMassMemoryGroupingSelected(true);
        } else {
            configPanel.setDataBlocksPanelVisible(selected);
        }
    }

    /**
     * Overview is selected exactly when the VDO or mass memory grouping is selected; for example,
     * with only the driver card grouping selected it becomes unselected.
     */
    private void updateGroupingEnablement() {
        configPanel.setOverviewSelected(configPanel.isVdoDownloadGroupingSelected() || configPanel.isMassMemoryGroupingSelected());
    }

    /**
     * Default configuration hides the selection panel; a car-specific configuration shows it.
     */
    public void setDefaultConfig ( boolean isDefaultSelected ) {
        configPanel.setSelectionPanelVisible ( ! isDefaultSelected ) ;
    }

    /**
     * Selecting one time-range option clears the other three by calling their setters with false.
     * Those calls skip their own clearing branch, so the mutual calls stop after one level.
     */
    public void setFromToEnabled ( boolean selected ) {
        configPanel.setTimePeriodSelected( selected ) ;
        if ( selected ) {
            setLastDaysEnabled ( ! selected ) ;
            setLastDownloadEnabled( ! selected ) ;
            setAllEnabled( ! selected ) ;
        }
        // Date fields are enabled only while the from/to option is selected; on false they are
        // disabled even when the call came from another option's clearing step.
        configPanel.setTimePeriodDatesEnabled ( selected ) ;
    }
    
    public void setLastDaysEnabled ( boolean selected ) {
        configPanel.setLastDaysSelected( selected ) ;
        if ( selected ) {
            setFromToEnabled ( ! selected ) ;
            setLastDownloadEnabled( ! selected ) ;
            setAllEnabled( ! selected ) ;
        }
        // As with the dates, the last-days input is enabled only while its radio is selected.
        configPanel.setLastDaysEnabled( selected ) ;
    }
    
    public void setLastDays ( String lastDays ) {
        configPanel.setLastDaysText( lastDays ) ;
    }

    public void setFromDate ( Date from ) {
        configPanel.setFromDate(from) ;
    }
    
    public void setToDate ( Date to ) {
        configPanel.setToDate(to) ;
    }
    
    
    /**
     * Unlike the two options above, this one and setAllEnabled only change the selection and
     * enable no input of their own.
     */
    public void setLastDownloadEnabled ( boolean selected ) {
        configPanel.setSinceLastDownloadSelected( selected ) ;
        if ( selected ) {
            setFromToEnabled ( ! selected ) ;
            setLastDaysEnabled( ! selected ) ;
            setAllEnabled( ! selected ) ;
        }
    }    
    
    public void setAllEnabled( boolean selected ) {
        configPanel.setAllActivitiesSelected( selected ) ;
        if ( selected ) {
            setFromToEnabled ( ! selected ) ;
            setLastDaysEnabled( ! selected ) ;
            setLastDownloadEnabled( ! selected ) ;
        }
    }
    
    /**
     * enable is true for selective download. False means full download: all data options are
     * disabled and then forced selected, and the time range is fixed to all activities.
     */
    public void applyDownloadType( boolean enable ) {
                        
        configPanel.setActivitiesEnabled( enable ) ;
        configPanel.setCardDownloadEnabled( enable ) ;
        configPanel.setDetailedSpeedEnabled( enable ) ;
        configPanel.setEventsFaultsEnabled( enable ) ;
        configPanel.clearVdoBlocksIfDisabled(enable) ;
        configPanel.setTechnicalDataEnabled( enable ) ;
        configPanel.setVdoDownloadGroupingEnabled( enable ) ;
        configPanel.setMassMemoryGroupingEnabled( enable ) ;
        configPanel.setVdo168HoursEnabled( enable ) ;
        configPanel.setVdoProfilesEnabled( enable ) ;
        configPanel.setVdoStatusEnabled( enable ) ;
        configPanel.setVdoImSignalEnabled( enable ) ;
        configPanel.setVdoTraceEnabled( enable ) ;

        if ( ! enable ) {
            // Both groupings are forced on first, so the keep-one-selected rule in their update
            // methods never has to re-select anything.
            setMassMemoryGroupingChecked( true ) ;
            setVdoDownloadGrouping( true ) ;
            configPanel.setActivitiesSelected( true ) ;
            // applyActivities(true) re-enables and reapplies the time-range controls; the
            // disabling calls that follow therefore must come after it, or the controls would stay
            // enabled.
            applyActivities( true ) ;
            configPanel.setCardDownloadSelected( true ) ;
            configPanel.setDetailedSpeedSelected( true ) ;
            configPanel.setEventsFaultsSelected( true ) ;
            configPanel.setOverviewSelected( true ) ;
            configPanel.setVdoBlocksSelected( true ) ;
            configPanel.setTechnicalDataSelected( true ) ;
            configPanel.setTimePeriodEnabled( enable ) ;
            configPanel.setTimePeriodDatesEnabled ( enable ) ;
            configPanel.setLastDaysRadioEnabled( enable ) ;
            configPanel.setLastDaysEnabled( enable ) ;
            configPanel.setSinceLastDownloadEnabled( enable ) ;
            configPanel.setAllActivitiesEnabled( enable ) ;
            configPanel.setAllActivitiesSelected( true ) ;
        } else {
            // In selective mode the time range follows whether activities and mass memory grouping
            // are both in effect, as reported by the panel.
            applyActivities(configPanel.isActivitiesAndMassMemoryGrouping());
        }
    }
    
    /**
     * Shows the time-range panel and enables its controls to match enable.
     */
    public void applyActivities( boolean enable ) {
        configPanel.setTimeRangePanelVisible(enable) ;

        configPanel.setTimePeriodEnabled( enable ) ;
        configPanel.setTimePeriodDatesEnabled ( enable ) ;

        configPanel.setLastDaysRadioEnabled( enable ) ;
        configPanel.setLastDaysEnabled( enable ) ;

        configPanel.setSinceLastDownloadEnabled( enable ) ;
        configPanel.setAllActivitiesEnabled( enable ) ;

        // With activities off, the time range is set to none.
        if ( ! enable ) {
            configPanel.setNoTimeRangeSelected( ! enable ) ;           
        } else {
            // With activities on, the previously chosen option is reapplied in priority order:
            // all, from/to, last days, since last download. If none is selected, all activities is
            // selected, without going through setAllEnabled.
            if ( configPanel.isAllActivitiesSelected() ) {
                setFromToEnabled( false ) ;
                setLastDaysEnabled(false);
                setLastDownloadEnabled(false);
                setAllEnabled(true);
            } else if ( configPanel.isTimePeriodSelected() ) {
                setFromToEnabled(true);
                setLastDaysEnabled(false);
                setLastDownloadEnabled(false);
                setAllEnabled(false);
            } else if ( configPanel.isLastDaysSelected() ) {
                setFromToEnabled(false);
                setLastDaysEnabled(true);
                setLastDownloadEnabled(false);
                setAllEnabled(false);
            } else if ( configPanel.isSinceLastDownloadSelected() ) {
                setFromToEnabled( false ) ;
                setLastDaysEnabled(false);
                setLastDownloadEnabled(true);
                setAllEnabled(false);
            } else {
                configPanel.setAllActivitiesSelected(true);
            }
        }
    }
    
    /**
     * Hiding the download configuration always shows the selection panel; showing it leaves the
     * selection panel unchanged.
     */
    public void setDownloadConfigVisible( boolean enable ) {
        configPanel.setDownloadConfigPanelVisible( enable ) ;
        if ( ! enable ) configPanel.setSelectionPanelVisible( true ) ;
    }    
    
    public void applySelection( boolean select ) {
        configPanel.setCarSpecificMode(select) ;       
    }
 
    /**
     * Unlike a direct panel call, this also updates the time-range controls through
     * applyActivities.
     */
    public void setActivitiesChecked( boolean check ) {
        configPanel.setActivitiesSelected(check);
        applyActivities(check);
    }
    
    public void setOptionChecked( boolean check ) {
        configPanel.setCardDownloadSelected(check) ;
    }
    
    public void setFlagOptionChecked( boolean check ) {
        configPanel.setDetailedSpeedSelected(check);
    }
    
    public void setEventsFaultsChecked( boolean check ) {
        configPanel.setEventsFaultsSelected(check);
    }

    public void setOverviewChecked( boolean check ) {
        configPanel.setOverviewSelected(check);
    }
    
    public void setVdoBlocksChecked( boolean check ) {
        configPanel.setVdoBlocksSelected(check) ;
    }
    
    public void setTechnicalDataChecked( boolean check ) {
        configPanel.setTechnicalDataSelected(check) ;
    }
    
    /**
     * Both expansion hooks return without throwing ExpandVetoException, so the tree may always
     * expand and collapse whether or not suppression is active.
     */
    @Override
    public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
        if (suppressDepth > 0) return;
    }

    @Override
    public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
        if (suppressDepth > 0) return;
    }

    /**
     * beginSuppress and endSuppress must be paired. Because nesting is counted, an inner
     * endSuppress does not reactivate the handlers while an outer suppression is still open.
     */
    public  void beginSuppress() {
        suppressDepth++;
    }

    public  void endSuppress() {
        suppressDepth--;
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        if (suppressDepth > 0) return;
        // The old lead path is null when nothing was selected before; it is passed to the model
        // unchanged.
        TreePath path = e.getPath() ;
        TreePath oldPath = e.getOldLeadSelectionPath() ;
        
        // Path count is the depth counted from the root: 1 means the root itself, 2 a direct
        // child, more than 2 a deeper node.
        int pathCount = path.getPathCount() ;
                
        // The previous node is marked unselected in the model before the new node is shown.
        keyConfiguration.setNodeSelected ( oldPath , false ) ;        

        if ( pathCount == 2 ) {
            // direct child of root selected
            keyConfiguration.showNode ( path ) ;
        } else if ( pathCount > 2 ) {
            // deeper node selected
            configPanel.setConfigPanelVisible(true) ;            
            keyConfiguration.showNode ( path ) ;
        } else {
            // root selected
            keyConfiguration.home() ;
        }
        // Recorded only when not suppressed, so programmatic selections made under suppression do
        // not change the path that is restored later.
        lastTreePath = path ;
    }

    @Override
    public void focusGained(FocusEvent e) {
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (suppressDepth > 0) return;
        // Validation is keyed on the component name, so the text field and date combos must carry
        // the names tested here.
        String compName = e.getComponent().getName();

        // Last-days input is validated only when its field loses focus, not on each keystroke.
        if ( compName.equals("LASTDAYS") ) {
            configPanel.validateLastDaysInput();
        } else if ( compName.equals ( "FROMTO_TO") ) {
            // true validates after the "from" date changed, false after the "to" date.
            configPanel.validateDateRange(false);
        } else if ( compName.equals( "FROMTO_FROM") ) {
            // Same range check as on focus loss of the "to" field, but flagged as a change of the
            // "from" date.
            configPanel.validateDateRange(true);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
       if (suppressDepth > 0) return;
        // The source is cast to DateComboBox, so this listener must only be attached to date
        // combos.
        String compName = ((DateComboBox)e.getSource()).getName();
        // Events without an item are ignored before any validation.
        if ( e.getItem() == null) return;

        // Date selection in either combo triggers the same range validation as focus loss, with
        // the flag telling which end changed.
        if ( compName.equals ( "FROMTO_TO" ) ) {
            configPanel.validateDateRange(false) ;
        } else if ( compName.equals ( "FROMTO_FROM" ) ) {
            configPanel.validateDateRange(true) ;
        }
    }

    /**
     * Sets the checkbox first so the keep-one-selected check sees the new value; it also shows or
     * hides the data blocks panel.
     */
    public void setMassMemoryGroupingChecked( boolean check ) {
        configPanel.setMassMemoryGroupingSelected( check );
        updateMassMemoryGroupingState( check );
    }

    /**
     * Selects or clears the VDO grouping together with its overview, then applies the
     * keep-one-selected rule and the VDO blocks panel visibility.
     */
    public void setVdoDownloadGrouping( boolean check ) {
        configPanel.setVdoGroupingAndOverviewSelected( check );
        updateVdoGroupingState( check );
    }

    /**
     * From here on the VDO setters only change a single panel selection, with no dependent
     * updates.
     */
    public void setVdoOverviewChecked( boolean check ) {
        configPanel.setVdoOverviewSelected(check);
    }

    public void setVdo168HoursChecked( boolean check ) {
        configPanel.setVdo168HoursSelected(check);
    }

    public void setVdoProfilesChecked( boolean check ) {
        configPanel.setVdoProfilesSelected(check);
    }

    public void setVdoStatusChecked( boolean check ) {
        configPanel.setVdoStatusSelected(check);
    }

    public void setVdoImSignalChecked( boolean check ) {
        configPanel.setVdoImSignalSelected(check);
    }

    public void setVdoTraceChecked( boolean check ) {
        configPanel.setVdoTraceSelected(check);
    }

}
