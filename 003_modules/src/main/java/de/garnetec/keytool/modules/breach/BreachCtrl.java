package de.garnetec.keytool.modules.breach;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

/**
 * Controller for Breach module.
 */
public class BreachCtrl implements TreeSelectionListener,
		TreeWillExpandListener, ActionListener {

	/**
	 * Nesting counter: each suspend() needs one matching resume(). Selection events are dropped,
	 * not queued, while it is above zero.
	 */
	int suspendCount = 0;
	Breach breach;

	/**
	 * Constructor
	 * @param breach a breach instance
	 */
	public BreachCtrl(Breach breach) {
		this.breach = breach;
	}

	/**
	 * Delays tree selection handling.
	 */
	public void suspend() {
		++suspendCount;
	}

	/**
	 * After calling resume valueChanged has to be called (if it has been called before
	 * between suspend and resume).
	 */
	public void resume() {
		--suspendCount;
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {

		// Events that arrive while suspended are discarded. The caller must call valueChanged
		// again after the last resume().
		if (suspendCount > 0) {
			return;
		}

		// The new lead path is null when the selection is cleared, and it is passed on unchanged.
		TreePath treePath = e.getNewLeadSelectionPath();
		breach.treeItemSelected(treePath);

	}

	/**
	 * Collapsing the root node is not allowed.
	 * @see javax.swing.event.TreeWillExpandListener#treeWillCollapse(javax.swing.event.TreeExpansionEvent)
	 */
	@Override
	public void treeWillCollapse(TreeExpansionEvent event)
			throws ExpandVetoException {

		TreePath path = event.getPath();

		// A path count of 1 is the root itself. Vetoing this keeps the tree from collapsing down
		// to its root.
		if (path != null && path.getPathCount() == 1) {
			throw new ExpandVetoException(event);
		}
	}

	/**
	 * Notifies the breach module when a node on the fourth level is about to expand.
	 * @see javax.swing.event.TreeWillExpandListener#treeWillExpand(javax.swing.event.TreeExpansionEvent)
	 */
	@Override
	public void treeWillExpand(TreeExpansionEvent event)
			throws ExpandVetoException {
		TreePath path = event.getPath();
		if(path != null) {
			if(path.getPathCount() < 1) {
				throw new ExpandVetoException(event);
			} else if(path.getPathCount() == 4) {
				breach.treeWillExpand(path);
			}
		}
	}

	/**
	 * Handling of button actions.
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent) 
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		String cmd = e.getActionCommand();

		// Every button must carry an action command, because a null command would throw here.
		if (cmd.equals("PRINT")) {

			breach.printBreachReport();

		} else if (cmd.equals("ARCHIVE")) {

			breach.archiveFiles();

		} else if (cmd.equals("COPY")) {

			breach.copyFiles();

		} else if (cmd.equals("DELETE")) {

			breach.deleteFiles(false);

		} else if (cmd.equals("MOVE")) {

			breach.moveFiles(false);

		} else if (cmd.equals("SIGNATURE_CHECKING")) {

			breach.checkSignature();

		} else if (cmd.equals("OPEN_TOL_DIALOG")) {

			breach.openTolDialog();

		} else if (cmd.equals("COPY_SETTINGS")) {

			breach.copyConfigFiles();

		} else if(cmd.equals("OPEN_ADVERTISMENT")){

			breach.startTISWebAdvertisment();

		} else {

			// Any command not matched above is passed on as a content button command.
			breach.contentButtonPressed(cmd);
		}
	}
}
