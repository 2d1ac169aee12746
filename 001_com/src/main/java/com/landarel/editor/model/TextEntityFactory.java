package com.landarel.editor.model;

import javax.swing.text.Element;

/**
 * Helper class with static factory method to create the proper type of TextEntity from given Element.
 * If there is no suitable implementation for element, null is returned.
 */
public class TextEntityFactory
{
    /** Hides public constructor. */
    private TextEntityFactory() {
    }

    /**
     * Returns OpenableTextEntity appropriate for given HTML element.
     * If there is no suitable implementation, null is returned.
     * 
     * @return OpenableTextEntity instance or null
     */
    public static OpenableTextEntity createOpenableTextEntity(Element element) {        
        if (ServerLinkTextEntity.testElement(element)) {
            return new ServerLinkTextEntity(element);
        }
        
        if (InternalLinkTextEntity.testElement(element)) {
            return new InternalLinkTextEntity(element);
        }
        
        if (LinkTextEntity.testElement(element)) {
            return new LinkTextEntity(element);
        }
        
        if (ImageTextEntity.testElement(element)) {
            return new ImageTextEntity(element);
        }
        
        return null;
    }    
}
