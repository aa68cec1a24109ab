/*
 * Routes Swing tree and button events to the Breach object it was built with. Tree selection
 * changes pass the new lead path on unless a suppress counter is above zero. Collapsing a path of
 * count one, the root node, is vetoed, and a path four nodes deep is handed to the breach before
 * it expands. Action commands map by exact string to breach operations, and any other command goes
 * to contentButtonPressed.
 */
package de.garnetec.keytool.modules.breach;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

public class BreachCtrl
implements TreeSelectionListener, TreeWillExpandListener, ActionListener
{
	/**
	 * Nesting counter: each suppress() must be paired with one resume(). After two suppress calls,
	 * selection events stay ignored until both resumes have run.
	 */
	int suppressDepth = 0;

	Breach breach;
	
	public BreachCtrl(Breach breach)
	{
		this.breach = breach;
	}
	
	public void suppress()
	{
		suppressDepth++;
	}
	
	public void resume()
	{
		suppressDepth--;
	}

	public void valueChanged(TreeSelectionEvent e)
	{
		if (suppressDepth > 0)
			return;

		// Swing returns null here when the selection is cleared, and that null is passed on
		// unchanged.
		TreePath treePath = e.getNewLeadSelectionPath();

		breach.treeItemSelected(treePath);
	}

	public void treeWillCollapse(TreeExpansionEvent event)
	throws ExpandVetoException
	{
		TreePath path = event.getPath();
		// A path count of 1 is the root node alone, so vetoing it keeps the root expanded.
		if (path != null && path.getPathCount() == 1)
		{
			throw new ExpandVetoException(event);
		}
	}

	public void treeWillExpand(TreeExpansionEvent event)
	throws ExpandVetoException
	{
		TreePath path = event.getPath();
		if (path != null)
		{
			if (path.getPathCount() < 1)
			{
				throw new ExpandVetoException(event);
			}
			
			// A count of 4 means the root plus three levels. Only nodes at that depth are reported
			// to the breach before they expand.
			if (path.getPathCount() == 4)
			{
				this.breach.treeWillExpand(path);
			}
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();

		// Commands are compared with equals, so case and spelling must match exactly.
		if (cmd.equals("PRINT"))
		{
			breach.printReport();
		}
		else if (cmd.equals("ARCHIVE"))
		{
			breach.archiveFiles();
		}
		else if (cmd.equals("COPY"))
		{
			breach.copyFiles();
		}
		else if (cmd.equals("DELETE"))
		{
			breach.deleteFiles(false);
		}
		else if (cmd.equals("MOVE"))
		{
			breach.moveFiles(false);
		}
		else if (cmd.equals("SIGNATURE_CHECKING"))
		{
			breach.checkSignature();
		}
		else if (cmd.equals("OPEN_ADVERTISMENT"))
		{
			breach.startTISWebAdvertisment();
		}
		else if (cmd.equals("INSPECTION_REPORT_WIZARD"))
		{
			breach.startInspectionReportWizarrd();
		}
		else if (cmd.equals("OPEN_TOL_DIALOG"))
		{
			breach.openTolDialog();
		}
		else if (cmd.equals("PRINT_ACTIONS"))
		{
			breach.printActionList();
		}
		else
		{
			// Any command not listed, such as a content button's own command string, reaches
			// contentButtonPressed unchanged.
			breach.contentButtonPressed(cmd);
		}
	}
}
