/*
 * When the source field loses focus with a non-empty source and no size edits since the last
 * source change, reloads the image from that text, which resets the size fields; URL errors are
 * only logged.
 */
package com.landarel.client.dialogs;

import com.landarel.client.util.LogUtils;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.net.MalformedURLException;

final class  SourceFocusListener extends FocusAdapter {
		final ImagePropertiesDialog dialog;
		SourceFocusListener(ImagePropertiesDialog dialog) {
			this.dialog = dialog;
		}
			public void focusLost(FocusEvent e) {
				if (!dialog.getPictureSource().equals("") && !dialog.freezeSize) {
					try {
						dialog.setPictureSource(dialog.getPictureSource());
					} catch (MalformedURLException ex) {
						LogUtils.log(ex);
					}
				}
			}
		}
