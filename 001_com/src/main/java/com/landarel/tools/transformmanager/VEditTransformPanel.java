/*
 * Lays out the form used by VEditTransformDialog with TableLayout: a name field, a large text area
 * for the transformation text, a load button and a red message label. The load action reads a file
 * chosen by the user into the text area and, when the name field is empty, fills the name from the
 * file name. getName and setName override the Component methods, so they read and write the name
 * field's text rather than the Swing component name. getText and setText do the same for the text
 * area.
 */
package com.landarel.tools.transformmanager;

import com.landarel.client.components.ComponentFactory;
import com.landarel.client.components.LayoutConstants;
import com.landarel.client.util.ExtFileFilter;
import com.landarel.client.util.Inter;
import com.landarel.client.util.view.GuiUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

public class VEditTransformPanel extends JPanel implements LayoutConstants {
    public static final String FILE_FILTER = ".xslt";
    public static final String FILE_FILTER_NAME = "XSLT files(*.xslt)";

    private JButton loadButton;
    private JTextField nameTextField;
    private JTextArea paneOptPane;
    JLabel message;
    JScrollPane sp;

    public static class Filter extends FileFilter {
        String extension;
        String description;
        final VEditTransformPanel panel;

        public Filter(VEditTransformPanel panel, String extension, String description) {
            this.panel = panel;
            this.extension = extension;
            this.description = description;
        }

        /**
         * Accepts directories so the chooser can navigate, and files whose lowercased name ends
         * with the extension; e.g. "Style.XSLT" passes for ".xslt".
         */
        public boolean accept(File f) {
            return f.isDirectory() || f.getName().toLowerCase().endsWith(extension);
        }

        public String getDescription() {
            return description;
        }
    }

    protected static class LoadAction extends AbstractAction {

        final VEditTransformPanel panel;

        public LoadAction(VEditTransformPanel panel) {

            super(Inter.get("action.name.transformManager.load"));
            this.panel = panel;
        }

        /**
          * Action that is triggered by pressing on <tt>loadButton</tt>.
          * Shows File Chooser for choosing files. Reads in file, show contents in <tt>paneOptPane</tt>.
          */
        public void actionPerformed(ActionEvent e) {

            // The last chosen path is kept in user preferences under the node for java.lang, the
            // package of Object, and is read back as the chooser's starting location.
            Preferences prefs = Preferences.userNodeForPackage(Object.class);
            // Get location of last chosen file
            String locate = prefs.get("locate-transformation-chooser", "");

            JFileChooser fileChooser = new JFileChooser(locate);

            FileFilter filter = ExtFileFilter.getXsltFileFilter();
            fileChooser.setFileFilter(filter);
            fileChooser.addChoosableFileFilter(filter);

            // Returns early on cancel or when no file is selected, leaving the form and the stored
            // location unchanged.
            int result = fileChooser.showDialog((Dialog) SwingUtilities.getWindowAncestor(panel), null);
            if (result != JFileChooser.APPROVE_OPTION) // cancelled -> return
                return;

            File file = fileChooser.getSelectedFile();
            if (file == null) // cancelled -> return
                return;
            FileInputStream inputStream = null;
            try {

                inputStream = new FileInputStream(file);

                // A name is derived only when the field is empty: "report.v2.xslt" becomes
                // "report.v2" by cutting at the last dot, while ".xslt" keeps its full name
                // because its dot is at index 0. Setting the text also fires the owning dialog's
                // document listener.
                if (panel.nameTextField.getText().equals("")) {
                    String fileName = file.getName();
                    int dot = fileName.lastIndexOf('.');
                    panel.nameTextField.setText(dot > 0 ? fileName.substring(0, dot) : fileName);
                }

                panel.paneOptPane.setText("");

                // The buffer is sized from the file length, and the bytes are decoded with the
                // platform default charset.
                byte[] temp = new byte[(int) file.length()];

                inputStream.read(temp);

                String s = new String(temp);

                panel.paneOptPane.setText(s);

                // The location is saved only after a successful read, and it is stored as the
                // absolute path of the chosen file itself.
                prefs.put("locate-transformation-chooser", file.getAbsolutePath());
            }
            catch (FileNotFoundException e1) {
                // Failures are reported to the user with the file name; the finally block closes
                // the stream on every path.
                GuiUtils.showErrorMessage(panel, "error.openFile", new String[]{file.getName()});

            }
            catch (IOException e1) {
                GuiUtils.showErrorMessage(panel, "error.cannotReadFromFile", new String[]{file.getName()});
            }
            finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    }
                    catch (IOException e1) {
                        // ignore
                    }
                }
            }

            // Puts the caret at the start so the loaded text is shown from its first line.
            panel.paneOptPane.setCaretPosition(0);
        }
    }


    public static void main(String[] args) {
        JFrame frame = new JFrame("asd");

        frame.getContentPane().add(new VEditTransformPanel());

        frame.pack();
        frame.show();

    }

    public VEditTransformPanel() {
        prepare();
    }

    /**
     * Overrides Component.getName, so any caller asking this panel for its name gets the text the
     * user typed.
     */
    public String getName() {
        return nameTextField.getText();
    }

    public JTextField getNameTextField() {
        return nameTextField;
    }

    public JTextArea getPaneOptPane() {
        return paneOptPane;
    }

    public String getText() {
        return paneOptPane.getText();
    }

  /**
      * Sets up the component.
      */
    protected void prepare() {

        nameTextField = new JTextField();
        paneOptPane = new JTextArea(20, 70);

        sp = new JScrollPane(paneOptPane);

        loadButton = new JButton();
        loadButton.setAction(new LoadAction(this));

        // In TableLayout, -2 means preferred size and -1 fills the remaining space, with 5-pixel
        // gaps around the cells; column 1 holds labels, column 3 takes the spare width, and row 5,
        // the text area's scroll pane, takes the spare height.
        double[][] sizes = {{5.0, -2.0, 5.0, -1.0, 5.0},
                                                 {5.0, -2.0, 5.0, -2.0, 5.0, -1.0,
                                                 5.0, -2.0, 5.0, -2.0, 5.0}};

        setLayout(new TableLayout(sizes));

        // A single space instead of empty text keeps the message row at the height of a line of
        // text before any message is shown.
        message = new JLabel(" ");
        message.setForeground(Color.red);

        // Constraints read column, row, then horizontal and vertical alignment; "1,5,3,5" spans
        // columns 1 to 3 in row 5.
        add(ComponentFactory.createJLabel("dialog.editTransformDialog.label.name"), "1,1,L,C");
        add(nameTextField, "3,1,F,C");

        add(ComponentFactory.createJLabel("dialog.editTransformDialog.label.text"), "1,3,L,C");

        add(sp , "1,5,3,5");
        add(loadButton, "3,7,R,C");
        add(message, "1,9,3,9");
    }

    public void setName(String name) {
        nameTextField.setText(name);
    }

    public void setText(String text) {
        paneOptPane.setText(text);
    }

}
