/*
 * Declares the base for editors bound to one client option; each subclass supplies that option
 * through getOption.
 */
package com.landarel.view.option.edit;

import com.landarel.client.options.IOption;
import com.landarel.view.edit.AbstractEditor;

public abstract class AbstractOptionEditor extends AbstractEditor {
	public abstract IOption getOption();
}
