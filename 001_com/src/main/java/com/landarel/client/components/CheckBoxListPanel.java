/*
 * Shows a scrollable table of items with one or more check columns, a label, and Select All /
 * Deselect All buttons. prepare builds the layout and the table once, and the constructors must
 * call it before setItems. Items are read from table column 0, and check states from columns 1 to
 * checkColumnCount. Each setItems or setListLabel call recomputes the preferred size through pack.
 */
package com.landarel.client.components;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableCellRenderer;

public class CheckBoxListPanel
  extends JPanel
{
  private static final int DEFAULT_CHECK_COLUMN_COUNT = 1;
  /**
   * Column 0 holds the item objects and columns 1 to checkColumnCount hold the check flags; every
   * read and write here uses that shift.
   */
  protected VCheckedItemsTable table;
  protected int checkColumnCount;
  private JPanel buttonsPanel;
  private JLabel listLabel;
  
  /**
   * Demo entry point; closing the dialog disposes it.
   */
  public static void main(String[] args)
  {
    JDialog d = new OKCancelDialog(new JFrame(), "Test", true);
    d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    CheckBoxListPanel p = new CheckBoxListPanel();
    d.getContentPane().add(p);
    
    p.setItems(new String[] { "one", "two", "three", "four", "five", "six", "_________________________________ very long ", "seven", "8", "9", "10", "11", "12" });
    p.setListLabel("Select next items:");
    d.pack();
    d.show();
  }
  
  public CheckBoxListPanel()
  {
    this(new Object[0], 1);
  }
  
  public CheckBoxListPanel(Object[] items, int checkColumnCount)
  {
    this(items, checkColumnCount, true);
  }
  
  /**
   * prepare must run first, because it creates the table that setItems fills.
   */
  public CheckBoxListPanel(Object[] items, int checkColumnCount, boolean defaultChecking)
  {
    this.checkColumnCount = checkColumnCount;
    prepare();
    setItems(items, defaultChecking);
  }
  
  public CheckBoxListPanel(Object[] items, int checkColumnCount, boolean[][] checking)
  {
    this.checkColumnCount = checkColumnCount;
    prepare();
    setItems(items, checking);
  }
  
  protected JButton createDeselectAllButton()
  {
    return ComponentFactory.createJButton("button.unselectAll");
  }
  
  protected JButton createSelectAllButton()
  {
    return ComponentFactory.createJButton("button.selectAll");
  }
  
  protected VCheckedItemsTable createTable(int checkColumnCount)
  {
    VCheckedItemsTable table = new VCheckedItemsTable(checkColumnCount);
    table.setTableHeader(null);
    return table;
  }
  
  /**
   * Only the first check column (table column 1) is consulted.
   */
  public List getSelectedItems()
  {
    return getSelectedItems(1);
  }
  
  public List getUnselectedItems()
  {
    return getUnselectedItems(1);
  }
  
  private List getSelectedItems(int column)
  {
    ArrayList selectedItems = new ArrayList();
    for (int row = 0; row < table.getRowCount(); row++) {
      if (isSelected(row, column)) {
        selectedItems.add(table.getValueAt(row, 0));
      }
    }
    return selectedItems;
  }
  
  private List getUnselectedItems(int column)
  {
    ArrayList unselectedItems = new ArrayList();
    for (int row = 0; row < table.getRowCount(); row++) {
      if (!isSelected(row, column)) {
        unselectedItems.add(table.getValueAt(row, 0));
      }
    }
    return unselectedItems;
  }
  
  /**
   * Builds a rows by checkColumnCount map with the item column dropped; with two check columns,
   * result[r][1] holds table column 2.
   */
  public boolean[][] getSelectionMap()
  {
    int rowCount = table.getRowCount();
    boolean[][] result = new boolean[rowCount][checkColumnCount];
    for (int row = 0; row < rowCount; row++) {
      for (int col = 0; col < checkColumnCount; col++) {
        result[row][col] = isSelected(row, col + 1);
      }
    }
    return result;
  }
  
  protected boolean isSelected(int row, int column)
  {
    return table.isSelected(row, column);
  }
  
  /**
   * Width fits the label, the buttons and a 20 pixel margin; height fits ten rows plus the button
   * row and 10. For example, a row height of 16 and a button height of 26 give 160 + 26 + 10 =
   * 196.
   */
  private void pack()
  {
    int PREF_WIDTH = listLabel.getPreferredSize().width + buttonsPanel.getPreferredSize().width + 20;
    
    int PREF_HEIGHT = table.getRowHeight() * 10 + buttonsPanel.getPreferredSize().height + 10;
    
    setPreferredSize(new Dimension(PREF_WIDTH, PREF_HEIGHT));
  }
  
  /**
   * The create hooks are called from here during construction, so overrides can rely only on
   * checkColumnCount having been set.
   */
  protected void prepare()
  {
    setLayout(new BorderLayout(5, 5));
    
    JPanel northPanel = new JPanel(new BorderLayout());
    listLabel = new JLabel("");
    northPanel.add(listLabel, "West");
    
    // 5 pixel horizontal gap, no vertical gap
    buttonsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
    
    JButton selectButton = createSelectAllButton();
    selectButton.setFocusable(false);
    selectButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        setSelectedAll(true);
      }
    });
    buttonsPanel.add(selectButton);
    
    JButton deselectButton = createDeselectAllButton();
    deselectButton.setFocusable(false);
    deselectButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        setSelectedAll(false);
      }
    });
    buttonsPanel.add(deselectButton);
    northPanel.add(buttonsPanel, "East");
    
    table = createTable(checkColumnCount);
    JScrollPane scrollPane = new JScrollPane(table);
    // Giving the viewport the table background makes the space below the last row match the rows.
    scrollPane.getViewport().setBackground(table.getBackground());
    add(scrollPane, "Center");
    add(northPanel, "North");
  }
  
  public void setItemRenderer(TableCellRenderer renderer)
  {
    VCheckedItemsTable table = this.table;table.setDefaultRenderer(Object.class, renderer);
  }
  
  public void setItems(Object[] items)
  {
    table.setItems(items);
    pack();
  }
  
  public void setItems(Object[] items, boolean defaultChecking)
  {
    setItems(items);
    setSelectedAll(defaultChecking);
  }
  
  /**
   * checking needs at least one entry per row, or the loop runs past its end; only table column 1
   * is set.
   */
  public void setItems(Object[] items, boolean[] checking)
  {
    setItems(items);
    for (int row = 0; row < table.getRowCount(); row++) {
      setSelected(row, 1, checking[row]);
    }
  }
  
  /**
   * checking must be at least rows by checkColumnCount; entry [r][c] goes to table column c + 1.
   */
  public void setItems(Object[] items, boolean[][] checking)
  {
    setItems(items);
    for (int row = 0; row < table.getRowCount(); row++) {
      for (int col = 0; col < checkColumnCount; col++) {
        setSelected(row, col + 1, checking[row][col]);
      }
    }
  }
  
  public void setListLabel(String text)
  {
    listLabel.setText(text);
    pack();
  }
  
  protected void setSelected(int row, int column, boolean value)
  {
    table.setSelected(row, column, value);
  }
  
  /**
   * Starts at column 1 so that the item column is never written, and covers every column the table
   * reports.
   */
  public void setSelectedAll(boolean selected)
  {
    for (int row = 0; row < table.getRowCount(); row++) {
      for (int col = 1; col < table.getColumnCount(); col++) {
        setSelected(row, col, selected);
      }
    }
  }
}
