/*
 * Tests client Swing components on their own, without starting the client. Each test builds a
 * component directly and checks it through its document, model or child components. The components
 * are a digits-only field, a date field that checks each typed digit, a user list model whose
 * selected last entry is deleted, a toolbar container that swaps a group of bars in place, and a
 * check-tree cell editor.
 */
package com.landarel.client.components;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.landarel.client.components.tree.CheckNode;
import com.landarel.client.components.tree.CheckTreeCellEditor;
import com.landarel.entity.User;
import com.landarel.tools.usermanager.UserListModel;

import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import org.junit.Test;

public class ClientComponentsTest {

    @Test
    public void digitalFieldTakesDigitsOnly() throws Exception {
        VDigitalField field = new VDigitalField(5);
        assertEquals("an empty field is 0", 0, field.getValue());
        field.setText("12a");
        assertEquals("text with a letter is refused", "", field.getText());
        field.setValue(12);
        // The minus sign is refused, so the text stays "12". The "34" then goes in at offset 2,
        // which gives 1234.
        field.getDocument().insertString(2, "-3", null);
        field.getDocument().insertString(2, "34", null);
        assertEquals(1234, field.getValue());
        // Six more digits before the four would make ten digits, so the insert is refused and the
        // value stays 1234.
        field.getDocument().insertString(0, "123456", null);
        assertEquals("more than nine digits are refused", 1234, field.getValue());
    }

    @Test
    public void dateFieldTakesATypedDigitOnlyWhereItKeepsADate() throws Exception {
        VDateField field = new VDateField();
        field.setText("2024-04-21");
        // Offset 8 is the tens digit of the day. With a 3 there the day would read 31, which April
        // cannot have, so the field keeps the 3 and blanks the units digit after it.
        field.getDocument().insertString(8, "3", null);
        assertEquals("April has no 31st: the units digit is blanked", "2024-04-3 ", field.getText());
        // Each row holds a start text, an insert offset and a digit. Row one turns month 10 into
        // 13. Rows two and three put a units digit after a blank tens digit, of the day and of the
        // month.
        String[][] refused = {{"2024-10-05", "6", "3"}, {"2024-05-  ", "9", "3"}, {"2024- 5-12", "6", "4"}};
        for (String[] r : refused) {
            field.setText(r[0]);
            field.getDocument().insertString(Integer.parseInt(r[1]), r[2], null);
            assertEquals("month 13, or a units digit after a blank tens digit", r[0], field.getText());
        }
        // All ten characters are removed before one digit is typed. The field puts back its dashes
        // and blanks, so its length stays ten.
        field.getDocument().remove(0, 10);
        field.getDocument().insertString(0, "2", null);
        assertEquals("deleting the whole field keeps its ten places", "2   -  -  ", field.getText());
    }

    @Test
    public void userListKeepsItsSelectionInsideAfterTheSelectedLastUserIsDeleted() {
        UserListModel model = new UserListModel();
        JList list = new JList(model);
        for (String login : new String[] {"u_a", "u_b"}) {
            User u = new User();
            // The ids come from the size before each add, so they are 1 and 2.
            u.setId(Long.valueOf(model.getSize() + 1));
            u.setLogin(login);
            model.addUser(u);
        }
        // The last entry is selected and then deleted. The check only needs the index to fall
        // below the new size of 1, so an index of -1 would pass as well.
        list.setSelectedIndex(1);
        model.deleteUser(1);
        assertTrue(list.getSelectedIndex() < model.getSize());
    }

    /**
     * Only the name is given. As the assertions show, the bars named "Favorites a" and "Favorites
     * b" are found as the group "Favorites".
     */
    private static JToolBar bar(String name) {
        JToolBar tb = new JToolBar(name);
        return tb;
    }

    @Test
    public void favoriteToolBarsAreReplacedInPlace() {
        VToolBarContainer c = new VToolBarContainer();
        JToolBar file = bar("File"), fav1 = bar("Favorites a"), fav2 = bar("Favorites b"), help = bar("Help");
        c.addToolBars(new JToolBar[] {file, fav1, fav2, help}, null);
        JToolBar[] old = c.findToolBarGroup("Favorites");
        assertArrayEquals(new JToolBar[] {fav1, fav2}, old);

        JToolBar fav3 = bar("Favorites c");
        // Two old bars are replaced by one. The count drops from 4 to 3, and fav3 takes index 1,
        // where the first old bar stood.
        c.updateToolBars(old, new JToolBar[] {fav3});
        assertEquals(3, c.getComponentCount());
        assertEquals(file, c.getToolBar(0));
        assertEquals(fav3, c.getToolBar(1));
        assertEquals(help, c.getToolBar(2));

        JToolBar fav4 = bar("Favorites d");
        // An empty old array gives no place to insert at, so fav4 is appended at index 3.
        c.updateToolBars(new JToolBar[0], new JToolBar[] {fav4});
        assertEquals("without old bars the new ones go last", fav4, c.getToolBar(3));
    }

    @Test
    public void checkTreeTogglesOnlyEnabledNodes() {
        CheckNode root = new CheckNode("root");
        JTree tree = new JTree(root);
        // Sizing and laying out the tree gives the root row bounds, so the press at (5, 5) lands
        // on that row.
        tree.setSize(200, 100);
        tree.doLayout();
        CheckTreeCellEditor editor = new CheckTreeCellEditor(tree);
        MouseEvent click = new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false);

        // Whether the cell is editable follows the node's enabled flag, checked both ways on the
        // same event.
        root.setEnabled(false);
        assertFalse(editor.isCellEditable(click));
        root.setEnabled(true);
        assertTrue(editor.isCellEditable(click));

        // as AdvancedOperandDialog listens to the editor
        editor.addCellEditorListener(new CellEditorListener() {
            // The listener reads the editor value while editing stops. The click below must still
            // reach the node when such a listener calls back into the editor.
            public void editingStopped(ChangeEvent e) {
                ((CheckTreeCellEditor) e.getSource()).getCellEditorValue();
            }

            public void editingCanceled(ChangeEvent e) {
            }
        });
        // The node is passed as selected and as a leaf, not expanded, in row 0. The editor
        // component is the check box that shows the node's text.
        JCheckBox box = (JCheckBox) editor.getTreeCellEditorComponent(tree, root, true, false, true, 0);
        assertEquals("root", box.getText());
        // The click on the box ends the edit, and the root's selected flag must now be set.
        box.doClick();
        assertTrue("the click is kept in the node", root.isSelected());
    }
}
