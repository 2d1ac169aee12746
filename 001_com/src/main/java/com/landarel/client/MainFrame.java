/*
 * Builds the main window and wires it to the rest of the client. The top holds a toolbar
 * container. The centre is a horizontal split: on the left the insert-tag panel sits above the
 * document tree, and on the right is the tabbed editor area. A status bar sits at the bottom, and
 * a zero-size pane on the east side holds shared renderer panes. When the tab type changes, the
 * current tab's action manager is chained to the default one, and the menu and toolbars are
 * rebuilt from TabTypeRegistry on the event thread. Online status changes update the title. The
 * frame registers with FrameManager when built and unregisters in unitialize.
 */
package com.landarel.client;

import com.landarel.client.components.VToolBarContainer;
import com.landarel.client.event.TabTypeChangeListener;
import com.landarel.client.event.TabTypeChangedEvent;
import com.landarel.client.images.Images;
import com.landarel.client.menu.BaseMenuBuilder;
import com.landarel.client.menu.DefaultToolBarBuilder;
import com.landarel.client.menu.ServerMenuBuildHelper;
import com.landarel.client.options.OptionsTracker;
import com.landarel.client.serverside.services.LoginService;
import com.landarel.client.util.ApplicationUtils;
import com.landarel.client.util.Config;
import com.landarel.client.util.Inter;
import com.landarel.client.util.PreferenceConstants;
import com.landarel.client.util.net.OnlineStatusEvent;
import com.landarel.client.util.net.OnlineStatusListener;
import com.landarel.client.util.net.OnlineStatusManager;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.client.util.view.PopupWindowStack;
import com.landarel.editor.BlockWidgetView;
import com.landarel.editor.IPBlockView;
import com.landarel.util.CommonUtilities;
import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang.SystemUtils;

/**
 * Main frame of the platform includes following components: navigation tree,
 * typical editor, toolbar, status bar and menu.
 *
 */
 
public class MainFrame extends JFrame implements ActionDataProvider,
		PreferenceConstants, OnlineStatusListener {

	private class TabTypeChangeHandler implements TabTypeChangeListener {
		/**
		 * getActionManager(null) returns the default manager, which becomes the parent of the
		 * current tab's manager. The rebuild itself is deferred with invokeLater and keyed by the
		 * event's new class.
		 */
		public void tabTypeChanged(final TabTypeChangedEvent e) {
			TabComponent tabComponent = tabbedContainer.getCurrentTab();
			ActionManager am;
			if (tabComponent != null) {
				am = getActionManager(tabComponent.getClass());
				am.setParent(getActionManager(null));
			}
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					setMenuAndToolBars(e.getNewClass());
				}
			});

		}
	}
	
	private static final Dimension NULL_SIZE = new Dimension(0,0);
	
	private static final int DEFAULT_WIDTH = 1000;
	private static final int DEFAULT_HEIGHT = 650;
	private static final int DEFAULT_DIVIDER_LOCATION = 150;
	/**
	 * One preference node per package stores window geometry and the "hDivider" and "vDivider"
	 * divider positions.
	 */
	private static Preferences prefs = Preferences.userNodeForPackage(MainFrame.class);

	private DocumentTreePanel docTreePanel;
	private JSplitPane hScrollPane;
	private InsertTagPanel insertTagPanel;
	private StatusBar statusBar;
	TabbedContainer tabbedContainer;
	private VToolBarContainer toolBarContainer;
	private JSplitPane vScrollPane;
	
	/**
	 * Constructor.
	 */
	public MainFrame() {
		setTitle(Inter.get("appTitle")); 
		setIconImage(Images.getWindowIcon());

		// Closing is left to the windowClosing listener, which asks the tabbed container to close
		// all tabs with the system uninitializer.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// Must run before prepare, which adds toolBarContainer to the content pane.
		toolBarContainer = createToolBarContainer();

		ServerMenuBuildHelper.initialize(this);
		prepare();
		prepareListeners();
		FrameManager.getInstance().registerFrame(this);
		// Runs after prepare because the split panes it positions are created in createMiddlePane.
		restoreSettings();
	}

	protected JPanel createHiddenPane() {
		JPanel p = new JPanel();
		// The zero preferred size places the two shared renderer panes inside the frame's
		// component tree without taking layout space.
		p.setPreferredSize(NULL_SIZE);
		p.add(IPBlockView.getRendererPane());
		p.add(BlockWidgetView.getRendererPane());
		return p;
	}
	
	private JComponent createMiddlePane() {
		// Relies on prepare having created tabbedContainer first, since both the tag panel and the
		// right side of the split use it.
		insertTagPanel = new InsertTagPanel(tabbedContainer);
		docTreePanel = new DocumentTreePanel();
		hScrollPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		hScrollPane.setOneTouchExpandable(true);
		hScrollPane.setTopComponent(insertTagPanel);
		hScrollPane.setBottomComponent(docTreePanel);
		// The zero minimum size lets the outer split collapse the left column completely.
		hScrollPane.setMinimumSize(NULL_SIZE);

		vScrollPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		vScrollPane.setOneTouchExpandable(true);
		vScrollPane.setLeftComponent(hScrollPane);
		vScrollPane.setRightComponent(tabbedContainer.getTabbedPane());

		return vScrollPane;
	}
	
	protected VToolBarContainer createToolBarContainer() {
		VToolBarContainer tmpToolbarContainer = new VToolBarContainer();
		Dimension minimunSize = new Dimension(100, 25);
		tmpToolbarContainer.setMinimumSize(minimunSize);
		return tmpToolbarContainer;
	}
	
	private ActionManager getActionManager(Class clazz) {
		TabTypeRegistry registry = TabTypeRegistry.getInstance(this);
		return registry.getActionManager(clazz);
	}
	
	public DocumentTreePanel getDocumentTreePanel() {
		return docTreePanel;
	}
	
	public JFrame getFrame() {
		return this;
	}

	public InsertTagPanel getInsertTagPanel() {
		return insertTagPanel;
	}

	public StatusBar getStatusBar() {
		return statusBar;
	}

	public TabbedContainer getTabbedContainer() {
		return tabbedContainer;
	}

	public VToolBarContainer getToolBarContainer() {
		return toolBarContainer;
	}
	
	/**
	 * Constructs all toolbars and menu.
	 */
	protected void prepare() {
		tabbedContainer = new TabbedContainer();
		statusBar = new StatusBar();

		getContentPane().add(createMiddlePane(), BorderLayout.CENTER);
		getContentPane().add(toolBarContainer, BorderLayout.NORTH);
		getContentPane().add(statusBar, BorderLayout.SOUTH);
		JPanel p = createHiddenPane();
		getContentPane().add(p,BorderLayout.EAST);
		// The registry must be initialized before setMenuAndToolBars(null) looks up the default
		// builders.
		TabTypeRegistry.getInstance(this).initialize();
		
		setMenuAndToolBars(null);
		setAltManager();		
	}
	
	protected void prepareListeners() {
		tabbedContainer.addTabTypeChangeListener(new TabTypeChangeHandler());
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				tabbedContainer.closeAllTabs(ApplicationUtils.getSystemUninitializer());
			}
		});
		
		OptionsTracker.getInstance().addListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				docTreePanel.refreshTree();
				repaint();
			}
		});
		PopupWindowStack.getInstance().bind(getContentPane());
		
		OnlineStatusManager.getInstance().addListener(this);
	}

	protected void restoreSettings() {
		GuiUtils.restoreWindow(prefs, this, DEFAULT_WIDTH, DEFAULT_HEIGHT);
		hScrollPane.setDividerLocation(prefs.getInt("hDivider", DEFAULT_DIVIDER_LOCATION));
		vScrollPane.setDividerLocation(prefs.getInt("vDivider", DEFAULT_DIVIDER_LOCATION));
	}

	private void setAltManager() {
		// The Alt key processor is installed only when "showMenuOnAlt" is set and the look and
		// feel is not Windows running on Java 1.5.
		boolean isWinLFJdk15 = SystemUtils.IS_JAVA_1_5
				&& UIManager.getLookAndFeel() instanceof WindowsLookAndFeel;
		
		if (!isWinLFJdk15 && Config.getBooleanProperty("showMenuOnAlt")) {
			 KeyboardFocusManager.getCurrentKeyboardFocusManager()
			 .addKeyEventPostProcessor(new AltProcessor(this));
		}
	}
	
	/**
	 * A null class selects the default builders. Old components are unbound from PopupWindowStack
	 * before removal and new ones are bound after they are added, so the stack tracks only what is
	 * shown. revalidate and repaint are needed because the bars are swapped after the window may
	 * already be visible.
	 */
	private void setMenuAndToolBars(Class currentEditorTab) {
		// Removing old menu and toolbar buttons.
		PopupWindowStack.getInstance().unbind(toolBarContainer); 
		toolBarContainer.removeAll();

		// creating new toolbar and adding itens.
		DefaultToolBarBuilder toolBuilder = TabTypeRegistry.getInstance(this)
				.getToolBarBuilder(currentEditorTab);
		JToolBar[] toolBars = toolBuilder.buildToolBars();
		toolBarContainer.addToolBars(toolBars, currentEditorTab);
		PopupWindowStack.getInstance().bind(toolBarContainer);

		// Creating new Menu and adding itens
		JMenuBar oldMenu = getJMenuBar();
		if (oldMenu != null) {
			PopupWindowStack.getInstance().unbind(oldMenu);
		}
		BaseMenuBuilder menuBuilder = TabTypeRegistry
				.getInstance(this).getMenuBuilder(currentEditorTab);
		JMenuBar menu = menuBuilder.buildMainMenu();
		
		setJMenuBar(menu);
		PopupWindowStack.getInstance().bind(menu);

		getRootPane().revalidate();
		getRootPane().repaint();
	}

	protected void storeSettings() {
		// Reads divider positions from live components, so unitialize calls this before dispose.
		GuiUtils.storeWindow(prefs, this);
		prefs.putInt("hDivider", hScrollPane.getDividerLocation());
		prefs.putInt("vDivider", vScrollPane.getDividerLocation());
	}
	 
	public void unitialize() {
		toolBarContainer.removeAll();

		storeSettings();
		// If this frame was active, FrameManager moves the active role to the first remaining
		// frame, or to null.
		FrameManager.getInstance().unregisterFrame(this);

		dispose();
	}

	public void statusChanged(final OnlineStatusEvent event) {
		// Updates the title on the event thread. While online, the title becomes "<appTitle> :
		// <user title>". When offline, or when the user lookup throws, it falls back to the plain
		// title.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					if (event.isOnline()) {
						setTitle(Inter.get("appTitle")
								+ " : " +
										CommonUtilities.getUserTitle(LoginService
												.whoAmI()));
					} else {
						setTitle(Inter.get("appTitle")); 
					}
				} catch (Exception ex) {
					setTitle(Inter.get("appTitle")); 
				}
			}
		});
	}
}
