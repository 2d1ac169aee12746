/*
 * Lets the user pick an image and edit the attributes of an HTML img tag: source, alternate text,
 * width, height, spacing and border. populate fills the fields from a tag's attributes, and the
 * getters read them back. setPictureSource loads the image as an ImageIcon and resets the size
 * fields to the image's own size. Two shared flags tie the listeners together: sizeFocus names the
 * size field being edited, so only that field's edits rescale the other while proportions are
 * kept, and freezeSize, set by size edits and cleared by source edits, decides whether leaving the
 * source field reloads the image.
 */
package com.landarel.client.dialogs;

import com.landarel.client.components.ComponentFactory;
import com.landarel.client.components.LayoutConstants;
import com.landarel.client.components.OKCancelDialog;
import com.landarel.client.components.VDigitalField;
import com.landarel.client.util.Inter;
import com.landarel.client.util.LogUtils;
import com.landarel.client.util.Utilities;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.view.file.ImageFilter;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.html.HTML;

import org.apache.commons.lang.SystemUtils;

public class ImagePropertiesDialog
	extends OKCancelDialog
	implements LayoutConstants {
	private static final String INSERT_TITLE = Inter.get("dialog.title.image.insert");
	private static final String PROPERTIES_TITLE = Inter.get("dialog.title.image.properties");



	/**
	 * Document base used to resolve and relativize image sources; null until setBaseURL is called,
	 * and while null every source must be an absolute URL.
	 */
	private URL baseUrl;

	class HeightFieldDocumentListener
		implements DocumentListener {
		public void changedUpdate(DocumentEvent e) { }

		/**
		 * Runs on every edit of the height field, typed or set by code. It marks the size as
		 * user-set, so leaving the source field no longer reloads the image. When proportions are
		 * kept and height has focus, it recomputes width as height times the ratio, e.g. ratio
		 * 1.333 and height 150 give width 200.
		 */
		private void changeWidthField() {
			freezeSize = true;
			if (image != null && proportionsCheckBox.isSelected()) {
				// The focus check stops a loop: setting width fires the width listener, which does
				// nothing because sizeFocus is 2 and not 1.
				if (sizeFocus == 2) {
					setPictureWidth((int)Math.round(getPictureHeight() * proportion));
				}
			}
		}

		public void insertUpdate(DocumentEvent e) {
			changeWidthField();
		}

		public void removeUpdate(DocumentEvent e) {
			changeWidthField();
		}
	}

	class WidthFieldDocumentListener
		implements DocumentListener {
		public void changedUpdate(DocumentEvent e) { }

		/**
		 * Mirror of the height listener: recomputes height as width divided by the ratio, e.g.
		 * 400x300 gives ratio 1.333, so a typed width of 200 yields height round(150.0) = 150.
		 */
		private void changeHeightField() {
			freezeSize = true;

			if (image != null && proportionsCheckBox.isSelected()) {
				if (sizeFocus == 1) {
					setPictureHeight((int)Math.round(getPictureWidth() / proportion));
				}
			}
		}

		public void insertUpdate(DocumentEvent e) {
			changeHeightField();
		}

		public void removeUpdate(DocumentEvent e) {
			changeHeightField();
		}
	}

	private JButton browseButton;
	private JTextField altTextField;
	private JTextField sourceField;
	private JCheckBox proportionsCheckBox;
	private VDigitalField borderThicknessField;
	private VDigitalField heightField;
	/**
	 * Image loaded from imageUrl by setPictureSource; null until a source is set. Package-visible
	 * so the focus listeners can test it.
	 */
	ImageIcon image;
	private URL imageUrl;
	/**
	 * True once a size field has changed since the last source change; while true,
	 * SourceFocusListener leaves the image and sizes alone.
	 */
	boolean freezeSize;
	private VDigitalField hSpacingField;
	private VDigitalField vSpacingField;
	private VDigitalField widthField;
	private JCheckBox relativeCheckBox;
	/**
	 * Size applied by setDefaultPictureSize; -1 means unset, in which case a loaded image's own
	 * size is used instead.
	 */
	private int defaultHeight = -1;
	private int defaultWidth = -1;
	/**
	 * Width divided by height, updated only when setPictureSize gets two positive values; 0 until
	 * then.
	 */
	private double proportion;
	// 0: no size field focused, 1: width field, 2: height field
	int sizeFocus;

	/**
	 * Static, so each dialog's file chooser opens in the directory of the last image chosen in any
	 * instance.
	 */
	static private File currentDir;

	/**
	 * ImagePropertiesDialog constructor.
	 * 
	 * @param frame
	 *            Frame to place the dialog in.
	 * @param insert
	 *            True for Image Insertion, False for Image Properties
	 */
	public ImagePropertiesDialog(Frame frame, boolean insert) {
		super(frame, insert ? INSERT_TITLE :
			PROPERTIES_TITLE, true);
		pack();
		setLocationRelativeTo(frame);
	}

	/**
	 * ImagePropertiesDialog constructor displaying initially an existing image.
	 * 
	 * @param frame
	 *            Frame to place the dialog in.
	 * @param insert
	 *            True for Image Insertion, False for Image Properties
	 * @param file
	 *            Image to display; its directory becomes the current directory.
	 */
	public ImagePropertiesDialog(Frame frame, boolean insert, File file) {
		super(frame, insert ? INSERT_TITLE :
			PROPERTIES_TITLE, true);

		currentDir = file.getParentFile();
		// baseUrl is still null here, so setPictureSource takes the file URL as absolute and loads
		// it directly.
		try {
			URL url = file.toURL();
			setPictureSource(url.toString());
			// Marks the size as not user-edited, so a later focus loss on the source field may
			// reload the image.
			freezeSize = false;
		} catch (MalformedURLException e) {
			// On a bad URL the error is shown and the dialog still opens.
			GuiUtils.showErrorMessage(this, e.getMessage());
		}
		pack();
		setLocationRelativeTo(frame);
	}



	/**
	 * Lets the user pick one image file; on approval it remembers the file's directory and loads
	 * the image the same way the file constructor does. Cancelling changes nothing.
	 */
	void browseButton_actionPerformed(ActionEvent e) {
		try {
			JFileChooser fc = new JFileChooser();
			fc.setCurrentDirectory(currentDir);
			fc.setMultiSelectionEnabled(false);
			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fc.addChoosableFileFilter(new ImageFilter());
			int r = fc.showOpenDialog(this);
			if (r == JFileChooser.APPROVE_OPTION) {
				File file = fc.getSelectedFile();
				currentDir = file.getParentFile();
				URL url = file.toURL();
				setPictureSource(url.toString());
				freezeSize = false;
			}
		} catch (MalformedURLException ex) {
			GuiUtils.showErrorMessage(this, ex.getMessage());
		}
	}

	/**
	 * OVERRIDEN. Creation of components
	 */
	protected void createComponents() {
		super.createComponents();
		hSpacingField = new VDigitalField();
		vSpacingField = new VDigitalField();
		borderThicknessField = new VDigitalField();
		widthField = new VDigitalField(5);
		heightField = new VDigitalField(5);

		sourceField = new JTextField();
		// Fixes the preferred width at 220 pixels while keeping the field's own height.
		sourceField.setPreferredSize(
			new Dimension(
			220,
			sourceField.getPreferredSize().height));
		browseButton = ComponentFactory.createJButton("button.browse");
		// A mouse click on the button does not take focus, so clicking Browse while typing a
		// source does not fire the source field's focus-lost reload first.
		browseButton.setRequestFocusEnabled(false);
		altTextField = new JTextField();

		proportionsCheckBox =
			ComponentFactory.createJCheckBox(
			"dialog.image.button.proportions");
		relativeCheckBox = ComponentFactory.createJCheckBox("dialog.image.button.relativePath");
		// Stays disabled until setBaseURL supplies a base to relativize against.
		relativeCheckBox.setEnabled(false);
		// Proportions are kept by default, so editing one size field rescales the other once an
		// image is loaded.
		proportionsCheckBox.setSelected(true);
	}

	/**
	 * Contents
	 */
	protected JComponent createMainPanel() {

		JPanel panel = new JPanel(new GridBagLayout());

		// Components are built here, before any of them is placed, since every field added below
		// must already exist.
		createComponents();

		JPanel sizePanel = new JPanel(new GridBagLayout());
		sizePanel.add(
			ComponentFactory.createJLabel(
			"dialog.image.label.width"),
			new GridBagConstraints(
			0,
			0,
			1,
			1,
			0,
			0,
			GridBagConstraints.WEST,
			GridBagConstraints.NONE,
			new Insets(0, 5, 0, 0),
			0,
			0));
		sizePanel.add(
			ComponentFactory.createJLabel(
			"dialog.image.label.height"),
			new GridBagConstraints(0,
				1,
				1,
				1,
				0,
				0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(0, 5, 5, 0), 0, 0));
		sizePanel.add(
			widthField,
			new GridBagConstraints(1,
				0,
				1,
				1,
				1,
				0,
				GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 5, 5),
				0,
				0));
		sizePanel.add(
			heightField,
			new GridBagConstraints(1,
				1,
				1,
				1,
				1,
				0,
				GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 5, 5),
				0,
				0));
		// Spans both columns under the width and height rows.
		sizePanel.add(
			proportionsCheckBox,
			new GridBagConstraints(
			0,
			2,
			2,
			1,
			0,
			0,
			GridBagConstraints.WEST,
			GridBagConstraints.NONE,
			new Insets(0, 0, 0, 0),
			0,
			0));

		JPanel spacingPanel = new JPanel(new GridBagLayout());
		spacingPanel.add(
			ComponentFactory.createJLabel(
			"dialog.image.label.horizontal"),
			new GridBagConstraints(
			0,
			0,
			1,
			1,
			0,
			0,
			GridBagConstraints.WEST,
			GridBagConstraints.NONE,
			new Insets(0, 5, 5, 0),
			0,
			0));
		spacingPanel.add(
			ComponentFactory.createJLabel(
			"dialog.image.label.vertical"),
			new GridBagConstraints(
			0,
			1,
			1,
			1,
			0,
			0,
			GridBagConstraints.WEST,
			GridBagConstraints.NONE,
			new Insets(0, 5, 5, 0),
			0,
			0));
		spacingPanel.add(
			ComponentFactory.createJLabel(
			"dialog.image.label.borderThikness"),
			new GridBagConstraints(
			0,
			2,
			1,
			1,
			0,
			0,
			GridBagConstraints.WEST,
			GridBagConstraints.NONE,
			new Insets(0, 5, 5, 0),
			0,
			0));
		spacingPanel.add(
			hSpacingField,
			new GridBagConstraints(
			1,
			0,
			1,
			1,
			1,
			0,
			GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL,
			new Insets(0, 5, 5, 5),
			0,
			0));
		spacingPanel.add(
			vSpacingField,
			new GridBagConstraints(1,
				1,
				1,
				1,
				1,
				0,
				GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
		spacingPanel.add(
			borderThicknessField,
			new GridBagConstraints(1,
				2,
				1,
				1,
				1,
				0,
				GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

		spacingPanel.setBorder(
			ComponentFactory.createTitledBorder(
			"dialog.image.border.spacing"));
		sizePanel.setBorder(
			ComponentFactory.createTitledBorder(
			"dialog.image.border.size"));

		panel.add(
			ComponentFactory.createJLabel(
			"dialog.image.label.imgSource"),
			new GridBagConstraints(
			0,
			0,
			1,
			1,
			0,
			0,
			GridBagConstraints.WEST,
			GridBagConstraints.NONE,
			new Insets(0, 5, 0, 0),
			0,
			0));
		panel.add(sourceField,
			new GridBagConstraints(1,
				0,
				1,
				1,
				1,
				0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
		panel.add(browseButton,
			new GridBagConstraints(2,
				0,
				1,
				1,
				0,
				0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		// Sits under the source field in column 1.
		panel.add(relativeCheckBox,
			new GridBagConstraints(1, 1, 1, 1, 0, 0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));

		panel.add(
			ComponentFactory.createJLabel(
			"dialog.image.label.alternateText"),
			new GridBagConstraints(
			0,
			2,
			1,
			1,
			0,
			0,
			GridBagConstraints.WEST,
			GridBagConstraints.NONE,
			new Insets(0, 5, 0, 0),
			0,
			0));
		panel.add(altTextField,
			new GridBagConstraints(1,
				2,
				2,
				1,
				1,
				0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));

		JPanel southPanel = new JPanel(new GridLayout(1, 2));
		southPanel.add(sizePanel);
		southPanel.add(spacingPanel);

		// The size and spacing panels share row 3 in two equal GridLayout cells and span all three
		// columns.
		panel.add(southPanel,
			new GridBagConstraints(0,
				3,
				3,
				1,
				1,
				1,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		// An empty zero-size panel with vertical weight takes a share of the extra height below
		// the content.
		JPanel dummyPanel = new JPanel();
		dummyPanel.setPreferredSize(new Dimension(0, 0));
		panel.add(dummyPanel,
			new GridBagConstraints(0,
				4,
				3,
				1,
				1,
				1,
				GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
		return panel;
	}

	public String getAlternateText() {
		return altTextField.getText();
	}

	/**
	 * Gets the base document URL to make relative HREFs
	 */
	public URL getBaseURL() {
		return baseUrl;
	}

	/**
	 * Tries src as an absolute URL first. If that fails (e.g. img/a.png has no protocol), it marks
	 * the path relative and joins it to the base with a slash, so base file:/docs and img/a.png
	 * give file:/docs/img/a.png. A failure there is thrown to the caller.
	 */
	private URL getImageURL(URL baseUrl, String src) throws MalformedURLException {
		try {
			return new URL(src);
		} catch (MalformedURLException e) {
			setIsRelativePath(true);
			return new URL(baseUrl.toString() + "/" + src);
		}
	}

	public int getPictureBorder() {
		return borderThicknessField.getValue();
	}

	public int getPictureHeight() {
		return heightField.getValue();
	}

	public int getPictureHorizontalSpacing() {
		return hSpacingField.getValue();
	}

	/**
	 * Gets the picture source.
	 * 
	 * @return The picture source
	 */
	public String getPictureSource() {
		return sourceField.getText();
	}

	public int getPictureVeticalSpacing() {
		return vSpacingField.getValue();
	}

	public int getPictureWidth() {
		return widthField.getValue();
	}

	/**
	 * Only on Windows: compares the letter just before the first colon in each URL path, so
	 * /C:/docs/a.html and /D:/img/b.png differ. A path with no colon, or with a colon first,
	 * counts as the same drive.
	 */
	private boolean isDifferentDrives(URL url1, URL url2) {
		if (!SystemUtils.IS_OS_WINDOWS) { return false; }
		String path1 = url1.getPath();
		String path2 = url2.getPath();
		int pos1 = path1.indexOf(':');
		int pos2 = path2.indexOf(':');
		if (pos1 > 0 && pos2 > 0) {
			char drive1 = path1.charAt(pos1 - 1);
			char drive2 = path2.charAt(pos2 - 1);
			return drive1 != drive2;
		} else {
			return false;
		}
	}

	public boolean isRelativePath() {
		return relativeCheckBox.isSelected();
	}

	/**
	 * Merges the baseUrl with the picture source.
	 */
	private void mergeURL() {
		try {
			imageUrl = new URL(baseUrl.toString() + sourceField.getText());
		} catch (MalformedURLException ex) {
			GuiUtils.showErrorMessage(this, ex.getLocalizedMessage());
		}

	}

	/**
	 * Reads the parameters of a <img> tag.
	 */
	public void populate(AttributeSet set) {
		// The source is loaded first because setPictureSource resets the size fields to the
		// image's size; the width and height attributes below then override that.
		String src = (String)set.getAttribute(HTML.Attribute.SRC);

		if (src != null) {
				try {
					setPictureSource(src);
			} catch (MalformedURLException ex) {
				LogUtils.log(ex);
			}
		}
		String alt = (String)set.getAttribute(HTML.Attribute.ALT);
		if (alt != null) {
			setAlternateText(alt);
		}

		// Border and spacing values are parsed without a catch, so a non-numeric value throws
		// NumberFormatException out of populate.
		String border = (String)set.getAttribute(HTML.Attribute.BORDER);
		if (border != null) {
			setPictureBorder(Integer.parseInt(border));
		}
		String hspace = (String)set.getAttribute(HTML.Attribute.HSPACE);
		if (hspace != null) {
			setPictureHorizontalSpacing(Integer.parseInt(hspace));
		}
		String vspace = (String)set.getAttribute(HTML.Attribute.VSPACE);
		if (vspace != null) {
			setPictureVerticalSpacing(Integer.parseInt(vspace));
		}

		String width = (String)set.getAttribute(HTML.Attribute.WIDTH);
		String height = (String)set.getAttribute(HTML.Attribute.HEIGHT);
		// Size is applied only when both attributes are present. setPictureSize also stores them
		// as the defaults, so ticking proportions again restores these values rather than the
		// image's own size.
		if (width != null && height != null) {
			try {
				setPictureSize(Integer.parseInt(width), Integer.parseInt(height));
			} catch (NumberFormatException ex) {
				LogUtils.log(ex);
			}
		}

	}

	/**
	 * Linking listeners to the components
	 */
	protected void prepareListeners() {
		super.prepareListeners();
		browseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				browseButton_actionPerformed(e);
			}
		});

		// Each size field gets a document listener for proportional rescaling and a focus listener
		// that records in sizeFocus which field is being edited.
		widthField.getDocument().addDocumentListener(new WidthFieldDocumentListener());
		widthField.addFocusListener(new WidthFocusListener(this));

		heightField.getDocument().addDocumentListener(new HeightFieldDocumentListener());
		heightField.addFocusListener(new HeightFocusListener(this));

		// Any change to the source text, typed or set by code, clears freezeSize so that leaving
		// the field reloads the image.
		sourceField.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				freezeSize = false;
			}

			public void insertUpdate(DocumentEvent e) {
				freezeSize = false;
			}

			public void removeUpdate(DocumentEvent e) {
				freezeSize = false;
			}
		});

		sourceField.addFocusListener(new SourceFocusListener(this));

		// Ticking proportions snaps both fields back to the default size, which restores the
		// image's ratio; unticking changes nothing.
		proportionsCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (proportionsCheckBox.isSelected()) {
					setDefaultPictureSize();
				}
			}
		});

		relativeCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// With an empty source there is nothing to convert. Otherwise imageUrl, set by the
				// last setPictureSource, is shown either relative to baseUrl or in full.
				if (getPictureSource().equals("")) { return; }
				if (relativeCheckBox.isSelected()) {
					sourceField.setText(
						Utilities.getRelativePath(baseUrl, imageUrl));
				} else {
					sourceField.setText(imageUrl.toString());
				}
				// Moves the caret to the start so a long path shows its beginning.
				sourceField.setCaretPosition(0);
			}
		});
	}

	/**
	 * Sets the alternate text.
	 * 
	 * @param alt
	 *            The alternate text for the picture.
	 */

	public void setAlternateText(String alt) {
		altTextField.setText(alt);
		altTextField.setCaretPosition(0);
	}

	/**
	 * Sets a baseURL to make relative HREFs.
	 */

	public void setBaseURL(URL url) {
		baseUrl = url;
		if (url == null) {
			relativeCheckBox.setEnabled(false);
		} else {
			// For a base with the ipad protocol the box stays disabled.
			String protocol = url.getProtocol();
			relativeCheckBox.setEnabled(!"ipad".equals(protocol));
		}
		// Always deselected, so the next source is shown absolute unless getImageURL finds it
		// relative.
		relativeCheckBox.setSelected(false);
	}

	public void setBrowsingEnable(boolean value) {
		sourceField.setEditable(value);
		browseButton.setEnabled(value);
	}

	final void setDefaultPictureSize() {

		// With no image, the stored defaults are reapplied, even when they are -1. With an image,
		// the stored defaults win when both are set, and also when the icon width is -1 (no usable
		// size). Otherwise the icon's own size is used, e.g. a 640x480 image with defaults of -1
		// gives 640 and 480.
		if (image == null) {
			setPictureSize(defaultWidth, defaultHeight);
		} else {
			int width = image.getIconWidth();
			if (defaultWidth > -1 && defaultHeight > -1 ||
				width == -1) {
				setPictureSize(defaultWidth, defaultHeight);
			} else {
				setPictureSize(width, image.getIconHeight());
			}
		}
	}

	public void setIsRelativePath(boolean value) {
		// Ignored without a base URL, since there is nothing to be relative to.
		if (baseUrl != null) {
			relativeCheckBox.setSelected(value);
		}
	}

	public void setPictureBorder(int border) {
		borderThicknessField.setValue(border);
	}

	private void setPictureHeight(int height) {
		heightField.setValue(height);
	}

	public void setPictureHorizontalSpacing(int vspace) {
		hSpacingField.setValue(vspace);
	}

	public void setPictureSize(int width, int height) {
		// Reset to 0 first so the field updates below count as not user-driven and do not rescale
		// each other.
		sizeFocus = 0;
		// The ratio is updated only for positive sizes, which avoids division by zero: 400 and 300
		// give 1.333, while -1 and -1 keep the old ratio. The division is done in float before
		// being stored in the double.
		if (width > 0 && height > 0) {
			proportion = ((float)width) / height;
		}
		defaultWidth = width;
		defaultHeight = height;
		setPictureWidth(defaultWidth);
		setPictureHeight(defaultHeight);
	}

	/**
	 * Sets the picture source.
	 * 
	 * @param src
	 *            Pictures Source
	 */
	public void setPictureSource(String src) throws MalformedURLException {
		// The finally block writes src to the field even when building the URL throws; the
		// exception still reaches the caller.
		try {

			if (baseUrl != null) {
				imageUrl = getImageURL(baseUrl, src);
				// If the checkbox is ticked, by getImageURL or by the user, the field shows the
				// relative form instead of the text passed in.
				if (isRelativePath()) {
					src = Utilities.getRelativePath(baseUrl, imageUrl);
				}
				// A relative path cannot span two Windows drives, so the relative option is
				// disabled; nothing here enables it again.
				if (isDifferentDrives(baseUrl, imageUrl)) {
					relativeCheckBox.setEnabled(false);
				}
			} else {
				// Without a base, src must be an absolute URL or MalformedURLException is thrown.
				imageUrl = new URL(src);
			}
			image = new ImageIcon(imageUrl);
			// The stored defaults are cleared so that setDefaultPictureSize takes the new image's
			// own size.
			defaultHeight = -1;
			defaultWidth = -1;
			setDefaultPictureSize();

		} finally {

			sourceField.setText(src);
			sourceField.setCaretPosition(0);
		}
	}

	public void setPictureVerticalSpacing(int vspace) {
		vSpacingField.setValue(vspace);
	}

	private void setPictureWidth(int width) {
		widthField.setValue(width);
	}

	/**
	 * Hides OK and relabels Cancel as Close; okButton and cancelButton come from OKCancelDialog.
	 */
	public void setReadOnly() {
		browseButton.setEnabled(false);
		sourceField.setEditable(false);
		altTextField.setEditable(false);
		okButton.setVisible(false);
		cancelButton.setText(Inter.get("button.close"));
	}
}
