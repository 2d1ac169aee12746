package com.landarel.client.editor;

/**
 * Markers for unsaved state: a single asterisk character and a string of a space followed by an
 * asterisk.
 */
public interface EditorConstants {
    
    char UNSAVED_CHAR = '*';
    
    String UNSAVED_STRING = " *";    
}
