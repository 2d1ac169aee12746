/*
 * Walks a DOM tree and replays it as HTMLEditorKit.ParserCallback events, passing on only the
 * nodes between comments that contain StartFragment and EndFragment, framed by a synthetic body
 * tag. characters collapses whitespace. last_space and pended_space are carried across text and
 * tag events, so a lone space is emitted before the next inline tag or text and dropped at block
 * boundaries. Span start and end tags emit nothing; they only switch the letter mapping through
 * ms_symbol_font on or off. The public handlers use the callback that only parse(node, cb) sets,
 * so that call must come first.
 */
package com.landarel.editor;

import com.landarel.html.HTML4;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

class DOMHTMLDelegator  
{

  HTMLEditorKit.ParserCallback callback;
  /**
   * True when the last character emitted or deferred was a space; further whitespace is then
   * skipped, even across separate text nodes.
   */
  private boolean last_space = false;
  /**
   * Holds a single space back until it is known whether the next event is text, an inline tag or a
   * block tag.
   */
  private boolean pended_space = false;
  private boolean parse = false;
  private char [] ms_symbol_font = null;
  private boolean ms_symbol_font_mapping = false;
  private StyleSheet style = new StyleSheet();

  public void characters (char[] ch, int start, int length)
  {
    char[] text = new char[length];
    int end = start + length;
    length = 0;
    for (int i = start; i < end; i++) {
      char c = ch[i];
      // Whitespace is kept only if it is a space character that follows a non-space: "a  \n b"
      // becomes "a b", because a line break is whitespace but not a space character.
      if (!Character.isWhitespace(c)) {
        last_space = false;
      } else {
        if (Character.isSpaceChar(c) && !last_space) {
          last_space = true;
        } else continue;
      }
      text[length++] = c;
    }
    if (length > 0) {
      if (length == 1 && Character.isSpaceChar(text[0])) {
        //TODO : not 100 % correct.
        pended_space = true;
        last_space = true;
      } else {
        char [] text2;
        // A deferred space is prepended to the next text that has more than one kept character.
        if (pended_space) {
          text2 = new char[length + 1];
          text2[0] = ' ';
          System.arraycopy(text, 0, text2, 1, length);
          pended_space = false;
        }
        else {
          text2 = new char[length];
          System.arraycopy(text, 0, text2, 0, length);
        }
        if (ms_symbol_font_mapping)
          text2 = getGreekArray(text2);
        callback.handleText(text2, -1);
      }
    }
  }

  public void endElement(String name) 
  {
    // Tags that HTML4 cannot resolve are ignored and produce no end event.
    HTML.Tag t = HTML4.getTag(name);
    if (t != null) {
      if (t == HTML.Tag.SPAN) {
        // Any span end turns the mapping off, even the end of a nested span that did not turn it
        // on.
        if (ms_symbol_font_mapping)
          ms_symbol_font_mapping = false;
        return;
      }
      // Block or flow-breaking tags discard a pending space and reset collapsing; inline tags emit
      // the pending space first.
      if(t.isBlock() || t.breaksFlow())
        last_space = false;
      else if (pended_space) {
        callback.handleText(new char[]{' '}, -1);
        last_space = true;
      }

      pended_space = false;
      callback.handleEndTag(t, -1);
    }
  }

  private MutableAttributeSet getAttributeSet(NamedNodeMap attrs) 
  {
    SimpleAttributeSet set = new SimpleAttributeSet();

    if (attrs != null) {
      int k = attrs.getLength();
      for (int i = 0; i < k; i++) {
        Node node = attrs.item(i);

        if (node.getNodeType() == org.w3c.dom.Node.ATTRIBUTE_NODE) {
          String att = ((Attr)node).getName();
          // The Swing HTML.Attribute key takes precedence; HTML4 keys are the fallback, and
          // attributes known to neither are dropped.
          HTML.Attribute html_att = HTML.getAttributeKey(att);
          HTML4.Attribute html4_att = HTML4.getAttributeKey(att);
          if (html_att != null) {
            set.addAttribute(html_att, ((Attr)node).getValue());
          } else 
          if (html4_att != null) {
            set.addAttribute(html4_att, ((Attr)node).getValue());
          }
        }
      }
      return set;
    }
    else
      return set;
  }

  private char[] getGreekArray(char[] chars) {
    if (ms_symbol_font == null)
      initMSSymbolFont();
    int k = chars.length;
    for (int i = 0; i < k; i++) {
      // Uppercase letters read entries 26 to 51 and lowercase letters read 0 to 25: 'B' reads
      // index 27 and 'a' reads index 0, and other characters stay unchanged. The array is changed
      // in place.
      if (chars[i] >= 65 && chars[i] <= 90) {
        chars[i] = ms_symbol_font [chars[i] - 65 + 26];
      } else
      if (chars[i] >= 97 && chars[i] <= 122) {
        chars[i] = ms_symbol_font [chars[i] - 97];
      }
    }
    return chars;
  }

  private void initMSSymbolFont() {
    ms_symbol_font = new char[]{ 'α','β','χ','δ','ε','φ',
    'γ','η','ι','ϕ','κ','λ','μ','ν','ο','π','θ','ρ','σ','τ',
    'υ','ϖ','ω','ξ','ψ','ζ','Α','Β','Χ','Δ','Ε','Φ','Γ','Η',
    'Ι','ϑ','Κ','Λ','Μ','Ν','Ο','Π','Θ','Ρ','Σ','Τ','Υ','Ϛ',
    'Ω','Ξ','Ψ','Ζ'};
  }

  private void parse(org.w3c.dom.Node node) 
  {
    short type = node.getNodeType();
    // Node types other than these four, such as CDATA sections or processing instructions, are
    // ignored.
    switch (type) {
      case org.w3c.dom.Node.TEXT_NODE: {
        if (parse) {
          char[] characters = ((Text)node).getData().toCharArray();
          characters(characters, 0, characters.length);
        }
        break;
        }

      case org.w3c.dom.Node.COMMENT_NODE:
        // Only the clipboard fragment between these markers is passed on
        if (((Comment)node).getData().indexOf("StartFragment") != -1) {
          parse = true;
          startElement("body", null);
        } else
        if (((Comment)node).getData().indexOf("EndFragment") != -1) {
          parse = false;
          endElement("body");
        }
	break;

      case org.w3c.dom.Node.DOCUMENT_NODE:
         {
          NodeList childs = node.getChildNodes();
          int k = childs.getLength();
          for (int i = 0; i < k; i++)
            parse(childs.item(i));
          break;
        }

      case org.w3c.dom.Node.ELEMENT_NODE:
        {
          String name = (((Element)node).getTagName());
          // Children are visited even outside the fragment because the marker comments can be
          // nested anywhere; the flag is read again after the children since a marker among them
          // may have changed it.
          if (parse)
            startElement(name, node.getAttributes());
          NodeList childs = node.getChildNodes();
          int k = childs.getLength();
          for (int i = 0; i < k; i++)
            parse(childs.item(i));
          if (parse)
            endElement(name);
          break;
        }
    }
  }

  public void parse(org.w3c.dom.Node node, HTMLEditorKit.ParserCallback cb) 
  {
    callback = cb;
    parse (node);
  }

  public void startElement(String name, NamedNodeMap attributes) 
  {
    HTML.Tag t = HTML4.getTag(name);
    if (t != null) {
        MutableAttributeSet m_attrs = getAttributeSet(attributes);
        if (t == HTML.Tag.TR ||
            t == HTML.Tag.TD ||
            t == HTML.Tag.TABLE) {
           m_attrs.removeAttribute(HTML.Attribute.WIDTH);
           m_attrs.removeAttribute(HTML.Attribute.HEIGHT);
           m_attrs.removeAttribute(HTML.Attribute.STYLE);
        }
        if (t == HTML.Tag.SPAN){
          String decl = (String) m_attrs.getAttribute(HTML.Attribute.STYLE);
          if (decl != null) {
            // The inline style is parsed with this class's own StyleSheet; a font-family of
            // "symbol", in any letter case, turns on the letter mapping until the next span end.
            AttributeSet s_decl = style.getDeclaration(decl);
            Object font_family = s_decl.getAttribute(CSS.Attribute.FONT_FAMILY);
            if (font_family != null &&  font_family.toString().equalsIgnoreCase("symbol"))
              ms_symbol_font_mapping = true;
          }
        }
        else {
	    if(t.isBlock() || t.breaksFlow())
			last_space = false;
		else if(pended_space) {
			callback.handleText(new char[] { ' ' }, -1);
			last_space = true;
		}

		pended_space = false;
		callback.handleStartTag(t, m_attrs, -1);
        }
      }
    }
}
