/*
 * Creates ClientTemplateTransformer instances from template files. The protected factory method
 * supplies the concrete transformer type, and the public overloads cast what
 * createTransformerInternally returns to that type.
 */
package com.landarel.editor.templates;

import com.landarel.client.util.LogUtils;
import com.landarel.editor.model.NodeFactory;
import com.landarel.editor.model.SchemaInfo;
import com.landarel.util.templates.TemplateTransformer;

import java.util.HashMap;

public class ClientTemplateTransformerBuilder extends IPTemplateTransformerBuilder
{
	protected TemplateTransformer createTransformer(HashMap openTagMap, HashMap closeTagMap)
	{
		return new ClientTemplateTransformer(openTagMap, closeTagMap);
	}

  public ClientTemplateTransformer createTransformer(String path) throws Exception
	{
		return (ClientTemplateTransformer) createTransformerInternally(path);
	}

  /**
   * Uses the editor template type.
   */
  public ClientTemplateTransformer createTransformerByUri(String uri)
	{
		return createTransformerByUri(uri, EDITOR_TEMPLATE);
	}

  /**
   * Tries the schema-specific template first: a null or unregistered URI, a missing path for the
   * type, or a failed build (logged) falls back to the default file, and null is returned only if
   * that also fails. An unknown templateType throws from getTemplateLocation when schema info
   * exists, but is only logged when it reaches the default lookup.
   */
  public ClientTemplateTransformer createTransformerByUri(String uri, int templateType)
	{
		ClientTemplateTransformer result = null;
		if (uri != null)
		{
			SchemaInfo si = NodeFactory.getSchemaInfo(uri);
			if (si != null)
			{
				String path = getTemplateLocation(si, templateType);
				if (path != null)
				{
					try
					{
						result = createTransformer(path);
					}
					catch (Exception ex)
					{
						LogUtils.getLogger().error("transformer for uri " + uri + " can't be created", ex);
					}
				}
			}
		}
		// fall back to the default templates
		if (result == null)
		{
			try
			{
				result = createTransformer(getDefaultTemplateLocation(templateType));
			}
			catch (Exception ex)
			{
				LogUtils.getLogger().error("default transformer can't be created", ex);
			}
		}
		return result;
	}
}
