/*
 * Binds the generic TemplateTransformer to JDOM elements. Every node it meets gets a
 * ServerFlowContext for its template calls, and templates are chosen by the element's local name.
 */
package com.landarel.web.templates;

import com.landarel.util.templates.FlowContext;
import com.landarel.util.templates.TemplateTransformer;

import java.util.HashMap;

import org.jdom.Element;

/**
 * Contains a facility operating in server way which run transformations
 * using templates module.
 * Converts tag structures to HTML or text
 */
public class ServerTemplateTransformer extends TemplateTransformer {

  public ServerTemplateTransformer(HashMap openTemplateMap, HashMap closeTemplateMap) {
    super(openTemplateMap, closeTemplateMap);
  }

  /**
   * Returns constructed <code>ServerFlowContext</code> object
   * @see TemplateTransformer
   */
  protected FlowContext createFlowContext(Object node, boolean isNodeUsed, boolean ignoreHtml) {
    return new ServerFlowContext((Element) node, isNodeUsed, ignoreHtml);
  }

  protected String getNodeKey(Object node) {
    // Uses the local name without the namespace, so same-named elements from different namespaces
    // share one template.
    return ((Element) node).getName();
  }

  /**
   * Transforms element to string according template from cache
   * @param element any JDOM tag element
   * @param transformType transformation type (see TemplateTransformer)
   * @return HTML or text coded element
   */
  public String transform(Element element, int transformType) {
    // The cast to Object selects the base overload, so this call does not recurse into itself.
    return transform((Object) element, transformType);
  }
}
