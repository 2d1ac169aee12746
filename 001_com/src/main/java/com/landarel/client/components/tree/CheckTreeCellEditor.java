/*
 * Edits check-box nodes in a JTree by reusing a CheckTreeCellRenderer's component as the editor.
 * getTreeCellEditorComponent stores the node being edited and returns the renderer component. A
 * click on that component's check box stops editing at once, and getCellEditorValue then copies
 * the check box state into the stored node. isCellEditable looks at the node nearest the mouse and
 * allows editing only when that node is enabled.
 */
package com.landarel.client.components.tree;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

/**
 * Provides support for editing check-box tree cells
 * 
 */
public class CheckTreeCellEditor extends AbstractCellEditor implements TreeCellEditor {

  private JTree parentTree;
  private CheckTreeCellRenderer rendererComponent;
  private CheckNode value;
  
  public CheckTreeCellEditor(final JTree parentTree) {
    super();
    this.parentTree = parentTree;
    this.rendererComponent = new CheckTreeCellRenderer();
    JCheckBox checkBox = this.rendererComponent.getCheckBox();
    // Inside the anonymous listener `this` would be the listener, so the editor is captured here.
    // Each check-box click ends the edit immediately, which makes a single click both toggle and
    // commit the value.
    final CheckTreeCellEditor ctce = this;
    checkBox.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        ctce.stopCellEditing();
      }
      
    });
  }

  /* (non-Javadoc)
   * @see javax.swing.CellEditor#getCellEditorValue()
   */
  public Object getCellEditorValue() {
    // Writes the check box state back into the node stored by getTreeCellEditorComponent. That
    // method must have run first, because it is what sets value.
    boolean isSelected = this.rendererComponent.getCheckBox().isSelected();
    this.value.setSelected(isSelected);
    return this.value;
  }

  /* (non-Javadoc)
   * @see javax.swing.tree.TreeCellEditor#getTreeCellEditorComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int)
   */
  public Component getTreeCellEditorComponent(JTree tree, Object value,
      boolean isSelected, boolean expanded, boolean leaf, int row) {
    // The cast assumes every node in the tree is a CheckNode. The final true is the renderer's
    // focus flag, so the edited cell is drawn as focused.
    this.value = (CheckNode)value;
    return this.rendererComponent.getTreeCellRendererComponent(tree, this.value, isSelected, expanded, leaf, row, true);
  }

  /**
   * Returns true if the event is a mouse click on an enabled node.
   */
  @Override
  public boolean isCellEditable(EventObject e) {
    boolean editable = false;
    if (e instanceof MouseEvent) {
      MouseEvent mouseEvent = (MouseEvent)e;
      // getClosestPathForLocation returns the nearest row even when the click lands below the last
      // row, so a click in empty space can target the last node.
      TreePath treePath = this.parentTree.getClosestPathForLocation(mouseEvent.getX(), mouseEvent.getY());
      Object lastPathComponent = treePath.getLastPathComponent();
      if(lastPathComponent != null){
        if (((CheckNode) lastPathComponent).isEnabled()) {
          MouseEvent event = (MouseEvent)e;
          // Any click count of one or more qualifies, so a single click starts editing.
          editable = event.getClickCount() >= 1;
        }
      }
    }
    return editable;
  }
  
  /**
   * Returning true also lets the clicked row become selected.
   */
  public boolean shouldSelectCell(EventObject anEvent)  {
    return true;
  }
}
