package com.landarel.client;

import com.landarel.client.components.VClosableTabbedPane;
import com.landarel.client.editor.EditorTab;
import com.landarel.client.event.TabSavedEvent;
import com.landarel.client.event.TabSavedListener;
import com.landarel.client.event.TabSelectionEvent;
import com.landarel.client.event.TabSelectionListener;
import com.landarel.client.event.TabTypeChangeListener;
import com.landarel.client.event.TabTypeChangedEvent;
import com.landarel.client.event.TabbedContainerEvent;
import com.landarel.client.event.TabbedContainerListener;
import com.landarel.client.menu.ContextMenuRegistry;
import com.landarel.client.menu.DefaultTabContextMenuBuilder;
import com.landarel.client.util.Inter;
import com.landarel.client.util.persist.AbstractTabSaver;
import com.landarel.client.util.persist.PersistentUtils;
import com.landarel.client.util.persist.TransientEditorState;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.client.util.view.PopupWindowStack;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.MissingResourceException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * contains fully working closable tabbed pane with tabs of TabComponent class.
 * triggers open/close tabs and route events to interested classes.
 * contains context menu for tab configuration
 */
public class TabbedContainer {

    private ChangeListener closingAdapter;

    //true while closing  tabs
    private boolean closing;


    public class CancelTabHandler implements Runnable {

        private final EditorTab.State defaultTabStableState = TransientEditorState.EDITING;

        private EditorTab editor;

        private EditorTab.State oldState;

        public CancelTabHandler(EditorTab editor, EditorTab.State oldState) {
            this.editor = editor;
            this.oldState = oldState instanceof TransientEditorState ? defaultTabStableState : oldState;
        }

        public void run() {
            if(editor.getState() == TransientEditorState.LOADING) {
                closeTab(editor);
            } else {
                editor.setState(oldState);
                fireTabSelected();
            }
        }
    }


    private class ContainerTabListener implements PropertyChangeListener {

        private String getTabStatusText(EditorTab.State state) {
            try {
                return Inter.get("waitingPanel.tab." + state.toString());
            } catch (MissingResourceException e) {
                return Inter.get("unknown");
            }
        }

        public void propertyChange(PropertyChangeEvent e) {
            //check for tab availability
            int index = tabList.indexOf(e.getSource());
            if (e.getPropertyName() == "edit" || index < 0) {
                return;
            }
            TabComponent tab = (TabComponent) e.getSource();
            if ((e.getPropertyName() == "type" || e.getPropertyName() == "state")) {
                tabbedPane.setTitleAt(index, tab.getTitle());
                tabbedPane.setToolTipTextAt(index,tab.getDescription());
                tabbedPane.setIconAt(index, tab.getIcon());
                tab.getComponent().revalidate();
                tab.getComponent().repaint();
            }
            if (e.getPropertyName() == "state" && tab instanceof EditorTab) {
                final EditorTab editor = (EditorTab) tab;
                EditorTab.State state = (EditorTab.State) e.getNewValue();
                if (e.getNewValue() instanceof TransientEditorState) {
                    Runnable cancelHandler = new CancelTabHandler(editor, (EditorTab.State) e.getOldValue());
                    editor.showWaitingPanel(getTabStatusText(state), cancelHandler);
                } else {
                    editor.hideWaitingPanel();
                    //notify selection listeners once the waiting panel is hidden
                    if (tabbedPane.getSelectedComponent() == (editor).getComponent()) {
                        fireTabSelected();
                    }
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            getTabbedPane().getRootPane().revalidate();
                            getTabbedPane().getRootPane().repaint();
                        }
                    });


                }
            }
        }
    }

    private class RemoveAfterSavePerformer implements TabSavedListener {

        private boolean recursivelly;

        private List toNotClose;

        private AbstractTabSaver saver;

        // the closing adapter in force when the save was started
        private ChangeListener adapter = closingAdapter;

        public RemoveAfterSavePerformer(AbstractTabSaver saver, boolean recursivelly, List toNotClose) {
            this.recursivelly = recursivelly;
            this.toNotClose = toNotClose;
            this.saver = saver;
        }

        public void documentSaved(final TabSavedEvent e) {
            saver.removeListener(this);
            if (e.isSuccess()) {
               SwingUtilities.invokeLater(new Runnable() {

                   public void run() {
                       removeTab(e.getTab());
                       closingAdapter = adapter;
                       if (recursivelly) {
                           closeTab(getNextTabToClose(toNotClose), recursivelly, toNotClose);
                       }
                       else if(getTabCount() == 0 && closingAdapter != null) {
                           closingAdapter.stateChanged(new ChangeEvent(TabbedContainer.this));
                       }
                       closingAdapter = null;
                   }
               });

            } else {
                closingAdapter = null;
            }

        }

        public void startSaving(TabSavedEvent e) {
        }
    }

    private static class TabbedPane extends VClosableTabbedPane {

        final TabbedContainer container;

        private TabbedPane(TabbedContainer container) {
            this.container = container;
        }

        public void fireCloseTabEvent(MouseEvent e, int index) {
            container.closeTab(container.getTab(index));
        }

        public String getTitleAt(int index) {
            TabComponent tab = container.getTab(index);
            if(tab == null) {
                return "";
            }
            String result = tab.getTitle();
            if(tab.isContentChanged()) {
                result += " *";
            }
            return result;
        }

    }


    /**
     * Listener interested in current tab change
     * fires "change tab type events" for components interested in toolbar change
     * (ex. combined type tabs)
     */
    private class TabChangeListener implements ChangeListener {

        /**
         * returns tab with given component contained in container
         *
         * @param c - specified component
         * @return found tab or null
         */
        synchronized private TabComponent findTabByComponent(Component c) {
            for (int i = 0; i < tabList.size(); i++) {
                TabComponent tab = (TabComponent) tabList.get(i);
                if (tab.getComponent() == c) {
                    return tab;
                }
            }
            return null;

        }

        /**
         *
         * @param o1      Object
         * @param o2      Object
         * @return boolean true if o1 and o2 are not equals (one of them null or instances of different class)
         */
        private boolean notEqualClasses(Object o1, Object o2) {
            if (o1 == null && o2 == null) {
                return false;
            }
            if (o1 != null && o2 != null) {
                if (o1.getClass() != o2.getClass()) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }

        public void stateChanged(ChangeEvent e) {
            TabComponent newComponent = findTabByComponent(tabbedPane.
                getSelectedComponent());
            if (notEqualClasses(selectedComponent, newComponent)) {
                fireTabTypeChanged(selectedComponent != null ? selectedComponent.getClass() : null,
                    newComponent != null ? newComponent.getClass() : null);
            }
            selectedComponent = newComponent;
            fireTabSelected();
        }
    }

    private static class TabMouseListener extends MouseAdapter {

        final TabbedContainer container;

        private TabMouseListener(TabbedContainer container) {
            this.container = container;
        }

        /**
         * builds the context menu for the selected tab
         * @return menu or null if no tab is selected
         */
        private JPopupMenu getPopupMenu() {
            if(container.tabbedPane.getSelectedComponent() == null) {
                return null;
            }
            ActionManager am = TabTypeRegistry.getInstance(GuiUtils.getActionDataProvider(container.tabbedPane)).getActionManager(null);
            return  ContextMenuRegistry.getInstance().getBuilder(container)
                    .build((Component) container.tabList.get(container.tabbedPane.getSelectedIndex()),
                            container,
                            am);
        }

        public void mousePressed(MouseEvent e) {
            showPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            showPopup(e);
        }

        private void showPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                JPopupMenu menu = getPopupMenu();
                if (menu != null) {
                    menu.show(container.tabbedPane, e.getX(), e.getY());
                }
            }
        }

    }


    protected EventListenerList listenerList = new EventListenerList();

    //selected Component
    private TabComponent selectedComponent;

    //tabbed pane component controlled by this class
    private JTabbedPane tabbedPane;

    //contains list of supported for this container tabs
    private List tabList;

    private PropertyChangeListener tabListener;

    /**
     *  creates TabbedContainer with it's components and listenters:
     *  <ul><li>TabbedPane             - main tabbed pane
     *  <li>ContainerTabListener   - controls tabs changes ( ex. type and status)
     *  </ul>
     *  then calls prepare() and prepareListeners()
     */
    public TabbedContainer() {
        tabbedPane = new TabbedPane(this);
        tabList = new ArrayList();
        tabListener = new ContainerTabListener();
        prepare();
        prepareListeners();

    }

    /**
     * adds tab to container's list
     * @param tab TabComponent - specified tab
     */
    public void addTab(TabComponent tab) {
        tab.addPropertyChangeListener(tabListener);
        tabList.add(tab);
        tabbedPane.addTab(tab.getTitle(), tab.getIcon(), tab.getComponent(), tab.getDescription());
        fireTabAdded(tab);
        tabbedPane.setSelectedComponent(tab.getComponent());
        PopupWindowStack.getInstance().bind(tab.getComponent());

    }

    /**
     * adds specified listener of TabbedContainerEvent
     * @param l TabbedContainerListener - specified listener to add
     */
    public void addTabbedContainerListener(TabbedContainerListener l) {
        listenerList.add(TabbedContainerListener.class, l);
    }

    /**
     * adds specified listener of TabSelectionEvent
     * @param l TabSelectionListener - specified listener to add
     */
    public void addTabSelectionListener(TabSelectionListener l) {
        listenerList.add(TabSelectionListener.class, l);
    }

    /**
     * adds specified listener of TabTypeChangedEvent
     * @param l TabTypeChangeListener - specified listener to add
     */
    public void addTabTypeChangeListener(TabTypeChangeListener l) {
        listenerList.add(TabTypeChangeListener.class, l);
    }

    public void closeAllTabs() {
        closeAllTabs(null);
    }

    /**
     * removes all tabs and fires TabbedContainerEvent.tabRemoved
     * notify specified closing adapter when all tabs are removed
     */
    public void closeAllTabs(ChangeListener closingAdapter) {
        this.closingAdapter = closingAdapter;
        closeTab(getCurrentTab(), true, new ArrayList());
        this.closingAdapter = null;
    }

    /**
     * closes all open tabs except the currently selected one
     */
    public void closeAllTabsExceptCurrent() {
        List toNotClose = new ArrayList();
        toNotClose.add(getCurrentTab());
        closeTab((TabComponent)tabList.get(0), true, toNotClose);
    }


    /**
     * closes (removes) selected tab and fires TabbedContainerEvent.tabRemoved.
     * Asks confirmation if tab has been changed.
     */
    public void closeCurrentTab() {
        closeTab(getCurrentTab());
    }

    /**
     * closes(removes) the specified tab and fires TabbedContainerEvent.tabRemoved.
     * Asks confirmation if tab has been changed.
     * @param tab - specified tab to be removed
     */
    public void closeTab(TabComponent tab) {
       closeTab(tab, false, new ArrayList());
    }

    /**
     * closes(removes) the specified tab and fires TabbedContainerEvent.tabRemoved.
     * Asks confirmation if tab has been changed.
     * @param tab TabComponent - specified tab to be removed
     * @param recursivelly boolean - recursivelly remove all tabs?
     * @param toNotClose List - list of tabs which will not be closed
     */
    public void closeTab(TabComponent tab, boolean recursivelly, List toNotClose) {
        closing = true;
        if(tab != null && !toNotClose.contains(tab)) {
            boolean active = tabbedPane.getSelectedComponent() == tab.getComponent();
            if (tab.isContentChanged()) {
                switch (saveRequest(tab)) {
                case JOptionPane.CLOSED_OPTION:
                case JOptionPane.CANCEL_OPTION:
                    //cancelled
                    if (active) {
                        tab.activate();
                        showNextTab();
                    }
                    closing = false;
                    return;
                case JOptionPane.YES_OPTION:
                    //save first; the tab is removed once saving succeeds
                    HashMap params = new HashMap();
                    JFrame frame = (JFrame)SwingUtilities.getWindowAncestor(tabbedPane);
                    AbstractTabSaver saver = PersistentUtils.getTabSaver(frame, tab, params);
                    if(saver == null) {
                        toNotClose.add(tab);
                        break;
                    }
                    saver.addListener(new RemoveAfterSavePerformer(saver, recursivelly, toNotClose));
                    saver.save(tab, params);
                    if (active) {
                        tab.activate();
                        showNextTab();
                    }
                    closing = false;
                    return;
                default:
                    removeTab(tab);
                }
                if (active) {
                    showNextTab();
                }
            } else {
                removeTab(tab);
                if (active) {
                    showNextTab();
                }
            }
        }
        if(tab != null && recursivelly) {
            TabComponent nextTab = getNextTabToClose(toNotClose);
            if(nextTab != null) {
                closeTab(nextTab, recursivelly, toNotClose);
            }
        }
        if(getTabCount() == 0 && closingAdapter != null) {
            ChangeListener adapter = closingAdapter;
            closingAdapter = null;
            adapter.stateChanged(new ChangeEvent(this));
        }
        closing = false;
    }

    protected void fireTabAdded(TabComponent tab) {
        Object[] listeners = listenerList.getListeners(TabbedContainerListener.class);
        TabbedContainerEvent event = new TabbedContainerEvent(this, tab);
        for (int i = listeners.length - 1; i >= 0; i--) {
            ( (TabbedContainerListener) listeners[i]).tabAdded(event);

        }

    }

    protected void fireTabRemoved(TabComponent tab) {
        Object[] listeners = listenerList.getListeners(TabbedContainerListener.class);
        TabbedContainerEvent event = new TabbedContainerEvent(this, tab);
        for (int i = listeners.length - 1; i >= 0; i--) {
            ( (TabbedContainerListener) listeners[i]).tabRemoved(event);

        }

    }

    /**
     *  fires events related to change of selected tab
     *  This event appears when tab is selected in tabbed pane or after opening a new tab.
     *
     */
    protected void fireTabSelected() {
        Object[] listeners = listenerList.getListeners(TabSelectionListener.class);
        TabSelectionEvent e = new TabSelectionEvent(this, closing);
        for (int i = listeners.length - 1; i >= 0; i--) {
            ( (TabSelectionListener) listeners[i]).tabSelected(e);
        }
    }

    protected void fireTabTypeChanged(Class oldClass, Class newClass) {
        Object[] listeners = listenerList.getListeners(TabTypeChangeListener.class);
        TabTypeChangedEvent event = new TabTypeChangedEvent(this, oldClass, newClass);
        for (int i = listeners.length - 1; i >= 0; i--) {
            ( (TabTypeChangeListener) listeners[i]).tabTypeChanged(event);
        }

    }

    /**
     * returns current tab
     * @return TabComponent
     */
    public TabComponent getCurrentTab() {
        int index = tabbedPane.getSelectedIndex();
        return index >= 0 ? getTab(index) : null;
    }

    /**
     * returns next tab to close
     * @param toNotClose List - list of tabs which will not be closed
     * @return TabComponent
     */
    private TabComponent getNextTabToClose(List toNotClose) {
        for(int i = 0; i < tabList.size(); i++) {
            if(!toNotClose.contains(tabList.get(i))) {
                return (TabComponent)tabList.get(i);
            }
        }
        return null;
    }


    /**
     * returns TabComponent with specified index
     * @param index - specified tab component index
     * @return TabComponent
     */
    public TabComponent getTab(int index) {
        return (TabComponent) tabList.get(index);
    }

    /**
     * returns main selected tabbed pane
     * @return JTabbedPane
     */
    public JTabbedPane getTabbedPane() {
        return tabbedPane;
    }

    public int getTabCount() {
        return tabbedPane.getTabCount();
    }

    /**
     * user initialisation
     */
    protected void prepare() {
    }

    /**
     * inits listeners.
     * Override this method to choose another listeners than returned by default.
     */
    protected void prepareListeners() {
        tabbedPane.addMouseListener(new TabMouseListener(this));
        tabbedPane.getModel().addChangeListener(new TabChangeListener());
    }

    /**
     * removes tab from container's list
     * @param tab TabComponent - specified tab to remove
     */
    public void removeTab(TabComponent tab) {
        boolean firstTabClosed = tabList.size() > 1 && tabList.indexOf(tab) == 0;
        PopupWindowStack.getInstance().unbind(tab.getComponent());
        tab.removePropertyChangeListener(tabListener);
        fireTabRemoved(tab);
        tabbedPane.remove(tab.getComponent());
        tabList.remove(tab);
        if(firstTabClosed) {
            fireTabSelected();
        }
    }

    /**
     * removes speciefied listener of TabbedContainerEvent
     * @param l TabbedContainerListener - specified listener to remove
     */
    public void removeTabbedContainerListener(TabbedContainerListener l) {
        listenerList.remove(TabbedContainerListener.class, l);
    }

    /**
     * removes speciefied listener of TabSelectionEvent
     * @param l TabSelectionListener - specified listener to remove
     */
    public void removeTabSelectionListener(TabSelectionListener l) {
        listenerList.remove(TabSelectionListener.class, l);
    }

    /**
     * removes speciefied listener of TabTypeChangedEvent
     * @param l TabTypeChangeListener - specified listener to remove
     */
    public void removeTabTypeChangeListener(TabTypeChangeListener l) {
        listenerList.remove(TabTypeChangeListener.class, l);
    }

    /**
     * asks confirmation to save data of saved tab
     * @return int response
     */
    private int saveRequest(TabComponent tab) {
        String msg = MessageFormat.format(Inter.get("confirm.documentWasEdited"),
            new String[] {tab.getTitle()});
        return JOptionPane.showConfirmDialog(tabbedPane.getParent(), msg,
                                             Inter.get("dialog.title.confirm"),
                                             JOptionPane.YES_NO_CANCEL_OPTION);
    }

    /**
     * activates tab with index selected tab + 1; if last activate first
     */
    public void showNextTab() {
        int tabCount = tabbedPane.getTabCount();
        if (tabCount == 0) {
            return;
        }
        int showTab = tabbedPane.getSelectedIndex() + 1;
        if (showTab >= tabCount) {
            showTab = 0;
        }

        tabbedPane.setSelectedIndex(showTab);
    }

    /**
     * activates tab with index selected tab - 1; if first activate last
     */
    public void showPreviousTab() {
        int tabCount = tabbedPane.getTabCount();
        if (tabCount == 0) {
            return;
        }
        int showTab = tabbedPane.getSelectedIndex() - 1;
        if (showTab < 0) {
            showTab = tabCount - 1;
        }

        tabbedPane.setSelectedIndex(showTab);

    }


    /**
     * registers the default tab context menu builder for this container class
     */
    static {
        ContextMenuRegistry.getInstance().register(
            TabbedContainer.class,
            new DefaultTabContextMenuBuilder()
        );
    }
}
