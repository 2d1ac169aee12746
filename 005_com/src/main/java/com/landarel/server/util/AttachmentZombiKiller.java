/*
 * Removes attachments that no element text refers to. killAllZombi reads every id in the
 * AttachmentLife table and, for each one, searches element text for REF_PREFIX followed by that
 * id. When no element matches, removeAttachment deletes the file named after the id in the
 * attachment directory, and then the AttachmentLife row. Each removal runs in its own session and
 * transaction, separate from the session used for the scan.
 */
package com.landarel.server.util;

import com.landarel.entity.AttachmentLife;
import com.landarel.entity.AttachmentsHelper;
import com.landarel.server.db.Sessions;

import java.io.File;
import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

import org.apache.log4j.Logger;

public class AttachmentZombiKiller
{
    private static Logger logger; 
    static {
        logger = Logger.getLogger("Attachments killer");
    }

    /**
     * Prefix of attachment references inside element text
     */
    public static String REF_PREFIX = "ipad:///attach?id=";

    /**  
     * Remove all attachments that no element refers to
     * @throws HibernateException
     */
    public synchronized static void killAllZombi() throws HibernateException
    {        
        // Synchronized on the class, so two calls of this method never scan and delete at the same
        // time.
        Session ses = null;
        
        try
        {
            ses = Sessions.openSession();
            // Get all attachment that lives i.e all attachments we know about
            List list = ses.find("select attach.id from AttachmentLife as attach");
            for (int i = 0; i < list.size(); i++)
            {
                Long id = (Long) list.get(i);
                // And for every attachment,we look for in relevant elements
                String ref = REF_PREFIX + id;
                // Once found, do nothing still using
                // if nothing was found, we can remove actual attachment
                List elements = ses.find("select elem.text " +
                                         "from Element as elem " +
                                         "where elem.text like '%" + ref + "%'");
                // No matching element means the attachment is unused. A HibernateException while
                // removing it propagates, and the remaining ids are not checked.
                boolean used = false;
                for (int j = 0; j < elements.size() && !used; j++)
                {
                    used = refersTo((String) elements.get(j), ref);
                }
                if (!used)
                {
                    removeAttachment(id);
                }
            }

        }
        catch (HibernateException e)
        { 
            throw e;
        }
        finally
        {
            // Close failures are logged rather than thrown, so they never replace an exception
            // raised by the scan.
            if (ses != null)
            {
                try
                {
                    ses.close();
                }                
                catch (HibernateException e)
                {
                    logger.error("close session error", e);
                }
            }
        }
    }

    private static boolean refersTo(String text, String ref)
    {
        int pos = text.indexOf(ref);
        while (pos >= 0)
        {
            int end = pos + ref.length();
            if (end >= text.length() || !Character.isDigit(text.charAt(end)))
            {
                return true;
            }
            pos = text.indexOf(ref, end);
        }
        return false;
    }

    private static void removeAttachment(Long id) throws HibernateException
    {
        Session ses = null;
       
        // remove real file
        String dirPath = AttachmentsHelper.getAttachDir();
        File dir = new File(dirPath);
        File attachment = new File(dir, id.toString());
        // The file is deleted before the row, and the boolean result is ignored, so a file that is
        // already gone still lets the row be removed.
        attachment.delete();
        
        // and then from life table
        AttachmentLife attachmentLife = new AttachmentLife();
        // A new instance carrying only the id is enough for Session.delete to remove the row with
        // that id.
        attachmentLife.setId(id);
        
        try
        { 
          
            ses = Sessions.openSession();
            Transaction t = ses.beginTransaction();
            ses.delete(attachmentLife);
            t.commit();
        }
        catch (HibernateException e)
        {
            throw e;
        }
        finally
        {
            if (ses != null)
            {
                try
                {
                    ses.close();
                }                
                catch (HibernateException e)
                {
                    logger.error("close session error", e);
                }
            }
        }
    }
}
