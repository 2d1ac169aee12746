/*
 * Contract for objects that report a numeric caret position and an IPCaret.
 */
package com.landarel.client.editor;

import com.landarel.editor.IPCaret;

public interface CaretInfoProvider {

    int getCaretPosition();
    
    IPCaret getIPCaret();
}
