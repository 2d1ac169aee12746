/*
 * Holds the concrete combo-box editors for two singleton options, the search result view mode and
 * the tag language. Each one gives a label key, its option instance, and a static description
 * table. The renderer indexes that table by a value's position in the option's possible values, so
 * each table must match that list in order and length. The search mode editor also fills an empty
 * stored value before the combo is built.
 */
package com.landarel.view.option.edit;

import com.landarel.client.options.IOption;
import com.landarel.client.options.SearchResultViewModeOption;
import com.landarel.client.options.TagLanguageOption;
import com.landarel.client.util.Inter;

public class OptionEditors {
	@SuppressWarnings("javadoc")
	public static class SearchResultViewModeOptionEditor extends
			ComboBoxOptionEditor {
		/**
		 * Resolved once when the class loads, so a later change of interface language does not
		 * update these texts.
		 */
		private static final String[] VALUE_DESCRIPTIONS = new String[] {
				Inter.get("option.searchResult.value.full"),
				Inter.get("option.searchResult.value.tags") };

		@Override
		protected String getLabelKey() {
			return "option.searchResult.label";
		}

		@Override
		public IOption getOption() {
			return SearchResultViewModeOption.getInstance();
		}

		@Override
		protected String getValueDescription(final int index) {
			return VALUE_DESCRIPTIONS[index];
		}

		@Override
		protected void prepare() {
			// An empty stored value is replaced with "tags" before super.prepare reads it, so the
			// combo opens with that value selected.
			if ("".equals(getOption().getValue()))
				getOption().setValue("tags");
			super.prepare();
		}
	}

	@SuppressWarnings("javadoc")
	public static class TagLanguageOptionEditor extends ComboBoxOptionEditor {
		private static final String[] VALUE_DESCRIPTIONS = new String[] {
				Inter.get("option.lang.value.en"),
				Inter.get("option.lang.value.fr"),
				Inter.get("option.lang.value.zh") };

		@Override
		protected String getLabelKey() {
			return "option.tagLanguage.label";
		}

		@Override
		public IOption getOption() {
			return TagLanguageOption.getInstance();
		}

		@Override
		protected String getValueDescription(final int index) {
			return VALUE_DESCRIPTIONS[index];
		}
	}

	/**
	 * Only holds nested classes and is never instantiated.
	 */
	private OptionEditors() {
	}
}
