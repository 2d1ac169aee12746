package com.landarel.editor.model;

/**
 * Text node implementation that holds its text itself, for nodes not backed by a
 * document.
 */
public class TextNodeStandaloneImpl implements TextNodeImpl {

    private final String text;

    public TextNodeStandaloneImpl(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
