package com.landarel.client.util;

/**
 * Checks pasted XML text (see IPTransferHandler.removeBadTags, which creates
 * it and calls nothing on it yet).
 */
public class XMLValidator {
}
