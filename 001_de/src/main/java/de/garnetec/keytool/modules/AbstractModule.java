package de.garnetec.keytool.modules;

import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.swing.ButtonStyle;
import com.jidesoft.swing.JideButton;

import de.garnetec.keytool.gui.IconHandling;
import de.garnetec.keytool.gui.eventhandler.KeyToolEvent;
import de.garnetec.keytool.gui.eventhandler.KeyToolEventDispatcherInterface;
import de.garnetec.keytool.gui.interfaces.LicenseIf;
import de.garnetec.keytool.gui.interfaces.OptionPaneIf;
import de.garnetec.keytool.gui.translation.Translation;
import de.garnetec.keytool.managedownloadkey.DataChangedInformerIf;
import de.garnetec.keytool.managedownloadkey.StoreDataIf;
import de.garnetec.keytool.managedownloadkey.handleconfigfiles.model.DownloadDataIf;
import de.garnetec.keytool.managedownloadkey.loadmodules.model.Module;
import de.garnetec.keytool.modules.renderer.UserObject;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Properties;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Base of every module: translation, frame, event dispatcher, licence handler and store interface,
 * the module's tree (nodes carry a UserObject with an icon URL), its banner and its link buttons.
 */
public abstract class AbstractModule implements ModulManagementIf, DataChangedInformerIf {

	protected Translation translation;
	protected Module module;
	protected JFrame mainFrame;
	protected KeyToolEventDispatcherInterface keyToolEventDispatcher;
	protected LicenseIf licenseHandler;
	protected StoreDataIf storeDataIf;
	protected Locale actLocale;
	private BannerPanel bannerPanel;

	public AbstractModule(Translation translation, Module module, JFrame mainFrame,
			KeyToolEventDispatcherInterface keyToolEventDispatcher, LicenseIf licenseHandler) {
		this.translation = translation;
		this.module = module;
		this.mainFrame = mainFrame;
		this.keyToolEventDispatcher = keyToolEventDispatcher;
		this.licenseHandler = licenseHandler;
		this.actLocale = translation.getActLocale();
	}

	public void deselectModule() {
		setBanner("");
		setHeadlineIcon(null);
	}

	/** The translated module name; also the source of the module's events. */
	public String getModuleName() {
		return translation.getString(getModuleIdentifier());
	}

	public void setStoreInterface(StoreDataIf storeDataIf) {
		this.storeDataIf = storeDataIf;
	}

	public boolean hasOptionPanel() {
		return false;
	}

	public OptionPaneIf getOptionPanel() {
		return null;
	}

	public void newModulesAvailable(TreeSet modules, DownloadDataIf data) {
	}

	public void removedModulesAvailable(TreeSet modules, DownloadDataIf data) {
	}

	/** Whether the module takes the event; by default it takes none. */
	public boolean willHandleEvent(KeyToolEvent event) {
		return false;
	}

	public void setLocale(Locale locale) {
		actLocale = locale;
	}

	/** The key or archive of the path's last node (null if none). */
	public DownloadDataIf getDownloadData(TreePath treePath) {
		// the path still names its key when its nodes were just taken out of the tree (moved, deleted)
		if (treePath != null && getDownloadData((TreeNode) treePath.getLastPathComponent()) == null)
			for (int i = treePath.getPathCount() - 1; i > 0; i--)
				if (treePath.getPathComponent(i) instanceof DefaultMutableTreeNode
						&& getUserObject(treePath, i) instanceof DownloadDataIf)
					return (DownloadDataIf) getUserObject(treePath, i);
		return treePath == null ? null : getDownloadData((TreeNode) treePath.getLastPathComponent());
	}

	/** The key or archive of the node or of its nearest ancestor that holds one (null if none). */
	public DownloadDataIf getDownloadData(TreeNode node) {
		for (TreeNode n = node; n != null; n = n.getParent()) {
			if (n instanceof DefaultMutableTreeNode) {
				Object o = unwrap(((DefaultMutableTreeNode) n).getUserObject());
				if (o instanceof DownloadDataIf)
					return (DownloadDataIf) o;
			}
		}
		return null;
	}

	/** The object a node of the path at the level (0 = root) carries, unwrapped from its UserObject. */
	protected Object getUserObject(TreePath treePath, int level) {
		return unwrap(((DefaultMutableTreeNode) treePath.getPathComponent(level)).getUserObject());
	}

	private static Object unwrap(Object o) {
		return o instanceof UserObject ? ((UserObject) o).getUserObject() : o;
	}

	/** Icon URL of the kind of key: TIS-Compact II, inspection key, SD card, archive, workshop key, download key. */
	protected String getKeyIcon(DownloadDataIf downloadData) {
		IconHandling ih = IconHandling.getInstance();
		if (downloadData.isTISCompactKey_II())
			return ih.getTisCompact(2, false);
		if (downloadData.isInspectionkey())
			return ih.getInspectionkey(2, false);
		if (downloadData.isSDCard())
			return ih.getSDCard(2, false);
		if (downloadData.isArchiveFolder())
			return ih.getHardDisk(2, false);
		if (downloadData.isWorkshopkey() || downloadData.isWorkshopkeyAETR())
			return ih.getWorkshopkey(2, false);
		return ih.getDownloadkey(2, false);
	}

	protected DefaultMutableTreeNode createTreeNode(Object userObject, String iconUrl, boolean allowsChildren) {
		return new DefaultMutableTreeNode(new UserObject(userObject, iconUrl), allowsChildren);
	}

	/** Position that keeps the children sorted by their text, ignoring case. */
	protected int getInsertionIndex(TreeNode parentNode, TreeNode node) {
		String name = node.toString();
		int i = 0;
		while (i < parentNode.getChildCount()
				&& String.valueOf(parentNode.getChildAt(i)).compareToIgnoreCase(name) <= 0)
			i++;
		return i;
	}

	protected void removeChilds(DefaultMutableTreeNode parent, DefaultTreeModel treeModel) {
		while (parent.getChildCount() > 0)
			treeModel.removeNodeFromParent((DefaultMutableTreeNode) parent.getChildAt(0));
	}

	/**
	 * Removes the nodes of the given keys or archives (DownloadDataIf) below root. A selection that
	 * goes with them is not reported: the listeners would take the removed path for a new selection.
	 */
	protected void removeDriveFromTree(JTree tree, DefaultMutableTreeNode root, DefaultTreeModel treeModel,
			ArrayList drives) {
		TreeSelectionListener[] listeners = tree.getTreeSelectionListeners();
		for (TreeSelectionListener listener : listeners)
			tree.removeTreeSelectionListener(listener);
		for (int i = root.getChildCount() - 1; i >= 0; i--) {
			TreeNode child = root.getChildAt(i);
			if (drives.contains(getDownloadData(child)))
				treeModel.removeNodeFromParent((DefaultMutableTreeNode) child);
		}
		for (TreeSelectionListener listener : listeners)
			tree.addTreeSelectionListener(listener);
		if (tree.getSelectionPath() == null)
			initialSelection();
	}

	/** Expands the node and its children, so keys and their first level show. */
	protected void expandTree(JTree tree, DefaultMutableTreeNode node) {
		TreePath path = new TreePath(node.getPath());
		tree.expandPath(path);
		for (int i = 0; i < node.getChildCount(); i++)
			if (!node.getChildAt(i).isLeaf())
				tree.expandPath(path.pathByAddingChild(node.getChildAt(i)));
	}

	/** Collapses the node and everything below it. */
	protected void collapse(JTree tree, TreeNode node) {
		for (int i = 0; i < node.getChildCount(); i++)
			collapse(tree, node.getChildAt(i));
		if (node instanceof DefaultMutableTreeNode)
			tree.collapsePath(new TreePath(((DefaultMutableTreeNode) node).getPath()));
	}

	/** Collapses all but the root. */
	protected void collapseAll() {
		JTree tree = getTree();
		for (int row = tree.getRowCount() - 1; row > 0; row--)
			tree.collapseRow(row);
	}

	/** Shows each node with the icon of its UserObject (or its own icon). */
	protected void addCellRendererToTree(JTree tree) {
		tree.setCellRenderer(new DefaultTreeCellRenderer() {
			private static final long serialVersionUID = 1L;

			public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel, boolean expanded,
					boolean leaf, int row, boolean focus) {
				super.getTreeCellRendererComponent(t, value, sel, expanded, leaf, row, focus);
				Icon icon = null;
				if (value instanceof de.ixsavio.tools.gui.treenode.EpsilonMutableTreeNode)
					icon = ((de.ixsavio.tools.gui.treenode.EpsilonMutableTreeNode) value).getIcon();
				if (icon == null && value instanceof DefaultMutableTreeNode
						&& ((DefaultMutableTreeNode) value).getUserObject() instanceof UserObject)
					icon = IconHandling.getInstance().getIcon(
							((UserObject) ((DefaultMutableTreeNode) value).getUserObject()).getIconUrl());
				if (icon != null)
					setIcon(icon);
				return this;
			}
		});
	}

	/** Selects the first key when nothing is selected. */
	protected void initialSelection() {
		JTree tree = getTree();
		if (tree.getSelectionPath() == null && tree.getRowCount() > 1)
			tree.setSelectionRow(1);
	}

	/** The child of parent whose text is name, or null. */
	protected TreeNode getNodeByName(String name, TreeNode parent) {
		for (int i = 0; i < parent.getChildCount(); i++)
			if (String.valueOf(parent.getChildAt(i)).equals(name))
				return parent.getChildAt(i);
		return null;
	}

	/** The nearest node below parent, at most depth levels down, whose text is name, or null. */
	protected TreeNode findNode(TreeNode parent, int depth, String name) {
		if (parent == null)
			return null;
		LinkedList level = new LinkedList();
		level.add(parent);
		for (int d = 0; d < depth && !level.isEmpty(); d++) {
			LinkedList next = new LinkedList();
			for (int i = 0; i < level.size(); i++) {
				TreeNode n = (TreeNode) level.get(i);
				for (int c = 0; c < n.getChildCount(); c++) {
					if (String.valueOf(n.getChildAt(c)).equals(name))
						return n.getChildAt(c);
					next.add(n.getChildAt(c));
				}
			}
			level = next;
		}
		return null;
	}

	protected void selectPath(TreePath treePath) {
		if (treePath == null)
			return;
		getTree().expandPath(treePath);
		getTree().setSelectionPath(treePath);
		getTree().scrollPathToVisible(treePath);
	}

	/** Back to the start: everything collapsed, the node selected. */
	protected void home(TreeNode node) {
		collapseAll();
		if (node instanceof DefaultMutableTreeNode)
			getTree().setSelectionPath(new TreePath(((DefaultMutableTreeNode) node).getPath()));
	}

	protected JComponent getBannerPanel(String title) {
		bannerPanel = new BannerPanel(title, "");
		bannerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		return bannerPanel;
	}

	protected void setBanner(String subtitle) {
		if (bannerPanel != null)
			bannerPanel.setSubtitle(subtitle);
	}

	protected void setBanner(String titleKey, String subtitle) {
		if (bannerPanel != null)
			bannerPanel.setTitle(translation.getString(titleKey));
		setBanner(subtitle);
	}

	/** The banner's icon; null removes it. */
	protected void setHeadlineIcon(String iconUrl) {
		if (bannerPanel != null)
			bannerPanel.setTitleIcon(iconUrl == null ? null : IconHandling.getInstance().getIcon(iconUrl));
	}

	protected Properties copyProperties(Properties properties) {
		Properties copy = new Properties();
		copy.putAll(properties);
		return copy;
	}

	/** A time in seconds as medium date (with short time if asked) in the module's locale. */
	protected String getDateString(long seconds, boolean withTime) {
		DateFormat df = withTime ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, actLocale)
				: DateFormat.getDateInstance(DateFormat.MEDIUM, actLocale);
		return df.format(new Date(seconds * 1000L));
	}

	protected JButton createHyperlinkButton(String text, String iconUrl, ActionListener listener, String command) {
		JideButton button = new JideButton(text, IconHandling.getInstance().getIcon(iconUrl));
		button.setButtonStyle(ButtonStyle.HYPERLINK_STYLE);
		button.setOpaque(false);
		button.setHorizontalAlignment(SwingConstants.LEADING);
		button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		button.addActionListener(listener);
		button.setActionCommand(command);
		return button;
	}
}
