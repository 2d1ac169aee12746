package com.landarel.client.editor;

import java.awt.event.MouseEvent;
import java.util.Date;

/*
     * Waits after a click and handles it as a single click if no further click arrived in the meantime
     */
    final class SingleClickThread extends Thread
    {
        final EditorTab.CursorMouseListener listener;
        private final MouseEvent event;
    
        SingleClickThread(EditorTab.CursorMouseListener listener, MouseEvent event)
        {
            this.listener = listener;
            this.event = event;
        }
    
        public void run()
        {
            try
            {
                sleep(1000L);
                long newTime = new Date().getTime();
                if( (listener.time != null) && ((newTime - listener.time) >= 500L) )
                {
                    listener.handleSingleClick(event);
                }
            }
            catch (InterruptedException e1)
            {
                e1.printStackTrace();
            }
        }
    }
