package com.galdafen.failure.commons.location;

import com.galdafen.failure.commons.eval.Computable;

/**
 * An expression read from a file, together with its place in the file.
 */
public class ComputableWithLocation extends LocatableElement implements Computable {

	private String text;
	/**
	 * Null selects the default language; JavaScriptEvaluator runs the text without reading this
	 * value.
	 */
	private String language;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

}
