package com.landarel.client.editor;

/**
 * Fixed set of link kinds compared by identity. isCommon treats OTHER and CUSTOM as common, and
 * the protected constructor allows further kinds only through subclasses.
 */
public class HyperlinkType {
    
    public static HyperlinkType CUSTOM = new HyperlinkType();
    public static HyperlinkType FILE = new HyperlinkType();
    public static HyperlinkType OTHER = new HyperlinkType();
    public static HyperlinkType SERVER = new HyperlinkType();
    public static HyperlinkType WEB = new HyperlinkType();
    
    public static boolean isCommon(HyperlinkType lt){
        return (lt == OTHER) || (lt == CUSTOM);
    }
    
    protected HyperlinkType(){}
    
}
