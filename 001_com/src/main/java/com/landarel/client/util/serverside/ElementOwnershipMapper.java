package com.landarel.client.util.serverside;

import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.cache.ServerUserCache;
import com.landarel.client.serverside.services.DocumentService;
import com.landarel.client.util.LogUtils;
import com.landarel.client.util.net.OnlineStatusManager;
import com.landarel.entity.Document;

import java.util.HashMap;
import java.util.Map;

/**
 * This class maps document serial numbers and element serial numbers to each other.
 */
public class ElementOwnershipMapper {
	private static ElementOwnershipMapper Instance;
	
	/**
	 * Returns single instance of the class
	 */
	public static ElementOwnershipMapper getInstance() {
		if (Instance == null) {
			Instance = new ElementOwnershipMapper();
		}
		return Instance;
	}
	
	private Map documentIdToDocumentMap = new HashMap(13);
	private Map elementIdToDocumentMap = new HashMap(101);
	
	private ElementOwnershipMapper() {
		
	}
	
	
	/**
	 * Returns <code>true</code> if the passed document is own for the current user.
	 * Any document is treated as own while the client is online.
	 *
	 * @param documentId
	 */
	public boolean isOwnDocument(Long documentId) {
		if (!OnlineStatusManager.getInstance().isOnline()) {
			return false;
		}
			
		return true;
	}
	
	/**
	 * Returns <code>true</code> if current user is owner of the element.
	 * @param elementId element serial number
	 * @param parentElementId <i>optional</i> serial number of parent element or 
	 * <code>null</code> if parent element number is not known
	 * @return <code>true</code> if current user is owner of document where an element
	 * with the given serial number is registered
	 */
	public boolean isOwnElement(Long elementId, Long parentElementId) {
		if (!OnlineStatusManager.getInstance().isOnline()) {
			return false;
		}
		
		try {
			Document document = null;
			if (!elementIdToDocumentMap.containsKey(elementId)) {
				if (parentElementId != null && elementIdToDocumentMap.containsKey(parentElementId)) {
					document = (Document) elementIdToDocumentMap.get(parentElementId);
				}
				else {
					document = DocumentService.getDocumentOfElement(elementId);
				}
				registerElement(elementId, document);
			}
			else {
				document = (Document) elementIdToDocumentMap.get(elementId);
			}
			return ServerUserCache.getUser().getId().equals(document.getUserId());
		} catch (ServerSideException ex) {
			LogUtils.log(ex);
			return false;
		}
	}

	/**
	 * Registers element with the document
	 * @param elementId
	 * @param document
	 */
	public void registerElement(Long elementId, Document document) {
		elementIdToDocumentMap.put(elementId, document);
		if (!documentIdToDocumentMap.containsKey(document.getId())) {
			documentIdToDocumentMap.put(document.getId(), document);
		}
	}
}
