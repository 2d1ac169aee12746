/*
 * Shows a modal checklist of attachment resources so the user can pick which ones to save, and
 * callers read back the checked and unchecked items afterwards. The constructor stores the base
 * URL before filling the list, because the nested renderer reads it to turn relative resource URLs
 * into absolute ones. Each row is drawn from its local file when that file exists, using the
 * system file icon and name. Otherwise the row falls back to the resolved URL text.
 */
package com.landarel.client.dialogs;

import com.landarel.client.components.CheckBoxListPanel;
import com.landarel.client.components.OKCancelDialog;
import com.landarel.client.util.AttachmentLoader;
import com.landarel.client.util.Inter;
import com.landarel.client.util.LogUtils;
import com.landarel.client.util.persist.AttachmentUtils;
import com.landarel.client.util.persist.LocalResource;
import com.landarel.client.util.serverside.AttachmentURLConnection;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.DefaultTableCellRenderer;

public class SaveAttachmentsDialog extends OKCancelDialog {

	private static class ResourceCellRenderer extends DefaultTableCellRenderer {

		private final SaveAttachmentsDialog dialog;

		private ResourceCellRenderer(SaveAttachmentsDialog dialog) {
			this.dialog = dialog;
		}

		/**
		 * Resolves the row's LocalResource to a file. Relative URLs are first joined to the
		 * dialog's baseUrl. Then either AttachmentLoader supplies the display name and the cached
		 * file, or the URL is turned into a local path. If that conversion fails, file stays null
		 * and the cell shows the URL string.
		 */
		public Component getTableCellRendererComponent(JTable table,
		                                               Object value, boolean isSelected, boolean hasFocus, int row,
		                                               int column) {
			String resourceName = ((LocalResource) value)
					.getResourceUrl();
			if (AttachmentUtils.isRelativeUrl(resourceName)) {
				try {
					resourceName =
					        new URL(dialog.baseUrl, resourceName)
					                .toString();
				}
				catch (MalformedURLException e) {
					// A bad relative URL is only logged, and the raw relative string is still
					// rendered.
					LogUtils.getLogger().error(
					        "converting relative url", e);
				}
			}
			Icon icon = null;
			String text = null;
			File file = null;
			if (AttachmentURLConnection.isIpadProtocol(resourceName)) {
				text = AttachmentLoader.getInstance()
				        .getAttachmentName(resourceName);
				file =
				        AttachmentLoader.getInstance()
				                .getLocalResource(resourceName);
			}
			else {
				try {
					resourceName =
					        AttachmentUtils
					                .getResourcePath(resourceName);
					file = new File(resourceName);
				}
				catch (URISyntaxException e) {
				}
			}
			// A name from AttachmentLoader takes priority over the file name. Both the icon and
			// the fallback name need the file to exist on disk.
			if (file != null && file.exists()) {
				icon = FILE_VIEW.getSystemIcon(file);
				if (text == null) {
					text = file.getName();
				}

			}

			// The parent call comes first because it resets text, icon and colours on this reused
			// component, and the icon and text set below then overwrite its defaults.
			super
					.getTableCellRendererComponent(table, resourceName,
					        isSelected, hasFocus, row, column);
			if (icon != null) {
				setIcon(icon);
			}
			if (text != null) {
				setText(text);
			}
			setBorder(BorderFactory.createEmptyBorder());
			return this;
		}
	}

	private static final FileSystemView FILE_VIEW = FileSystemView
			.getFileSystemView();
	private static final Dimension MIN_SIZE = new Dimension(250, 200);
	private static final String TITLE = Inter.get("dialog.title.saveattach"); //$NON-NLS-1$

	private URL baseUrl;

	public SaveAttachmentsDialog(Frame owner, List resourceList, URL baseUrl) {
		super(owner, TITLE, true);
		this.baseUrl = baseUrl;
		fill(resourceList);
		pack();
		getRootPane().setMinimumSize(MIN_SIZE);
		setLocationRelativeTo(owner);
	}

	protected JComponent createMainPanel() {
		CheckBoxListPanel panel = new CheckBoxListPanel();
		panel.setItemRenderer(new ResourceCellRenderer(this));
		panel.setListLabel(Inter.get("dialog.saveattach.label.select")); //$NON-NLS-1$
		return panel;
	}

	private void fill(List resourceList) {
		((CheckBoxListPanel) mainPanel).setItems(resourceList.toArray(), true);
	}

	public List getSelectedResources() {
		return ((CheckBoxListPanel) mainPanel).getSelectedItems();
	}

	public List getUnselectedResources() {
		return ((CheckBoxListPanel) mainPanel).getUnselectedItems();
	}

}
