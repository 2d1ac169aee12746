package com.landarel.client.editor.util;

import com.landarel.client.editor.EditorTab;
import com.landarel.client.util.AttachmentLocalSaver;
import com.landarel.client.util.LogUtils;
import com.landarel.editor.IPEditorKit;
import com.landarel.editor.model.Node;
import com.landarel.editor.model.TagNode;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;

public class ExportUtils {
	
	public static void saveAsHtml(String fileName, EditorTab editorTab) throws Exception {
		TagNode rootNode = editorTab.getIpDocument().getRootNode();
		IPEditorKit kit = editorTab.getIPEditorKit();
		
		Map attachmentLocalLinkMap = AttachmentLocalSaver.saveAttachmentsLocally(fileName, editorTab.getIpDocument());
		Set resourcesToBeSaved = new HashSet();
		
		Writer out = new FileWriter(fileName);
		
		int extNum = fileName.lastIndexOf('.');
		String localFilesFolderName = extNum>0? fileName.substring(0,extNum) : fileName;
		String baseUrl = new File(localFilesFolderName).getName();
		
		saveAsHtml(rootNode, kit, baseUrl, out, attachmentLocalLinkMap, resourcesToBeSaved);
		
		//copy the collected resources into the folder next to the html file
		saveResourcesLocally(localFilesFolderName, resourcesToBeSaved);
	}
	
	public static void saveAsHtml(TagNode rootNode, IPEditorKit kit, String baseUrl, Writer writer, Map attachmentLocalLinkMap, Set resourcesToBeSaved) throws IOException{
		BufferedWriter out = null;
		try{
			String html = ViewModeUtils.generateText(rootNode, kit, baseUrl, attachmentLocalLinkMap, resourcesToBeSaved);
			out = new BufferedWriter(writer);
			out.write(html);
		}finally{
			if(out!=null){
				out.close();
			}
		}
	}
	
	public static void saveAsHtml(Node[] selectedNodes, EditorTab editorTab, String fileName, Writer writer, Map attachmentRelativeLinkMap, Set resourcesToBeSaved) throws IOException{
		BufferedWriter out = null;
		try{
			int extNum = fileName.lastIndexOf('.');
			String localFilesFolderName = extNum>0? fileName.substring(0,extNum) : fileName;
			String baseUrl = new File(localFilesFolderName).getName();
			
			Map map = AttachmentLocalSaver.saveImagesLocally(fileName, editorTab.getIpDocument());
			attachmentRelativeLinkMap.putAll(map);
			
			String html = ViewModeUtils.generateText(selectedNodes, editorTab.getIPEditorKit(), baseUrl, attachmentRelativeLinkMap, resourcesToBeSaved);
			
			html = html.replaceAll("<br>\n<p >", "<p>");
			
			out = new BufferedWriter(writer);
			out.write(html);
			
			saveLocalResources(localFilesFolderName, resourcesToBeSaved);
			
		}finally{
			if(out!=null){
				out.close();
			}
		}
	}
	
	public static void saveAsPdf(String fileName, EditorTab editorTab) throws Exception{
		
	}
	
	/**
	 * 
	 * @param fileName file location
	 * @param resourceNames resource URLs; those not starting with "ipadlocal" are skipped
	 */
	private static void saveLocalResources(String fileName, Collection resourceNames){
		Iterator ir = resourceNames.iterator();
		if(ir.hasNext()){
			File fold = new File(fileName);
			fold.mkdirs();
		}
		
		while(ir.hasNext()){
			String url = (String)ir.next();
			if(!url.startsWith("ipadlocal")){
				continue;
			}
			String fileUrl = url.substring(url.lastIndexOf('/'));
			
			try {
				File toFile = new File(fileName+File.separator+fileUrl);
				FileUtils.copyURLToFile(new URL(url), toFile);
			} catch (MalformedURLException e) {
				LogUtils.log(e);
			} catch (IOException e) {
				LogUtils.log(e);
			}
		}
		
	}
	
	private static void saveResourcesLocally(String fileName, Collection resourcesToBeSaved) {
		Iterator ir = resourcesToBeSaved.iterator();
		
		if(ir.hasNext()){
			File file = new File(fileName);
			file.mkdirs();
		}
		
		while(ir.hasNext()){
			String url = (String)ir.next();
			String fileUrl = url.substring(url.lastIndexOf('/'));
			
			try{
				File localFile = new File(fileName + File.separator + fileUrl);
				FileUtils.copyURLToFile(new URL(url), localFile);
			}catch(MalformedURLException e){
				LogUtils.log(e);
			}catch(IOException e){
				LogUtils.log(e);
			}
		}
	}

}
