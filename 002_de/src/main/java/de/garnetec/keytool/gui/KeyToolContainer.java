package de.garnetec.keytool.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.util.IdentityHashMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.Scrollable;
import javax.swing.event.ChangeListener;

import de.garnetec.keytool.modules.ModulManagementIf;

/**
 * The main window that hosts the modules: their tabs on the left, the selected module's function
 * buttons and content on the right, and the status bar below.
 */
public class KeyToolContainer extends JFrame {

	MyOutlookTabbedPane outlookPane;
	private JPanel contentPanel = new ContentPanel();
	private JPanel functionPanel = new JPanel(new GridLayout(0, 4, 5, 0));
	private JButton optionButton = new JButton();
	JLabel messageLabel = new JLabel(" ");
	JLabel fileNameLabel = new JLabel(" ");
	JLabel cardReaderLabel = new JLabel(" ");
	JProgressBar progressBar = new JProgressBar();
	/** Each module's content component, taken once: a module may build a new one at each call. */
	private IdentityHashMap contents = new IdentityHashMap();

	public KeyToolContainer(ActionListener optionListener, ChangeListener tabListener, String title,
			String optionText) {
		super(title);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		outlookPane = new MyOutlookTabbedPane(null);
		outlookPane.addChangeListener(tabListener);
		optionButton.setText(optionText);
		optionButton.addActionListener(optionListener);

		JPanel rightPanel = new JPanel(new BorderLayout());
		rightPanel.add(functionPanel, BorderLayout.NORTH);
		rightPanel.add(new JScrollPane(contentPanel), BorderLayout.CENTER);
		JPanel statusPanel = new JPanel(new GridLayout(1, 4, 5, 0));
		statusPanel.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
		statusPanel.add(messageLabel);
		statusPanel.add(progressBar);
		statusPanel.add(fileNameLabel);
		statusPanel.add(cardReaderLabel);
		progressBar.setStringPainted(true);
		progressBar.setString("");

		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, outlookPane, rightPanel);
		splitPane.setDividerLocation(280);
		getContentPane().add(splitPane, BorderLayout.CENTER);
		getContentPane().add(statusPanel, BorderLayout.SOUTH);
		showModule(null);
		setSize(1200, 800);
	}

	/** Adds the module's tab with its navigation component. */
	void addModule(ModulManagementIf module, String name) {
		outlookPane.addTab(name, icon(module.getLargeIconUrl()), icon(module.getSmallIconUrl()),
				module.getNavigationComponent(), module.getToolTipText());
	}

	/** Shows the module's function buttons and content; null shows only the options button. */
	void showModule(ModulManagementIf module) {
		functionPanel.removeAll();
		contentPanel.removeAll();
		if (module != null) {
			JComponent[] buttons = module.getAdditionalFunctionButtons();
			for (int i = 0; buttons != null && i < buttons.length; i++) {
				if (buttons[i] != null)
					functionPanel.add(buttons[i]);
			}
			if (!contents.containsKey(module))
				contents.put(module, module.getContentComponent());
			Component content = (Component) contents.get(module);
			if (content != null)
				contentPanel.add(content, BorderLayout.CENTER);
		}
		functionPanel.add(optionButton);
		functionPanel.revalidate();
		contentPanel.revalidate();
		repaint();
	}

	private ImageIcon icon(String url) {
		ImageIcon icon = IconHandling.getInstance().getIcon(url);
		return icon != null ? icon : new ImageIcon();
	}

	/**
	 * Holds the module's content in the scroll pane: it takes the visible width and height, but never less
	 * than its preferred width and height, so the modules' panels keep their tables and graphs.
	 */
	private static class ContentPanel extends JPanel implements Scrollable {
		ContentPanel() {
			super(new BorderLayout());
		}

		public Dimension getPreferredScrollableViewportSize() {
			return getPreferredSize();
		}

		public int getScrollableUnitIncrement(Rectangle visible, int orientation, int direction) {
			return 16;
		}

		public int getScrollableBlockIncrement(Rectangle visible, int orientation, int direction) {
			return orientation == javax.swing.SwingConstants.VERTICAL ? visible.height : visible.width;
		}

		public boolean getScrollableTracksViewportWidth() {
			return getParent().getWidth() > getPreferredSize().width;
		}

		public boolean getScrollableTracksViewportHeight() {
			return getParent().getHeight() > getPreferredSize().height;
		}
	}
}
