/*
 * On focus, fills in default sizes when no image is loaded, then marks width as the field whose
 * edits rescale height.
 */
package com.landarel.client.dialogs;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class  WidthFocusListener extends FocusAdapter {
		final ImagePropertiesDialog dialog;
		WidthFocusListener(ImagePropertiesDialog dialog) {
			this.dialog = dialog;
		}
		public void focusGained(FocusEvent e) {
			if (dialog.image == null) {
				dialog.setDefaultPictureSize();
			}
			dialog.sizeFocus = 1;
		}
	}
