package com.landarel.editor;

import com.landarel.client.editor.IPCannotRemoveExeption;
import com.landarel.client.util.LogUtils;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.editor.model.IPDocument;
import com.landarel.editor.model.TagNode;
import com.landarel.html.VisualHTMLEditorKit;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.ComponentView;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Position;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.TextAction;
import javax.swing.text.Utilities;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.BlockView;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

@SuppressWarnings("serial")
public class IPEditorKit extends VisualHTMLEditorKit {
  /**
   * Delete key for pressing.
   */
  public static class DeleteNextCharAction extends VisualHTMLEditorKit.DeleteNextCharAction {

    /** {@inheritDoc} */
    @Override
    public void actionPerformed(ActionEvent e) {
      JEditorPane c = (JEditorPane)getTextComponent(e);
      if ((c == null) || (!(c.getDocument() instanceof IPDocument))) {
        super.actionPerformed(e);
        return;
      }
      int start = c.getSelectionStart();
      int end = c.getSelectionEnd();
      IPDocument doc = ((IPDocument)c.getDocument());
      TagNode node = doc.getSemanticNodeAtPosition(start);
      if(node.getPermission()=="read-only"){
        return;
      }
      
      if (start == end) {
        Element currentParagraph = doc.getParagraphElement(start);
        Element adjacentParagraph = doc.getParagraphElement(start + 1);
        boolean currentIsMarker = IPTagRegistry.isMarkerContainer(currentParagraph);
        boolean adjacentIsMarker = IPTagRegistry.isMarkerContainer(adjacentParagraph);
        Action forwardAction = c.getActionMap().get("caret-forward");
        try {
          if ((currentIsMarker) && (!adjacentIsMarker)) {
            if ((currentParagraph.getParentElement() == adjacentParagraph.getParentElement()) || 
                    (currentParagraph.getEndOffset() - end == 1)) {
              if (adjacentParagraph.getEndOffset() - adjacentParagraph.getStartOffset() == 1) {
                super.actionPerformed(e);
              } else {
                super.actionPerformed(e);
                forwardAction.actionPerformed(e);
              }
            } else {
              super.actionPerformed(e);
            }
          } else if ((adjacentIsMarker) && (!currentIsMarker)) {
              if (currentParagraph.getEndOffset() - currentParagraph.getStartOffset() == 1) {
                doc.removeElement(currentParagraph);
              } else {
                forwardAction.actionPerformed(e);
              }
              int pos = c.getCaretPosition();
              IPEditorKit kit = ((IPEditorKit)c.getEditorKit());
              ((VisualHTMLEditorKit)kit).tracker.fireActionStateUpdate(pos, pos, c);
          } else if ((adjacentIsMarker) && (currentIsMarker)) {
            forwardAction.actionPerformed(e);
          } else {
            super.actionPerformed(e);
          }
        }
        catch (IllegalArgumentException ble) {
          super.actionPerformed(e);
        }
      }
      else {
        super.actionPerformed(e);
      }
    }
    
    /** {@inheritDoc} */
    @Override
    protected void processException(Exception ex, Component c) {
      if (ex instanceof IPCannotRemoveExeption) {
        IPCannotRemoveExeption remex = (IPCannotRemoveExeption)ex;
        GuiUtils.showErrorMessage(c, remex.getErrorKey(), new String[]{remex.getTagNode().getTranslatedName()});
      } else {
        super.processException(ex, c);
      }
    }
  }
  /**
   * Backspace key for pressing.
   */
  public static class DeletePrevCharAction extends VisualHTMLEditorKit.DeletePrevCharAction {

    /** {@inheritDoc} */
    @Override
    public void actionPerformed(ActionEvent ae) {
      JEditorPane c = (JEditorPane)getTextComponent(ae);
      if ((c == null) || (!(c.getDocument() instanceof IPDocument))) {
        super.actionPerformed(ae);
        return;
      }
      int start = c.getSelectionStart();
      int end = c.getSelectionEnd();
      IPDocument doc = ((IPDocument)c.getDocument());
      TagNode node = doc.getSemanticNodeAtPosition(start);
      if(node.getPermission()=="read-only"){
        return;
      }
      if (start == end) {
        Element currentParagraph = doc.getParagraphElement(start);
        Element adjacentParagraph = doc.getParagraphElement(start - 1);
        boolean currentIsMarker = IPTagRegistry.isMarkerContainer(currentParagraph);
        boolean adjacentIsMarker = IPTagRegistry.isMarkerContainer(adjacentParagraph);
        Action backwardAction = c.getActionMap().get("caret-backward");
        try {
          if ((currentIsMarker) && (!adjacentIsMarker)) {
            if (adjacentParagraph.getEndOffset() - adjacentParagraph.getStartOffset() == 1) {
              doc.removeElement(adjacentParagraph);
            } else {
              backwardAction.actionPerformed(ae);
            }
          } else if ((adjacentIsMarker) && (!currentIsMarker)) {
            if ((currentParagraph.getParentElement() == adjacentParagraph.getParentElement()) || 
                    (end == adjacentParagraph.getEndOffset())) {
              if (currentParagraph.getEndOffset() - currentParagraph.getStartOffset() == 1) {
                super.actionPerformed(ae);
              } else {
                backwardAction.actionPerformed(ae);
                
              }
            } else {
              super.actionPerformed(ae);
              c.setCaretPosition(start);
            }
          } else if ((adjacentIsMarker) && (currentIsMarker)) {
            backwardAction.actionPerformed(ae);
          } else {
            super.actionPerformed(ae);
          }
        }
        catch (IllegalArgumentException ble) {
          super.actionPerformed(ae);
        }
      }
      else {
        super.actionPerformed(ae);
      }
    }
    
    /** {@inheritDoc} */
    @Override
    protected void processException(Exception ex, Component c) {
      if (ex instanceof IPCannotRemoveExeption) {
        IPCannotRemoveExeption remex = (IPCannotRemoveExeption)ex;
        GuiUtils.showErrorMessage(c, remex.getErrorKey(), new String[]{remex.getTagNode().getTranslatedName()});
      } else {
        super.processException(ex, c);
      }
    }
  }

  /**
   * Enter key pressing.
   */
  public static class InsertBreakAction extends VisualHTMLEditorKit.InsertBreakAction {
    /**
     * Constructor.
     * @param breakList if true then create list item
     */
    public InsertBreakAction(boolean breakList) {
      super(breakList);
    }

    /** {@inheritDoc} */
    @Override
    public void actionPerformed(ActionEvent e) {
      JEditorPane comp = (JEditorPane)getTextComponent(e);
      if (comp == null) {
        super.actionPerformed(e);
        return;
      }
      Caret caret = comp.getCaret();
      int dot = caret.getDot();
      int mark = caret.getMark();
      IPDocument doc = ((IPDocument)comp.getDocument()); 
      TagNode node = doc.getSemanticNodeAtPosition(dot);
      if(node.getPermission()=="read-only"){
        return;
      }
      int marker = doc.getMarker(dot);
      super.actionPerformed(e);
      if ((dot == mark) && (dot != 0) && ((marker == 0) || 
              (marker == 2))) {
        comp.setCaretPosition(dot + 1);
      }
    }
  }

  /**
   * Factory for HTML views creating.
   */
  public static class IPFactory extends VisualHTMLEditorKit.VisualHTMLFactory {
    
    static class JLabelView extends ComponentView {

      public JLabelView(IPFactory factory, Element elem) {
        super(elem);
        owner=factory;
      }

      @Override
      protected Component createComponent() {
        String prefix = (isEndTag()?"</":"<");
        return new JLabel(prefix + this.getElement().getName() + ">");
      }
  
      private boolean isEndTag(){
        Object endMarker = this.getElement().getAttributes().getAttribute(IPStyleConstants.END_TAG_MARKER);
        return "true".equals(endMarker);
      }
      
      final IPFactory owner;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public View create(Element elem) {
      Object nameAttr = elem.getAttributes().getAttribute(StyleConstants.NameAttribute);
      if (nameAttr instanceof HTML.UnknownTag) {
        Object startMarker = elem.getAttributes().getAttribute(IPStyleConstants.START_TAG_MARKER);
        Object endMarker = elem.getAttributes().getAttribute(IPStyleConstants.END_TAG_MARKER);
        if ("true".equals(startMarker) || "true".equals(endMarker)){
          return new BlockWidgetView(elem);
        } else {
          return new BlockView(elem, View.Y_AXIS);
        }
      }
      return super.create(elem);
    }
  }

  /**
   * State tracker.
   */
  public static class IPStateTracker extends VisualHTMLEditorKit.StateTracker {

    public IPStateTracker(IPEditorKit kit) {
      super(kit);
      this.kit=kit;
    }

    /**
     * Update actions state.
     * @param dot dot
     * @param mark mark
     * @param textPane textPane
     */
    @Override
    protected void updateActionsState(int dot, int mark, JTextComponent textPane) {
      super.updateActionsState(dot, mark, textPane);
      
      if ((!isInitialized(textPane))) return;

      IPDocument doc =(IPDocument)textPane.getDocument();
      if (!textPane.isEditable()) {
        kit.setEditActionsEnabled(textPane.getActionMap(), false);
        
      }
      TagNode node = doc.getSemanticNodeAtPosition(dot);
      if(node.getPermission()=="read-only"){
        kit.setEditActionsEnabled(textPane.getActionMap(), false);
      }
    }
    
    final IPEditorKit kit;
  }

  /**
   * Caret movement action. Overrides superclass method
   * to provide inside tag navigation.
   */
  public static class NextVisualPositionAction extends VisualHTMLEditorKit.NextVisualPositionAction {

    /**
     * Constructor for action.
     * @param nm name
     * @param select selection mode flag
     * @param direction direction
     */
    NextVisualPositionAction(String nm, boolean select, int direction) {
      super(nm, select, direction);
    }

    /** {@inheritDoc} */
    @Override
    public void actionPerformed(ActionEvent e) {
      JEditorPane pane = (JEditorPane)getTextComponent(e);
      if (pane == null) {
        super.actionPerformed(e);
        return;
      }
      Caret caret = pane.getCaret();
      if (!(caret instanceof IPCaret)) {
        super.actionPerformed(e);
        return;
      }
      IPCaret.SubPosition sub_info = ((IPCaret)caret).getSubDot();
      Element el;
      
      if ((((el = sub_info.getElement()) != null)) && 
              (el.getParentElement() == null)) {
        int sub_loc = sub_info.getLocation();
        if (((direction == SwingConstants.NORTH) && 
                ((sub_loc == 2) || (sub_loc == 1))) || 
                ((direction == SwingConstants.WEST) && 
                        (sub_loc == 1)) || 
                ((direction == SwingConstants.SOUTH) && 
                        ((sub_loc == 4) || (sub_loc == 3))) || 
                ((direction == SwingConstants.EAST) && 
                        (sub_loc == 4))) {
          return;
        }
      }

      int dot=caret.getDot();
      int mark=((IPCaret)caret).getRealMark();
      if (select) {
        IPDocument doc =(IPDocument)pane.getDocument();
        
        Element p = doc.getParagraphElement(dot);
        
        if (IPTagRegistry.isMarkerContainer(p) && (direction == SwingConstants.EAST)) {
          if (((IPCaret)caret).isTagHighlighted() && (dot < mark)) {
            Element node=p.getParentElement();
            int end=node.getEndOffset()-1;
            int start=node.getStartOffset();
            if(end<=mark){
              caret.moveDot(end == mark?end:end+1);
            } else if((end-1) != mark && (start+1) != mark){
              caret.moveDot(dot+2);
            } else {
              caret.moveDot(mark);
            }
            return;
          }
        } else {
          if (IPTagRegistry.isMarkerContainer(p) && (direction == SwingConstants.WEST)) {
            if (((IPCaret)caret).isTagHighlighted() && (dot > mark)) {
              Element node=p.getParentElement();
              int start=node.getStartOffset();
              int end=node.getEndOffset()-1;
              if(mark<=start){
                caret.moveDot(mark == start?start:start-1);
              } else if((end-1) == mark || (start+1) == mark){
                caret.moveDot(mark);
              } else {
                caret.moveDot(dot-2);
              }
              return;
            }
          }
          else if(IPTagRegistry.isMarkerContainer(p) && (direction == SwingConstants.NORTH)) {
            if (((IPCaret)caret).isTagHighlighted() && (dot > mark)) {
              Element node=p.getParentElement();
              int start=node.getStartOffset();
              int end=node.getEndOffset()-1;
              if(mark<=start){
                caret.moveDot(mark == start?start:start-1);
                return;
              } else if((end-1) == mark || (start+1) == mark){
                caret.moveDot(mark);
                return;
              } 
            }
          }
          else if(IPTagRegistry.isMarkerContainer(p) && (direction == SwingConstants.SOUTH)) {
            if (((IPCaret)caret).isTagHighlighted() && (dot < mark)) {
              Element node=p.getParentElement();
              int end=node.getEndOffset()-1;
              int start=node.getStartOffset();
              if(end<=mark){
                caret.moveDot(end == mark?end:end+1);
                return;
              } else if((end-1) == mark || (start+1) == mark){
                caret.moveDot(mark);
                return;
              } 
            }
          }
        }
      }
      super.actionPerformed(e);
      IPBlockView.SubPositionTracker tracker = IPBlockView.getSubPostionTracker();
      if (!select) {
        ((IPCaret)caret).setSDot(tracker.getLocation(),(IPBlockView)tracker.getView());
      } else {
        ((IPCaret)caret).moveSDot(tracker.getLocation(),(IPBlockView)tracker.getView());
      }
    }
  }

  /**
   * Move to the next word action.
   */
  static class NextWordAction extends TextAction {

    /**
     * Next word action.
     * @param nm name
     * @param select true if must select text
     */
    NextWordAction(String nm, boolean select) {
      super(nm);
      this.select = select;
    }

    /**
     * The operation to perform when this action is triggered.
     *
     * @param e the action event
     */
    @Override
    public void actionPerformed(ActionEvent e) {
      JTextComponent target = getTextComponent(e);
      if (target == null) {
        return;
      }
      int currentOffs = target.getCaretPosition();
      int nextOffs = currentOffs;
      boolean failed = false;
      try {
        Element element = Utilities.getParagraphElement(target, currentOffs);
        try {
          nextOffs = Utilities.getNextWord(target, currentOffs);
        } catch (BadLocationException ble) {
          nextOffs = Utilities.getWordEnd(target, currentOffs);
        }
        if (element != Utilities.getParagraphElement(target, nextOffs)) {
          // NOTE: Utilities.getNextWord can return offset of
          // word one past used paparaph.
          int endOffs = Utilities.getWordEnd(target, currentOffs);
          if (element == Utilities.getParagraphElement(target, endOffs)) {
            nextOffs = endOffs;
          }
        }
      } catch (BadLocationException ble) {
        int end = target.getDocument().getLength();
        if (nextOffs != end) {
          nextOffs = end;
        } else {
          failed = true;
        }
      }
      if (!failed) {
        if (select) {
          target.moveCaretPosition(nextOffs);
        } else {
          target.setCaretPosition(nextOffs);
        }
      } else {
        UIManager.getLookAndFeel().provideErrorFeedback(target);
      }
    }
    
    /** selection flag */
    private boolean select;
  }

  /**
   * Move to previous word action.
   * @see NextWordAction
   */
  static class PreviousWordAction extends TextAction {

    /**
     * Constructor
     * @param nm name
     * @param select selection mode
     */
    PreviousWordAction(String nm, boolean select) {
      super(nm);
      this.select = select;
    }

    /**
     * The operation to perform when this action is triggered.
     *
     * @param e the action event
     */
    @Override
    public void actionPerformed(ActionEvent e) {
      JTextComponent target = getTextComponent(e);
      if (target == null) {
        return;
      }
      int currentOffs = target.getCaretPosition();
      int prevOffs = currentOffs;
      boolean failed = false;
      try {
        Element element = Utilities.getParagraphElement(target, currentOffs);;
        prevOffs = Utilities.getPreviousWord(target, currentOffs);
        if (element != Utilities.getParagraphElement(target, prevOffs)) {
          prevOffs = Utilities.getWordEnd(target, prevOffs);
        }
      } catch (BadLocationException ble) {
        if (prevOffs != 0) {
          prevOffs = 0;
        } else {
          failed = true;
        }
      }
      if (!failed) {
        if (select) {
          target.moveCaretPosition(prevOffs);
        } else {
          target.setCaretPosition(prevOffs);
        }
      } else {
        UIManager.getLookAndFeel().provideErrorFeedback(target);
      }
    }
    
    /** selection mode flag */
    private boolean select;
  }

  /**
   * Action for selecting line.
   */
  static class SelectLineAction extends TextAction {

    /**
     * Constructor
     */
    SelectLineAction() {
      super("select-line");
    }

    /**
     * The operation to perform when this action is triggered.
     *
     * @param e the action event
     */
    @Override
    public void actionPerformed(ActionEvent e) {
      JTextComponent c = getTextComponent(e);
      if (c == null) {
        return;
      }
      Document doc = c.getDocument();
      if (doc instanceof IPDocument) {
        if (((IPDocument)doc).getElementAt(c.getCaretPosition()) != null) {
          return;
        }
        Action a = c.getActionMap().get("caret-begin-line");
        a.actionPerformed(e);
        a = c.getActionMap().get("selection-end-line");
        a.actionPerformed(e);
      }
    }
  }

  /**
   * Action for selecting word.
   */
  static class SelectWordAction extends TextAction {

    /**
     * Constructor
     */
    SelectWordAction() {
      super("select-word");
    }

    /**
     * The operation to perform when this action is triggered.
     *
     * @param e the action event
     */
    @Override
    public void actionPerformed(ActionEvent e) {
      JTextComponent c = getTextComponent(e);
      if (c == null) {
        return;
      }
      Document doc = c.getDocument();
      if (doc instanceof IPDocument) {
        if (((IPDocument)doc).getElementAt(c.getCaretPosition()) != null) {
          return;
        }

        Action a = c.getActionMap().get("caret-begin-word");
        a.actionPerformed(e);
        a = c.getActionMap().get("selection-end-word");
        a.actionPerformed(e);
      }
    }
  }

  private static final Action[] defaultActions = {
    new IPEditorKit.InsertBreakAction(false),
    new IPEditorKit.InsertBreakAction(true),
    new IPEditorKit.NextVisualPositionAction(DefaultEditorKit.backwardAction, false, 
                                          SwingConstants.WEST),
    new IPEditorKit.NextVisualPositionAction(DefaultEditorKit.forwardAction, false, 
                                          SwingConstants.EAST),
    new IPEditorKit.NextVisualPositionAction(DefaultEditorKit.upAction, false, 
                                          SwingConstants.NORTH),
    new IPEditorKit.NextVisualPositionAction(DefaultEditorKit.downAction, false, 
                                          SwingConstants.SOUTH),
    new IPEditorKit.NextVisualPositionAction(DefaultEditorKit.selectionBackwardAction, true, 
                                          SwingConstants.WEST),
    new IPEditorKit.NextVisualPositionAction(DefaultEditorKit.selectionForwardAction, true, 
                                          SwingConstants.EAST),
    new IPEditorKit.NextVisualPositionAction(DefaultEditorKit.selectionUpAction, true, 
                                          SwingConstants.NORTH),
    new IPEditorKit.NextVisualPositionAction(DefaultEditorKit.selectionDownAction, true, 
                                          SwingConstants.SOUTH),
    new IPEditorKit.DeletePrevCharAction(),
    new IPEditorKit.DeleteNextCharAction(),
    new IPEditorKit.PreviousWordAction(DefaultEditorKit.selectionPreviousWordAction, true),
    new IPEditorKit.PreviousWordAction(DefaultEditorKit.previousWordAction, false),
    new IPEditorKit.NextWordAction(DefaultEditorKit.selectionNextWordAction, true),
    new IPEditorKit.NextWordAction(DefaultEditorKit.nextWordAction, false),
    new SelectWordAction(),
    new SelectLineAction()
  };
  /** Instance of IP parser.  */
  private static HTMLEditorKit.Parser defaultParser = null;

  /**
   * Trims the allocation so that it ends below the last child view,
   * leaving room for the end tag renderer.
   * 
   * @param view main view used
   * @param rec allocation
   */
  private static void adjustAllocation(IPBlockView view, Rectangle rec) {
    Shape allocation;
    if ((allocation = view.getChildAllocation(view.getViewCount() - 1, rec)) != null) {
      Rectangle temp_rec = (allocation instanceof Rectangle) ? (Rectangle)allocation : 
        allocation.getBounds();
        rec.height -= rec.y + rec.height - temp_rec.y - temp_rec.height - view.getEndRendererAllocation().height;
    }
  }

  /**
   * Builds the element specs of a paragraph holding the given content.
   * @param content text content
   * @param p_set paragraph attributes
   * @param c_set character attributes
   * @param p_tag paragraph tag
   * @return new section
   */
  public static DefaultStyledDocument.ElementSpec[] generateParagraph(String content, AttributeSet p_set, 
                                                                      AttributeSet c_set, HTML.Tag p_tag) {
    DefaultStyledDocument.ElementSpec[] specs = new DefaultStyledDocument.ElementSpec[3];

    // add paragraph element
    SimpleAttributeSet set = new SimpleAttributeSet();
    set.addAttributes(p_set);
    set.addAttribute(StyleConstants.NameAttribute, p_tag);
    specs[0] = new DefaultStyledDocument.ElementSpec(set.copyAttributes(), DefaultStyledDocument.ElementSpec.StartTagType);

    // add content
    set.removeAttributes(set);
    set.addAttributes(c_set);
    set.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
    char[] chars = content.toCharArray();
    specs[1] = new DefaultStyledDocument.ElementSpec(set.copyAttributes(), DefaultStyledDocument.ElementSpec.ContentType, chars, 0, chars.length);

    // add end paragraph
    specs[2] = new DefaultStyledDocument.ElementSpec(null, DefaultStyledDocument.ElementSpec.EndTagType);

    return specs;
  }
  
  /**
   * Builds the element specs of a paragraph holding the given content.
   * @param content text content
   * @param pSet paragraph attributes
   * @param cSet character attributes
   * @param pTag paragraph tag
   * @param generate if true a trailing newline content is added
   * @return new section
   */
  private static DefaultStyledDocument.ElementSpec[] generateParagraph(String content, AttributeSet pSet, 
                                                                      AttributeSet cSet, HTML.Tag pTag, boolean generate) {
    ArrayList<DefaultStyledDocument.ElementSpec> buffer = new ArrayList<DefaultStyledDocument.ElementSpec>();
    SimpleAttributeSet set = new SimpleAttributeSet();
    set.addAttribute(StyleConstants.NameAttribute, pTag);
    set.addAttributes(pSet);
    // add paragraph element
    buffer.add(new DefaultStyledDocument.ElementSpec(set.copyAttributes(), DefaultStyledDocument.ElementSpec.StartTagType));

    // add content
    set.removeAttributes(set);
    set.addAttribute(StyleConstants.NameAttribute,HTML.Tag.CONTENT);
    set.addAttributes(cSet);
    char[] chars = content.toCharArray();
    buffer.add(new DefaultStyledDocument.ElementSpec(set.copyAttributes(), DefaultStyledDocument.ElementSpec.ContentType, chars, 0, chars.length));
    
    if(generate){
      set.removeAttributes(set);
      set.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
      buffer.add(new DefaultStyledDocument.ElementSpec(set, DefaultStyledDocument.ElementSpec.ContentType, new char[]{ '\n'}, 0, 1));
    }

    // add end paragraph
    buffer.add(new DefaultStyledDocument.ElementSpec(null, DefaultStyledDocument.ElementSpec.EndTagType));

    return buffer.toArray(new DefaultStyledDocument.ElementSpec[buffer.size()]);
  }
  
  /**
   * Utility method for finding a deepest view for the coordinates.
   * @param x x coordinate
   * @param y y coordinate
   * @param c text component
   * @param alloc allocation
   * @return found view
   */
  public static View getViewAt(int x, int y, JTextComponent c, Rectangle alloc) {
    View view = c.getUI().getRootView(c);
    
    //find last view
    int index;
    for (index = view.getViewIndex(x, y, alloc); index != -1; index = view.getViewIndex(x, y, alloc)) {
      Shape a = view.getChildAllocation(index, alloc);
      if (a instanceof Rectangle) {
        alloc.setBounds((Rectangle) a);
      }
      else {
        alloc.setBounds(a.getBounds());
      }
      view = view.getView(index);
    }

    return view;
  }
  
  /**
   * Get main view for the element.
   * @param element element
   * @param c text component
   * @param alloc allocation
   * @param b bias
   * @return view or null if not found
   */
  public static View getViewForElement(Element element, JTextComponent c, Rectangle alloc, Position.Bias b) {
    alloc.setBounds(getRootViewAllocation(c));
    View view = c.getUI().getRootView(c);
    if ((view.getViewCount() == 1) && (view.getElement().equals(view.getView(0).getElement()))) {
      view = view.getView(0);
    }
    if (view.getElement().equals(element)) {
      if (view instanceof IPBlockView) {
        adjustAllocation((IPBlockView)view, alloc);
      }
      return view;
    } else {
      int pos = element.getStartOffset();
      Shape a;
      
      //find last view
      int index;
      for (index = view.getViewIndex(pos, b); index != -1 && (a = view.getChildAllocation(index, alloc)) != null; index = view.getViewIndex(pos, b)) {
        alloc.setBounds(a.getBounds());
        view = view.getView(index);
        if (view.getElement().equals(element)) {
          if (view instanceof IPBlockView) {
            adjustAllocation((IPBlockView)view, alloc);
          }
          return view;
        }
      }
    }

    return null;
  }
  
  /**
   * Get main view for the element.
   * @param c text component
   * @param target element
   * @return view or null if not found
   */
  public static View getViewForElement(JTextComponent c, Element target) {
    View view = c.getUI().getRootView(c);
    int pos = target.getStartOffset();
    Position.Bias b = Position.Bias.Forward;
    
    int index = view.getViewIndex(pos, b);
    while (index != -1) {
      view = view.getView(index);
      if(view == null || view.getElement() == null){
        return null;
      } else if (view.getElement().equals(target)) {
        return view;
      } else {
        Element element = view.getElement();
        if (element instanceof IPDocument.IPBlockElement && 
                (((IPDocument.IPBlockElement)element).getChildCount()>0)) {
          //not found yet, look up the index within the child view
          index = view.getViewIndex(pos, b);
          continue;
        }
      }
      //find bottom view
      index = view.getViewIndex(pos, b);
    }

    return null;
  }

  /**
   * Get the block view of the node and adjust the allocation to it.
   * @param c text component
   * @param node node backed by a block element of the document
   * @param rec allocation
   * @return block view or null if not found
   */
  public static IPBlockView getViewForNode(JTextComponent c, TagNode node, Rectangle rec) {
    Element impl = (Element)node.getNodeImpl();
    if (!(impl instanceof IPDocument.IPBlockElement)) {
      throw new IllegalArgumentException("TagNode has not document impl");
    }
    View view = getViewForElement(impl, c, rec, Position.Bias.Forward);
    if (view instanceof IPBlockView) {
      adjustAllocation((IPBlockView)view, rec);
      return (IPBlockView)view;
    }
    return null;
  }
  
  /**
   * Inserts the symbol string at the caret's sub-position.
   * @param symbol symbol
   * @param subInfo info
   * @param pane pane
   */
  private static void insertSubPositionSymbol(String symbol, IPCaret.SubPosition subInfo, JEditorPane pane) {
    int loc = subInfo.getLocation();
    AttributeSet cSet, pSet;
    if ((loc == 3) || 
            (loc == 4)) {
      IPDocument doc = (IPDocument)pane.getDocument();
      Element cElement = doc.getCharacterElement(subInfo.getElement().getEndOffset() - 1);
      cSet = cElement.getAttributes();
      pSet = cElement.getParentElement().getAttributes();
    } else {
      cSet = new SimpleAttributeSet();
      ((SimpleAttributeSet)cSet).addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
      pSet = new SimpleAttributeSet();
      ((SimpleAttributeSet)pSet).addAttribute(StyleConstants.NameAttribute, HTML.Tag.IMPLIED);
    }
    DefaultStyledDocument.ElementSpec[] paragraph = generateParagraph(symbol, pSet, cSet, HTML.Tag.IMPLIED);
    int pos=tagPointInsert(subInfo, paragraph,pane);
    if(pos<0){
      pos=0;
    }
    pane.setCaretPosition(pos);
  }

  /**
   * Inserts regular string as symbol into the editor pane.
   * @param editor the source pane which asks for insert.
   * @param symbolToInsert the string to insert into the text pane.
   */
  public static void insertSymbol(JEditorPane editor, String symbolToInsert) {
    Caret caret = editor.getCaret();

    try {
      // if it is special caret with subDot information then perform automatic
      // text pane structure update
      if (caret instanceof IPCaret) {
        IPCaret.SubPosition subInfo = ((IPCaret)caret).getSubDot();
        if (subInfo.getLocation() != IPBlockView.SUB_NONE) {
          insertSubPositionSymbol(new StringBuffer(symbolToInsert).append("\n").toString(), 
                                  subInfo, editor);
          return;
        }
      }
      // if it is regular caret simple put the string into the pane
      int caretPos = editor.getCaretPosition();
      IPDocument doc = ((IPDocument)editor.getDocument());
      AttributeSet a = ((VisualHTMLEditorKit)editor.getEditorKit()).getInputAttributes();
      doc.insertString(caretPos, symbolToInsert, a);
    } catch (BadLocationException ex) {
      LogUtils.log(ex);
    }
  }

  /**
   * Return true if the specified position is outside document.
   * @param dot position
   * @param textComponent component
   * @return state
   */
  public synchronized static boolean isCaretOutOfDoc(int dot, JTextComponent textComponent) {
    IPDocument doc = (IPDocument)textComponent.getDocument();
    Element el;
    return (((el = doc.getElementAt(dot)) != null) && 
            (el.getParentElement().getParentElement().getParentElement() == null) && 
            (IPDocument.isOutOfDocBounds(doc.getMarker(dot))));
  }

  /**
   * Represents location-dependent insertion of the element in the doc.
   * 
   * @param subInfo sub element information
   * @param content content to insert after (or before) the element
   * @param c text component where content is inserted
   * @return caret position after insert operation
   */
  public static int tagPointInsert(IPCaret.SubPosition subInfo, DefaultStyledDocument.ElementSpec[] content, JTextComponent c) {
    if (subInfo.getLocation() == IPBlockView.SUB_NONE) {
      return -1;
    }
    IPDocument doc = ((IPDocument)c.getDocument());
    Element element = subInfo.getElement();
    int location = subInfo.getLocation();
    try{
      switch (location) {
        case IPBlockView.SUB_BEFORE_START:
          // before the element
          if(element.getParentElement()==null){
            return subInfo.getMappedPosition();
          }
          insertPos=doc.createPosition(element.getStartOffset());
          doc.insertBeforeStart(element,content);
          return insertPos.getOffset();
        case IPBlockView.SUB_AFTER_START:
          // after the first child
          element = element.getElement(0);
          insertPos=doc.createPosition(element.getEndOffset());
          doc.insertAfterEnd(element, content);
          return insertPos.getOffset()-1;
        case IPBlockView.SUB_BEFORE_END:
          // before the last child
          element = element.getElement(element.getElementCount() - 1);
          insertPos=doc.createPosition(element.getStartOffset());
          doc.insertBeforeStart(element,content);
          return insertPos.getOffset();
        case IPBlockView.SUB_AFTER_END:
          // after the element
          if(element.getParentElement()==null){
            return subInfo.getMappedPosition();
          }
          insertPos=doc.createPosition(element.getEndOffset());
          doc.insertAfterEnd(element, content);
          return insertPos.getOffset()-1;
        default:
          return -1;
      }
    } catch(BadLocationException ex){
      ex.printStackTrace();
    }
    return -1;
  }
  
  /**
   * Position tracked across an insertion in tagPointInsert.
   */
  private static Position insertPos;

  /** default view factory */
  private ViewFactory defaultFactory = new IPFactory();
  /** default renderer */
  private TagViewRenderer tagRenderer;
  /** mode passed to created writers */
  private int writerMode;

  {
    //create default tag renderer
    tagRenderer = new DefaultTagViewRenderer();
    //remove vertical paragraph margins
    getStyleSheet().addRule("p {margin-bottom:0px;margin-top:0px}");
  }
  /** {@inheritDoc} */
  @Override
  protected VisualHTMLEditorKit.StateTracker createActionsStateTracker() {
    return new IPStateTracker(this);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Document createDefaultDocument() {
    StyleSheet styles = getStyleSheet();
    StyleSheet ss = new StyleSheet();

    ss.addStyleSheet(styles);
    IPDocument doc = new IPDocument(ss);
    doc.setPreservesUnknownTags(true);
    doc.setParser(getParser());
    doc.setAsynchronousLoadPriority(5);
    doc.setTokenThreshold(Integer.MAX_VALUE);
    doc.setUndoManager(createUndoManager());
    return doc;
  }

  /** {@inheritDoc} */
  @Override
  protected void createInputAttributes(Element element, MutableAttributeSet set) {
    super.createInputAttributes(element, set);
    set.removeAttribute(IPStyleConstants.START_TAG_MARKER);
    set.removeAttribute(IPStyleConstants.END_TAG_MARKER);
  }

  /**
   * Inserts the link with the specified description at the given
   * position in the editor.
   *
   * @param editor the editor to insert the link into
   * @param pos the insert position
   * @param text the link text description
   * @param aSet link tag attrubutes
   * @throws BadLocationException thrown if the link couldn't be inserted
   * at the current position
   */
  @Override
  protected void doInsertLink(JEditorPane editor, int pos, String text, AttributeSet aSet)
          throws BadLocationException {
    if (editor.getCaretPosition() != pos) {
      super.doInsertLink(editor, pos, text, aSet);
      return;
    }
    Caret caret = editor.getCaret();
    if (!(caret instanceof IPCaret)) {
      super.doInsertLink(editor, pos, text, aSet);
      return;
    }
    IPCaret.SubPosition subInfo =((IPCaret)caret).getSubDot();
    if (subInfo.getLocation() == IPBlockView.SUB_NONE) {
      super.doInsertLink(editor, pos, text, aSet);
      return;
    }
    DefaultStyledDocument.ElementSpec[] buffer = generateParagraph(text, 
                                                                   SimpleAttributeSet.EMPTY, 
                                                                   aSet, HTML.Tag.P, true);
    for(int i=0;i<buffer.length;i++){
    }
    caret.setDot(tagPointInsert(subInfo,buffer,editor));
  }

  /** {@inheritDoc} */
  public void filterAttributes(Element el, MutableAttributeSet set){
    createInputAttributes(el, set);
  }

  /** {@inheritDoc} */
  @Override
  public Action[] getActions() {
    return TextAction.augmentList(super.getActions(), IPEditorKit.defaultActions);
  }

  public TagViewRenderer getDefaultTagViewRenderer() {
    return tagRenderer;
  }

  /**
   * Compute the bounds of the node view (including node's marginal tags).
   * @param tagNode node
   * @param comp editor
   * @return allocation
   */
  public Rectangle getNodeViewAllocation(TagNode tagNode, JTextComponent comp) {
    TagNode upperMarker=(TagNode)tagNode.getChild(0);
    TagNode bottomMarker = (TagNode)tagNode.getChild(tagNode.getChildrenCount()-1);
    // get view range
    Element upperImpl = (Element)upperMarker.getNodeImpl();
    Element bottomImpl = (Element)bottomMarker.getNodeImpl();
    Rectangle recUp=getRootViewAllocation(comp);
    if (recUp==null){
      return new Rectangle(0,0);
    }
    Rectangle recDown=new Rectangle(recUp);
    // get main node's view 
    getViewForElement(upperImpl,comp,recUp,Position.Bias.Forward);
    // get main node's view
    getViewForElement(bottomImpl,comp,recDown,Position.Bias.Forward);
    //calculate heights
    recUp.height=recDown.y-recUp.y+recDown.height;
    return recUp;
  }

  /** {@inheritDoc} */
  @Override
  protected HTMLEditorKit.Parser getParser() {
    if (defaultParser == null){
      try{
        defaultParser = new SAXParserDelegator();
      } catch(ParserConfigurationException | SAXException ex){
        // fall back to the default HTML parser
        defaultParser = super.getParser();
      }
    }
    return defaultParser;
  }

  /** {@inheritDoc} */
  @Override
  public ViewFactory getViewFactory() {
    return defaultFactory;
  }

  public int getWriterMode() {
    return writerMode;
  }

  /** {@inheritDoc} */
  @Override
  public void insertImage(JTextPane editor, int pos, AttributeSet aSet) {
    Caret caret = editor.getCaret();
    if (!(caret instanceof IPCaret)) {
      super.insertImage(editor, pos, aSet);
      return;
    }
    IPCaret.SubPosition subInfo=((IPCaret)caret).getSubDot();
    if(subInfo.getLocation()==IPBlockView.SUB_NONE){
      super.insertImage(editor, pos, aSet);
      return;
    }
    DefaultStyledDocument.ElementSpec[] paragraph = generateParagraph(" ",
                                                                      SimpleAttributeSet.EMPTY,
                                                                      aSet, HTML.Tag.P,true);
    caret.setDot(tagPointInsert(subInfo, paragraph,editor));
  }

  /** {@inheritDoc} */
  @Override
  protected void insertList(JEditorPane editor, String listType, AttributeSet aset) {
    Caret caret = editor.getCaret();
    if(!(caret instanceof IPCaret)){
      super.insertList(editor, listType, aset);
      return;
    }
    IPCaret.SubPosition subInfo = ((IPCaret)caret).getSubDot();
    if (subInfo.getLocation()==IPBlockView.SUB_NONE){
      super.insertList(editor, listType, aset);
      return;
    }
    boolean before=(subInfo.getLocation()==IPBlockView.SUB_BEFORE_END)
                  || (subInfo.getLocation()==IPBlockView.SUB_BEFORE_START);
    // first create intermediate paragraph
    DefaultStyledDocument.ElementSpec[] paragraph = generateParagraph("",
                                                                      SimpleAttributeSet.EMPTY,
                                                                      aset, HTML.Tag.P,true);

    // get new position to put the caret into
    int pos = tagPointInsert(subInfo, paragraph,editor);
    if(before){
      pos--;
    }
    caret.setDot(pos);
    super.insertList(editor, listType, aset);
  }

  /** {@inheritDoc} */
  @Override
  public void insertTable(JEditorPane editor, int pos, int rows, int cols, 
                          AttributeSet tabSet, AttributeSet trSet, 
                          AttributeSet tdSet, AttributeSet pSet, 
                          AttributeSet cSet, String cellContent) {
    Caret caret = editor.getCaret();
    if (!(caret instanceof IPCaret)) {
      super.insertTable(editor, pos, rows, cols, tabSet, trSet, tdSet, pSet, cSet, cellContent);
      return;
    }
    // retreive caret info
    IPCaret.SubPosition subInfo = ((IPCaret)caret).getSubDot();
    if (subInfo.getLocation()==IPBlockView.SUB_NONE) {
      super.insertTable(editor, pos, rows, cols, tabSet, trSet, tdSet, pSet, cSet, cellContent);
    } else if (subInfo.getLocation()==IPBlockView.SUB_AFTER_START
                || subInfo.getLocation()==IPBlockView.SUB_AFTER_END) {
      IPDocument doc = ((IPDocument)editor.getDocument());
      java.util.ArrayList<DefaultStyledDocument.ElementSpec> buffer=new java.util.ArrayList<DefaultStyledDocument.ElementSpec>();
      //make all element specs;
      addEmptyTable(doc,buffer,rows, cols, tabSet, trSet, tdSet, pSet, cSet, cellContent);
      DefaultStyledDocument.ElementSpec[] paragraph=buffer.toArray(new DefaultStyledDocument.ElementSpec[0]);
      tagPointInsert(subInfo,paragraph,editor);
    }
  }

  /** {@inheritDoc} */
  @Override
  public void install(JEditorPane c) {
    super.install(c);
    c.setTransferHandler(new IPTransferHandler());
    c.getKeymap().setDefaultAction(new VisualHTMLEditorKit.DefaultKeyTypedAction());
    Caret caret = new IPCaret();
    caret.setBlinkRate(((Integer)UIManager.get("TextPane.caretBlinkRate")).intValue());
    c.setCaret(caret);
  }

  /**
   * Invalidate layout for whole tree of views.
   * @param view root view
   */
  void invalidateViewsLayout(View view) {
    if (view.getViewCount() == 0) {
      view.preferenceChanged(view,true,true);
    } else {
      for (int k = view.getViewCount(), i = 0; i < k; i++) {
        View child = view.getView(i);
        if (child.getViewCount() == 0) {
          child.preferenceChanged(child,true,true);
        } else {
          invalidateViewsLayout(child);
        }
      }
    }
  }

  /**
   * Refresh subposition information and update root view hierarchy.
   * @param pane editor pane
   */
  public void refreshViewLayout(JEditorPane pane) {
    Caret caret = pane.getCaret();
    if ((pane != null) && (caret instanceof IPCaret)) {
      ((IPCaret)pane.getCaret()).setSDot(-1, null);
      IPBlockView.getSubPostionTracker().setSubpositionInfo(-1, null, null);
      invalidateViewsLayout(pane.getUI().getRootView(pane));
      pane.repaint();
    }
  }

  public void setDefaultTagViewRenderer(TagViewRenderer renderer) {
    this.tagRenderer=renderer;
  }

  /** Names of the editing actions toggled by setEditActionsEnabled. */
  private static final String[] EDIT_ACTION_NAMES = {
    "html-font-size-action",
    "html-font-family-action",
    "html-text-superscript",
    "html-text-subscript",
    "html-text-align-left",
    "html-text-align-right",
    "html-text-align-center",
    "html-insert-table-column",
    "html-insert-table-row",
    "html-remove-table-column",
    "html-remove-table-row",
    "html-merge-table-cells",
    "html-delete-previous-char",
    "html-delete-next-char",
    "html-insert-numbered-list",
    "html-insert-unnumbered-list",
    "html-text-foreground",
    "html-text-background",
    "html-list-indent",
    "html-list-unindent",
    "html-underline-action",
    "html-bold-action",
    "html-italic-action",
    "cut-to-clipboard"
  };

  /**
   * Enables or disables the editing actions in the action map.
   * @param amap action map
   * @param value enable or disable
   */
  public void setEditActionsEnabled(ActionMap amap, boolean value) {
    for (int i = 0; i < EDIT_ACTION_NAMES.length; i++) {
      Action a = amap.get(EDIT_ACTION_NAMES[i]);
      if(null != a) a.setEnabled(value);
    }
  }

  public void setWriterMode(int mode) {
    this.writerMode = mode;
  }

  /**
   * Write the given content information to the given stream
   * as most commonly applied.
   * @param out output stream
   * @param doc document
   * @param pos position
   * @param len length of symbols to write
   * @exception IOException on any I/O error
   * @exception BadLocationException if pos represents an invalid location
   * within the document
   */
  @Override
  public void write(Writer out, Document doc, int pos, int len)
          throws IOException, BadLocationException {
      if (doc instanceof IPDocument) {
        IPWriter IPWriter = createWriter(out, (IPDocument)doc, pos, len);
        IPWriter.write();
      }
      else {
        super.write(out, doc, pos, len);
      }
  }

  /**
   * Write the given element's content information to the given stream
   * as most commonly applied.
   *
   * @exception IOException on any I/O error
   */
	public void write(Writer out, Element el) throws IOException, BadLocationException {
    if (el.getDocument() instanceof IPDocument) {
      IPWriter IPWriter = createWriter(out, el);
      IPWriter.write();
    }
  }
	
  //write into to list ElementSpec-s
  public void writeElementSpecs(List list, DefaultStyledDocument doc, int start, int length)
	throws BadLocationException {
	    if (doc instanceof IPDocument) {
	    	IPElementSpecWriter writer = new IPElementSpecWriter(list, doc, start, length);
	        writer.write();
	    }
    else {
    	super.writeElementSpecs(list, doc, start, length);
    }
	}  

  /**
   * Create instance of IP writer for given document in given stream.
   * @param out output
   * @param doc document
   * @param pos writing position in document
   * @param len length of writed data
   * @return created writer
   */
  protected IPWriter createWriter(Writer out, IPDocument doc, int pos, int len)
  {
    return new IPWriter(out ,doc, pos, len, writerMode);
  }

  /**
   * Create instance of IP writer for given document's element.
   * @param out output
   * @param el element
   * @return created writer
   */  
  protected IPWriter createWriter(Writer out, Element el)
  {
    return new IPWriter(out ,el, writerMode);
  }
}
