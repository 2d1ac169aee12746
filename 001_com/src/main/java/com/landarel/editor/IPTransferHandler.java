/*
 * Handles data transfer for the tagged editor: it builds outgoing transferables and decides how
 * incoming data is inserted. On export, createElementSpecs and createTransferable produce an
 * IPTransferable, which republishes the HTML text under XML flavors. On import, importData picks
 * one flavor in a fixed priority: element specs, then HTML, then plain or string text, then an
 * image. Imported specs and HTML bodies both reach handleElementSpecImport. That method either
 * inserts at a caret subposition through importIntoSubposition or falls back to the base handler.
 * One Tidy instance is kept per handler and created on the first HTML import.
 */
package com.landarel.editor;

import com.landarel.client.dialogs.ImagePropertiesDialog;
import com.landarel.client.editor.util.EditorUtils;
import com.landarel.client.util.JPGEncoder;
import com.landarel.client.util.Resources;
import com.landarel.client.util.XMLValidator;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.editor.IPCaret.SubPosition;
import com.landarel.editor.model.IPDocument;
import com.landarel.editor.model.IPDocument.IPBlockElement;
import com.landarel.editor.model.IPDocument.IPDocReader;
import com.landarel.editor.model.Node;
import com.landarel.editor.model.TagNode;
import com.landarel.html.VisualHTMLEditorKit;
import com.landarel.html.VisualHTMLUtils;
import com.landarel.html.WysTransferHandler;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringBufferInputStream;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.DefaultStyledDocument.ElementSpec;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

import org.w3c.tidy.Tidy;

public class IPTransferHandler extends WysTransferHandler
{
  /**
   * Created lazily by initTidy and reused afterwards; parsing with it happens inside
   * synchronized(this).
   */
  private Tidy tidy;

  /**
   * Transferable whose rich text is exposed as text/xml instead of text/html.
   */
  public static class IPTransferable extends WysTransferable
  {
     String xmlData;

     public IPTransferable(String plainData, String htmlData, List eSpecData)
     {
        // The HTML string reaches the base class as null and is kept in xmlData instead, so the
        // base class offers no HTML flavors for it.
        super(plainData, null, eSpecData);
        this.xmlData = htmlData;
        this.htmlData = null;
     }

     /**
      * Serves the XML flavors from xmlData, in the form that each flavor's representation class
      * asks for; any other flavor goes to the base class. A null xmlData is served as an empty
      * string.
      */
     protected Object getRicherData(DataFlavor flavor) throws UnsupportedFlavorException
     {
        if (isXMLFlavor(flavor))
        {
           String data = getXMLData();
           data = (data == null) ? "" : data;
           if (String.class.equals(flavor.getRepresentationClass()))
           {
             return data;
           }

           if (Reader.class.equals(flavor.getRepresentationClass()))
           {
             return new StringReader(data);
           }

           if (InputStream.class.equals(flavor.getRepresentationClass()))
           {
             // Java's UTF-16 charset writes a byte order mark followed by big-endian code units,
             // so readers of this stream must decode it as UTF-16.
             return new ByteArrayInputStream(data.getBytes(Charset.forName("UTF-16")));
           }
        }
        return super.getRicherData(flavor);
     }

     /**
      * Without XML text the base flavors are returned unchanged. Otherwise the three XML flavors
      * are appended after the base ones; for example, two base flavors give an array of five, with
      * the XML ones at indices 2 to 4.
      */
     protected DataFlavor[] getRicherFlavors()
     {
        if (this.xmlData == null)
        {
           return super.getRicherFlavors();
        }

        DataFlavor[] richer = super.getRicherFlavors();
        if (richer != null)
       {
           int xl = xmlFlavors.length;
           int rl = richer.length;
           DataFlavor[] flavors = new DataFlavor[xl + rl];
           
           System.arraycopy(richer, 0, flavors, 0, rl);
           System.arraycopy(xmlFlavors, 0, flavors, rl, xl);
           
           return flavors;
        }
        else
        {
           return xmlFlavors;
        }
     }
    
    protected String getXMLData() {
        return xmlData;
    }

    /**
     * Linear scan over the three XML flavors, comparing with DataFlavor.equals rather than
     * identity.
     */
    protected boolean isXMLFlavor(DataFlavor flavor) {
        DataFlavor[] flavors = xmlFlavors;
        for (int i = 0; i < flavors.length; i++) {
            if (flavors[i].equals(flavor)) {
                return true;
            }
        }
        return false;
    }

    static {
        try {
            // Each flavor pairs text/xml with one of the three representation classes that
            // getRicherData serves.
            xmlFlavors = new DataFlavor[]{
                    new DataFlavor("text/xml;class=java.lang.String"),
                    new DataFlavor("text/xml;class=java.io.Reader"),
                    new DataFlavor("text/xml;charset=unicode;class=java.io.InputStream")
            };
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
    private static DataFlavor[] xmlFlavors;
}

    /**
     * Checks whether every top-level spec may be inserted
     * into the target node.
     */

    private boolean checkSpecsForImport(JTextComponent c, ElementSpec[] specs)
    {
      // Only specs at nesting depth zero are tested; their children are not checked one by one.
      specs = getTopSpecs(specs);

      TagNode node = getInsertTargetNode(c);

      for (int i = 0 ;i<specs.length;i++)
      {
        AttributeSet set = specs[i].getAttributes();
        String name = set.getAttribute(StyleConstants.NameAttribute).toString();
        String uri  = (String) set.getAttribute(IPStyleConstants.NAMESPACE_URI_ATTRIBUTE);
        String id  = (String) set.getAttribute("ipad_id");
        // The first top-level tag that the target node refuses, by name and namespace URI, makes
        // the whole check fail.
        if(!node.canInsertTag(name,uri)){

          return false;

        }


      }

     return true;
    }

     /**
      * The document is cast to DefaultStyledDocument, so an IPEditorKit pane is expected to hold
      * one. Returns null for any other editor kit or after a BadLocationException, so callers must
      * accept a null list.
      */
     protected List createElementSpecs(JEditorPane pane, int start, int length) {
        EditorKit kit = pane.getEditorKit();
        if (kit instanceof IPEditorKit) {
            List list = new ArrayList();
            try {
                DefaultStyledDocument styledDoc = (DefaultStyledDocument)pane.getDocument();
                ((IPEditorKit) kit).writeElementSpecs(list, styledDoc, start, length);
                return list;
            } catch (BadLocationException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Hands the HTML text to IPTransferable, which publishes it under XML flavors.
     */
    protected Transferable createTransferable(String plainData, String htmlData, List eSpecs) {
        return new IPTransferable(plainData, htmlData, eSpecs);
    }

    /**
     * Wraps the leading run of content specs in a new element named t, with attributes copied from
     * set. Content specs are copied after a new start spec until the first non-content spec; there
     * an end spec is added, and that spec and all following ones are appended unchanged. For
     * example, [content a, content b, start X, ...] becomes [start t, content a, content b, end,
     * start X, ...].
     */
    private ElementSpec[] encloseIn(HTML.Tag t, AttributeSet set, ElementSpec[] specs)
    {
       List result = new ArrayList();

       SimpleAttributeSet attSet = new SimpleAttributeSet();
       if (set!=null)
       {
           attSet.addAttributes(set);
       }
       // A null t leaves any name taken from set in place.
       if (t!=null)
       {
           attSet.addAttribute(StyleConstants.NameAttribute, t);
       }

       result.add(new ElementSpec(attSet, ElementSpec.StartTagType));

       int i;
       for (i = 0; i<specs.length; i++)
       {
           if (specs[i].getType() != ElementSpec.ContentType)
           {
               result.add(new ElementSpec(null,ElementSpec.EndTagType));
               break;
           }
           result.add(specs[i]);
       }

       for (int j = i; j < specs.length; j++)
       {
           result.add(specs[j]);
       }

       return (ElementSpec[])result.toArray(new ElementSpec[result.size()]);

    }

    /**
     * Makes sure the last content spec ends with a newline. The input array is returned as is when
     * it already does, or when there is no content spec. Otherwise a one-character newline spec,
     * carrying that run's filtered inline attributes and named CONTENT, is placed right after it.
     * For example, [start P, content "ab", end] becomes [start P, content "ab", content "\n",
     * end].
     */
    private ElementSpec[] endLineTerminate(ElementSpec[] specs)
    {
       ElementSpec[] result = new ElementSpec[specs.length+1];

       // Walks backwards, so only the last content spec is ever examined.
       for (int i = specs.length-1; i>=0; i--)
       {
            ElementSpec spec = specs[i];
            if (spec.getType() != ElementSpec.ContentType)
            {
               continue;
            }

            // Reads the character at getLength()-1 of the spec's backing array.
            if (spec.getArray()[spec.getLength()-1] == '\n')
            {
               return specs;
            }
            else
            {
               SimpleAttributeSet set = new SimpleAttributeSet();
               IPStyleConstants.filterInlineAttributes(spec.getAttributes(), set);
               set.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);

               ElementSpec inject_spec =
                 new ElementSpec(set ,ElementSpec.ContentType, new char[] {'\n'},0, 1);

               System.arraycopy(specs, 0, result, 0, i+1);
               result[i+1] = inject_spec;
               if (i+1 < result.length)
               {
                  System.arraycopy(specs, i+1, result, i+2, specs.length-i-1);
               }
               return result;
            }
       }
       return specs;
    }


    /**
     * Reads the whole reader line by line and rejoins the lines with '\n'. Every line, the last
     * included, ends in a newline, and any '\r' line endings are dropped by readLine.
     */
    private String extractHTMLSegment(Reader r) throws IOException
    {

       BufferedReader br = new BufferedReader(r);
       StringBuffer sb = new StringBuffer();
       String line;

       while ( (line = br.readLine()) != null)
       {
          sb.append(line).append('\n');
       }

      line = sb.toString();
      removeBadTags(line);
       return line;

    }

    /**
     * Picks the first unused name image_1.jpg, image_2.jpg and so on inside the attachments cache
     * folder, creating the folder when needed. For example, with image_1 and image_2 present it
     * returns image_3.jpg. Returns null when the folder is missing and cannot be created. The file
     * itself is not created here, only marked for deletion when the JVM exits.
     */
    private File generateImageFile() {
        String resource_to_download = Resources.getFileName(Resources.ATTACHMENTS_CACHE_FOLDER);
        File tempFolder = new File ( resource_to_download );
        if ( !tempFolder.exists() && !tempFolder.mkdirs() )
        {
            return null;
        }
        int i = 1;
        while ( true )
        {
            File file = new File(tempFolder, "image_"
                    + i + ".jpg");
            if ( !file.exists() )
            {
                file.deleteOnExit();
                return file;
            }
            i++;
        }
    }
    /**
     * Finds the semantic node that receives inserted content.
     */
    private TagNode getInsertTargetNode(JTextComponent c)
    {

     Caret caret =  c.getCaret();

     if(caret instanceof IPCaret){

       Element el = null;
        IPCaret.SubPosition start = ((IPCaret)caret).getStartSubposition();
        int sub_loc = start.getLocation();
        // Subposition locations 1 and 4 resolve to the parent of the subposition's element, and 2
        // and 3 to the element itself. Any other value falls through to the caret-offset lookup
        // below.
        if ((sub_loc == 1)
                    || (sub_loc == 4))
        {
            el = start.getElement().getParentElement();
        }
        else if ((sub_loc == 2)
                   || (sub_loc == 3))
        {
            el = start.getElement();
        }

        if(el!=null)
        {
             // When the resolved element is not a block element, its parent is cast to
             // IPBlockElement, so that parent must be one.
             return el instanceof IPDocument.IPBlockElement? ((IPDocument.IPBlockElement) el).getNode():((IPBlockElement) el.getParentElement()).getNode();
        }

     }

      // Fallback is the node at the caret offset: a tag node answers with its own first semantic
      // parent, any other node with its parent's.
      IPDocument doc = (IPDocument)c.getDocument();
      Node n = doc.getNodeAtPosition(c.getCaretPosition());
      return (n instanceof TagNode) ? ((TagNode)n).getFirstSemanticParent() : n.getParent().getFirstSemanticParent();
    }


    /**
     * Keeps the start specs seen at nesting depth zero, counting start specs up and end specs
     * down, with the depth never going below zero. For example, [start A, start B, end, end, start
     * C, content, end] gives [start A, start C]. Content and end specs are never kept.
     */
    private ElementSpec[] getTopSpecs(ElementSpec[] specs) {

       List top_nodes = new ArrayList();
       int k = 0;

       for(int i = 0;i<specs.length;i++)
      {
          if (specs[i].getType() == ElementSpec.StartTagType ){
              if (k == 0)
              {
                 top_nodes.add(specs[i]);
              }
              k++;
          }else if(specs[i].getType() == ElementSpec.EndTagType){
              k = Math.max(0, k - 1);
          }

      }

      return (ElementSpec[]) top_nodes.toArray(new ElementSpec[top_nodes.size()]);
    }

    /**
     * When the caret is an IPCaret placed on a subposition, the selection is deleted first and the
     * specs go through importIntoSubposition. Any other caret state uses the base class import.
     */
    protected void handleElementSpecImport(ElementSpec[] specs, JTextComponent c) throws BadLocationException
    {

        Caret caret = c.getCaret();
        if (caret instanceof IPCaret) {

           IPCaret.SubPosition subInfo = ((IPCaret) caret).getSubDot();
           if (subInfo.getLocation() != IPBlockView.SUB_NONE) {
                replaceSelection("", c);
                importIntoSubposition(subInfo, specs, c);
                return;
            }
        }
        super.handleElementSpecImport(specs, c);
    }

    /**
     * Runs only for an IPDocument; for any other document the HTML is ignored. Tidy turns the text
     * into a DOM, which is replayed into the document's reader, and the resulting specs are
     * imported.
     */
    protected void handleHTML(Reader r, JTextComponent c) throws IOException, BadLocationException {
        Document doc = c.getDocument();

        if (doc instanceof IPDocument) {
            if(tidy == null){
               initTidy();
            }

            String extraction = extractHTMLSegment(r);
            removeBadTags(extraction);
            // The shared Tidy instance and the document's length override are used inside this
            // lock, so two imports through one handler do not interleave.
            synchronized(this) {
             // Encoded as UTF-8 to match the char-encoding that initTidy sets.
             org.w3c.dom.Document node = tidy.parseDOM(new ByteArrayInputStream(extraction.getBytes("UTF8")), null);
             ((IPDocument) doc).setOverrideDocLength(true);
             IPDocReader callback = (IPDocReader) (((IPDocument) doc).getReader(0));
             DOMHTMLDelegator delegator = new DOMHTMLDelegator();
             delegator.parse(node, callback);
             ((IPDocument) doc).setOverrideDocLength(false);
             ElementSpec[] specs = callback.getSpecs();
             // Only the body content is imported; the body start and end specs are dropped
             if(specs.length>0)
             {
                if(specs[0].getType() == ElementSpec.StartTagType){

                   // The name is compared by identity with HTML.Tag.BODY; if the first spec is not
                   // a BODY start, nothing is imported.
                   if(specs[0].getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.BODY)
                  {
                        // For example, six specs [start BODY, a, b, c, d, end] give four, copied
                        // from index 1: [a, b, c, d].
                        specs = new ElementSpec[specs.length - 2];
                        System.arraycopy(callback.getSpecs(), 1, specs, 0, specs.length);
                        handleElementSpecImport(specs, c);
                  }



                }
             }



           }
        }
     
    }

    private void removeBadTags(String extraction) {

        XMLValidator u = new XMLValidator();

    }

    /**
     * Acts only when the observer is a JEditorPane, which is then cast to JTextPane. The image is
     * written as a JPEG to a fresh cache file and shown in a properties dialog, with browsing
     * disabled and that file's URL as the source. It is inserted with the dialog's values unless
     * the user cancels or clears the source. Any exception is caught and printed.
     */
    protected void handleImage(Image image, Component observer)
    {
        if ( !( observer instanceof JEditorPane ) )
        {
            return;
        }
        JTextPane editor = (JTextPane)observer;
        File imgFile = generateImageFile();
        if ( imgFile == null )
        {
            return;
        }
        try
        {
            String path = imgFile.getAbsolutePath();
            // Image.getWidth and getHeight report -1 while the size is not yet known.
            int width = image.getWidth(observer);
            int height = image.getHeight(observer);
            JPGEncoder.encode(image, 0, 0, width, height, path);
            // The cast expects the editor's window ancestor to be a Frame.
            Frame owner = (Frame)SwingUtilities.getWindowAncestor(observer);
            ImagePropertiesDialog d = new ImagePropertiesDialog(owner, true);
            d.setBrowsingEnable(false);
            d.setPictureSource( imgFile.toURL().toString() );
            d.setVisible(true);
            String src = d.getPictureSource();
            if (d.wasCanceled() || src.trim().length() <= 0)
            {
                return;
            }

            VisualHTMLEditorKit.ImageAttrs imgAttrs =
                new VisualHTMLEditorKit.ImageAttrs(
                    src,
                    d.getPictureWidth(),
                    d.getPictureHeight(),
                    d.getPictureHorizontalSpacing(),
                    d.getPictureVeticalSpacing(),
                    d.getPictureBorder(),
                    d.getAlternateText());

          //Insert into the editor
            EditorUtils.insertImage(editor, imgAttrs);
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Chooses one flavor and one import path: element specs first, then HTML, then text from
     * plain, local object reference or string flavors, and an image last. Returns true once a path
     * has run. Returns false when nothing matched, when specs cannot be placed, or when a
     * transfer, location or I/O exception is thrown.
     */
    public boolean importData(JComponent comp, Transferable t)
    {
        JTextComponent c = (JTextComponent) comp;
        DataFlavor specs_flavor = null;
        DataFlavor html_flavor = null;
        DataFlavor plain_flavor = null;
        DataFlavor ref_flavor = null;
        DataFlavor string_flavor = null;
        DataFlavor image_flavor = null;
        DataFlavor[] flavors = t.getTransferDataFlavors();
        
        flavors = t.getTransferDataFlavors();
      
       try {
            for (int i = 0; i < flavors.length; i++) {
                String mime = flavors[i].getMimeType();
                // Unlike the other flavors, the specs flavor has no null guard, so the last
                // matching flavor in the list wins.
                if (mime.startsWith("application/x-java-elementspecs-list")) {
                    specs_flavor = flavors[i];
                } else if (html_flavor == null && mime.startsWith("text/html")) {
                    html_flavor = flavors[i];
                } else if (plain_flavor == null && mime.startsWith("text/plain")) {
                    plain_flavor = flavors[i];
                } else if (ref_flavor == null && mime.startsWith("application/x-java-jvm-local-objectref") && flavors[i].getRepresentationClass() == String.class) {
                    ref_flavor = flavors[i];
                } else if (string_flavor == null && flavors[i].equals(DataFlavor.stringFlavor)) {
                    string_flavor = flavors[i];
                } else if (image_flavor == null && flavors[i].equals(DataFlavor.imageFlavor)) {


                    // An image offered after HTML triggers a check of that HTML. If it contains
                    // the fixed marker string at an index above 0, HTML and plain text are both
                    // discarded and the scan stops, so a reference or string flavor found earlier,
                    // or else the image, is used.
                    image_flavor = flavors[i];
                    if(html_flavor != null){
                            Reader reader = html_flavor.getReaderForText(t);
                            String str = extractHTMLSegment(reader);

                            if(str.indexOf("Microsoft")>0){
                                html_flavor = plain_flavor = null;
                                break;
                            }
                    }
                }

            }
            boolean force_plain_flavor = false;

            if (specs_flavor != null)
            {
                List eSList = (List)t.getTransferData(specs_flavor);
                ElementSpec[] specs = (ElementSpec[]) eSList.toArray(new ElementSpec[eSList.size()]);
                // Removes ipad_id from the attribute sets of the specs before the last one,
                // casting each set to SimpleAttributeSet.
                for (int i = 0; i<specs.length-1; i++)
                {
                    if (specs[i].getAttributes()!=null)
                    {
                        ((SimpleAttributeSet)specs[i].getAttributes())
                            .removeAttribute("ipad_id");
                    }
                }
                // When every top-level spec fits the insertion target, the specs are imported
                // directly.
                if (checkSpecsForImport(c, specs))
                {
                   handleElementSpecImport(specs, c);
                   return true;
                }

                // When insertPlainText reports false, the paste is refused, with a warning if
                // showWarningIfCannotPasteTag allows it. Otherwise the HTML flavor is skipped and
                // the text flavors below are used.
                if (!insertPlainText())
                {
                   if (showWarningIfCannotPasteTag())
                   {
                      GuiUtils.showWarning(javax.swing.SwingUtilities.getRoot(comp), "error.pasteTag");

                   }
                   return false;
                }

                force_plain_flavor = true;
            }
         
            Reader r = null;
            // HTML is used whenever it is present, unless the specs path forced plain text.
            if ( !( html_flavor == null || force_plain_flavor ) )
            {
              r = html_flavor.getReaderForText(t);
              handleHTML(r, c);
              return true;
            }

            // Text flavor priority is plain, then local object reference, then string.
            if (plain_flavor != null)
            {
                r = plain_flavor.getReaderForText(t);
            }else if(ref_flavor != null){
                r = ref_flavor.getReaderForText(t);
            }
             else if (string_flavor != null) {
                r = string_flavor.getReaderForText(t);
            }

            if(r != null){
                handleReaderImport(r, c);
                return true;
            }

          // Reached only when no text flavor was found.
          if (image_flavor != null)
          {
                    Object imgage = t.getTransferData(image_flavor);
                    handleImage((Image)imgage, comp);
                    return true;
          }


        }
        catch (UnsupportedFlavorException e) {}
        catch (BadLocationException e) {}
        catch (IOException e) {}


        return false;
    }
  
    /**
     * Protected hook; a subclass returning false refuses tag pastes without a warning.
     */
    protected boolean showWarningIfCannotPasteTag(){
    return true;
    }
   /**
    * Prepares pasted specs for a tag-point insert. A trailing newline is ensured, and table
    * elements valid in the format schema get border 1, cellpadding 0 and cellspacing 0 added to
    * their own attribute sets. The list is then wrapped so it starts at a block: leading content
    * goes into a P, and a leading table element into a TABLE, with a TR first when it is a TD.
    * IPEditorKit.tagPointInsert inserts the result and returns the offset where the caret is
    * placed.
    */
   private void importIntoSubposition(SubPosition subInfo, ElementSpec[] specs, JTextComponent c) {

         specs = endLineTerminate(specs);

        List validTags =  new ArrayList();
        for(int i = 0; i<specs.length;i++){
          if(specs[i].getAttributes()!=null){

                        Object name = specs[i].getAttributes().getAttribute(StyleConstants.NameAttribute);
                        if(VisualHTMLUtils.isValidElementForFormatSchema(name))
                        {
                                if(VisualHTMLUtils.isTableElement(name))
                                {
                                        SimpleAttributeSet set = new SimpleAttributeSet();
                                       set.addAttribute(HTML.Attribute.BORDER,"1");
                                       set.addAttribute(HTML.Attribute.CELLPADDING,"0");
                                       set.addAttribute(HTML.Attribute.CELLSPACING,"0");
                                     ((SimpleAttributeSet)specs[i].getAttributes()).addAttributes(set);

                                }
                       }

        }

          validTags.add(specs[i]);
        }
    specs = new ElementSpec[validTags.size()];
    specs  = (ElementSpec[])validTags.toArray(specs);



      if (specs.length != 0)
        {
            if (specs[0].getType() == ElementSpec.ContentType)
            {
               specs = encloseIn(HTML.Tag.P, null, specs);
            }
            else
            {
               Object name = specs[0].getAttributes().getAttribute(StyleConstants.NameAttribute);

               if (VisualHTMLUtils.isTableElement(name))
               {
                      // TD is the only table element that gets an extra TR wrapper before the
                      // TABLE wrapper.
                      if (name.equals(HTML.Tag.TD))
                  {
                          specs = encloseIn(HTML.Tag.TR, null, specs);
                      }

                      SimpleAttributeSet set = new SimpleAttributeSet();
                     set.addAttribute(HTML.Attribute.BORDER,"1");
                     set.addAttribute(HTML.Attribute.CELLPADDING,"0");
                     set.addAttribute(HTML.Attribute.CELLSPACING,"0");
                     // The TABLE start spec carries the same border, cellpadding and cellspacing
                     // values as the table elements changed above.
                     specs = encloseIn(HTML.Tag.TABLE, set   , specs);
               }
                
            }
       }

        int newPosition = IPEditorKit.tagPointInsert(subInfo, specs, c);

       

        c.setCaretPosition(newPosition);

       




    }

    /**
     * Tidy is set to print nothing, emit no warnings and use UTF-8, matching the bytes that
     * handleHTML feeds it.
     */
    private void initTidy () {
           Properties props = new Properties();
           props.put("quiet", "yes");
           props.put("show-warnings", "no");
           props.put("char-encoding", "utf8");

           // Treat the Office o:p tag as an inline tag
           props.put("new-inline-tags", "o:p");

           tidy = new Tidy();
           tidy.setConfigurationFromProps(props);
    }

    /**
     * Always false, so importData refuses spec pastes that fail checkSpecsForImport instead of
     * falling back to text.
     */
    private boolean insertPlainText (){
     return false;
    }


}
