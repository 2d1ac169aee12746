/*
 * Loads an HTML file into an off-screen text pane and sends it to a Printer, which can run as a
 * preview. initTextPane gives the pane an HTML kit that uses IPEditorKit's style sheet. print then
 * sizes the pane to the owner frame, places it in a hidden dialog, waits briefly and prints. The
 * isPreview flag set at construction is copied onto each new Printer.
 */
package com.landarel.client.util.print;

import com.landarel.editor.IPEditorKit;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextPane;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

public class PrintWorker {

    /**
     * coll sets isPreview; the no-argument constructor leaves it false.
     */
    public PrintWorker(boolean coll) {
        isPreview = coll;
    }
    public PrintWorker() {}

    public boolean isPreview = false;

    public static void initTextPane(JTextPane pane)
    {
      pane.setContentType("text/html");

        HTMLEditorKit editorKit = new HTMLEditorKit();
        IPEditorKit ipKit = new IPEditorKit();
        StyleSheet styleSheet = editorKit.getStyleSheet();




        styleSheet.addRule("p {margin:0pt 0pt 0pt 0pt;font-size:12pt;}");


        // This must come before createDefaultDocument, which builds the new document's styles from
        // whatever sheet the kit holds at that moment.
        editorKit.setStyleSheet(ipKit.getStyleSheet());

        pane.setEditorKit(editorKit);
        HTMLDocument document = (HTMLDocument) editorKit.createDefaultDocument();
        pane.setDocument(document);
    }

    public void print(String fileName, JFrame owner) {
        JTextPane jEditorPane = new JTextPane();
        try {
            initTextPane(jEditorPane);


            jEditorPane.setPage(new File(fileName).toURL());

            // The pane takes the owner frame's size, so owner must be non-null, and the layout
            // width comes from the frame.
            jEditorPane.setSize(new Dimension(owner.getWidth(), owner.getHeight()));
            jEditorPane.setVisible(false);
            // The dialog stays hidden, giving the pane a parent container without showing it on
            // screen.
            JDialog dialog = new JDialog (owner);
            dialog.setVisible(false);
            dialog.getContentPane().add(jEditorPane);

            Printer printer = new Printer(null);
            // The Printer is built without the preview flag, so it is copied across before
            // printing.
            printer.isPreview = isPreview;
            printer.setAutoOrientEnabled (false);
            printer.setNativePrinterSetupEnabled (true);
            printer.setDefaultMaxWidth(1);

            // HTML documents from the kit have an asynchronous load priority, so setPage can load
            // on a background thread. The half-second pause gives that loading time before
            // printing starts.
            Thread.sleep(500);
            printer.print(jEditorPane);

            dialog = null;
            jEditorPane = null;
        }

        catch (MalformedURLException ex) {
            // Each failure is only printed to standard error and not rethrown, so print returns
            // normally even when nothing was printed.
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }   catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Manual harness: a frame with one button that runs a preview print of a fixed local file.
     */
    public static void main(String args[]) throws FileNotFoundException, IOException {
        final PrintWorker pw = new PrintWorker(true);
        new JTextPane();
        final JFrame dialog = new JFrame("TEST");
        dialog.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE );


        PrinterJob.getPrinterJob().defaultPage();

        JButton printBut = new JButton("print");
        dialog.getContentPane().add(printBut, "East");

        printBut.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                pw.print("c:/test.xmltemp32644.html", dialog);
            }

        });
        dialog.pack();
        dialog.show();

    }
}
