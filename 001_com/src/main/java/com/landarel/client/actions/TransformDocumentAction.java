/*
 * Applies an XSLT stylesheet chosen by the user to the current tab's content and passes the output
 * text to PersistentUtils.openText with the tab container. The modal selection dialog blocks until
 * it closes. The transform runs only if the dialog was not canceled and the chosen file exists.
 * The stylesheet is read from that file, the tab content from a string, and the result is
 * collected in memory before being handed on.
 */
package com.landarel.client.actions;

import com.landarel.client.TabComponent;
import com.landarel.client.TabbedContainer;
import com.landarel.client.dialogs.TransformSelectionDialog;
import com.landarel.client.util.LogUtils;
import com.landarel.client.util.persist.PersistentUtils;

import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class TransformDocumentAction extends AbstractAction {
	private JFrame owner;
	private TabbedContainer tabContainer;

	public TransformDocumentAction(JFrame owner, TabbedContainer tabContainer) {
		ActionUtils.configureAction(this, "transform");
		this.tabContainer = tabContainer;
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		// The tab is captured before the dialog opens, so the transform uses the tab that was
		// current when the action fired.
		TabComponent tab = tabContainer.getCurrentTab();
		TransformSelectionDialog dialog = new TransformSelectionDialog(owner,
				true);
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
		dialog.show();
		if (!dialog.wasCanceled() && (dialog.getSelectedFile() != null)
				&& dialog.getSelectedFile().exists()) {
			Reader fileReader = null;
			try {
				TransformerFactory factory = TransformerFactory.newInstance();
				fileReader = new BufferedReader(new FileReader(dialog
						.getSelectedFile()));
				StreamSource xsltSource = new StreamSource(fileReader);
				StreamSource xmlSource = new StreamSource(new StringReader(tab
						.getContent()));
				// Compiling the stylesheet can fail on a malformed file, and that failure lands in
				// the catch below like any other.
				Transformer transformer = factory.newTransformer(xsltSource);
				Writer wr = new StringWriter();
				transformer.transform(xmlSource, new StreamResult(wr));
				PersistentUtils.openText(wr.toString(), tabContainer);
			} catch (Exception ex) {
				LogUtils.log(ex);
			} finally {
				// Only the stylesheet reader holds a file handle. It is still null if the
				// FileReader constructor threw, hence the check.
				if (fileReader != null) {
					try {
						fileReader.close();
					} catch (Exception closeEx) {
						LogUtils.log(closeEx);
					}
				}
			}

		}
	}
}
