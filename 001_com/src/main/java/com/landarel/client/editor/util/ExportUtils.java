/*
 * Exports an editor tab's document as HTML or PDF. The public file-based saveAsHtml opens the
 * target file and hands it to a private variant. That variant saves attachments through
 * AttachmentLocalSaver, derives a folder named after the file without its extension, renders the
 * tree through ViewModeUtils.generateText, and then copies the collected resources into that
 * folder. saveAsPdf runs the same variant into memory, parses the HTML with iText's HTMLWorker and
 * writes the elements into a PDF at the same path. A second public overload renders only selected
 * nodes and fills the caller's link map and resource set.
 */
package com.landarel.client.editor.util;

import com.landarel.client.editor.EditorTab;
import com.landarel.client.util.AttachmentLocalSaver;
import com.landarel.client.util.LogUtils;
import com.landarel.editor.IPEditorKit;
import com.landarel.editor.model.Node;
import com.landarel.editor.model.TagNode;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;

import com.lowagie.text.DocListener;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.Image;
import com.lowagie.text.html.simpleparser.ChainedProperties;
import com.lowagie.text.html.simpleparser.HTMLWorker;
import com.lowagie.text.html.simpleparser.ImageProvider;
import com.lowagie.text.pdf.PdfWriter;

public class ExportUtils {
	
	/**
	 * The writer is closed in finally, so a failed export still releases the file, though it may
	 * be left partly written.
	 */
	public static void saveAsHtml(String fileName, EditorTab editorTab) throws Exception {
		Writer out = new FileWriter(fileName);
		try{
			saveAsHtml(fileName, editorTab, out);
		}finally{
			out.close();
		}
	}
	
	private static void saveAsHtml(String fileName, EditorTab editorTab, Writer out) throws Exception {
		TagNode rootNode = editorTab.getIpDocument().getRootNode();
		IPEditorKit kit = editorTab.getIPEditorKit();
		
		// The returned map goes to the renderer, which uses it when writing attachment links.
		Map attachmentLocalLinkMap = AttachmentLocalSaver.saveAttachmentsLocally(fileName, editorTab.getIpDocument());
		Set resourcesToBeSaved = new HashSet();
		
		// For "/home/u/report.html" the folder is "/home/u/report" and baseUrl is "report"; a name
		// with no dot, or whose only dot is at index 0 such as ".html", is used whole.
		int extNum = fileName.lastIndexOf('.');
		String localFilesFolderName = extNum>0? fileName.substring(0,extNum) : fileName;
		String baseUrl = new File(localFilesFolderName).getName();
		
		// Rendering is what fills resourcesToBeSaved, so the copy step must come after it.
		saveAsHtml(rootNode, kit, baseUrl, out, attachmentLocalLinkMap, resourcesToBeSaved);
		
		//copy the collected resources into the folder next to the html file
		saveResourcesLocally(localFilesFolderName, resourcesToBeSaved);
	}
	
	/**
	 * The given writer is closed through its BufferedWriter wrapper on success and failure alike,
	 * so callers cannot write to it afterwards.
	 */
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
			
			// The image links are merged into the caller's map, so the caller sees the added
			// entries after return.
			Map map = AttachmentLocalSaver.saveImagesLocally(fileName, editorTab.getIpDocument());
			attachmentRelativeLinkMap.putAll(map);
			
			String html = ViewModeUtils.generateText(selectedNodes, editorTab.getIPEditorKit(), baseUrl, attachmentRelativeLinkMap, resourcesToBeSaved);
			
			// Collapses a line break directly followed by an attribute-less paragraph opening,
			// e.g. "<br>\n<p >" becomes "<p>"; the pattern has no regex metacharacters, so it
			// matches literally.
			html = html.replaceAll("<br>\n<p >", "<p>");
			
			out = new BufferedWriter(writer);
			out.write(html);
			
			// Only URLs starting with "ipadlocal" are copied here, unlike the whole-document
			// export, which copies all of them.
			saveLocalResources(localFilesFolderName, resourcesToBeSaved);
			
		}finally{
			if(out!=null){
				out.close();
			}
		}
	}
	
	public static void saveAsPdf(String fileName, EditorTab editorTab) throws Exception{
		//the html of the html export, its files saved next to the pdf file as for an html file of that name
		StringWriter html = new StringWriter();
		saveAsHtml(fileName, editorTab, html);
		
		// Relative image sources resolve against the PDF's own URL, so "report/x.png" next to
		// "/home/u/report.pdf" loads "/home/u/report/x.png", the folder the HTML step just filled.
		final URL base = new File(fileName).toURI().toURL();
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("img_provider", new ImageProvider() {
			public Image getImage(String src, HashMap attrs, ChainedProperties cprops, DocListener doc) {
				try {
					return Image.getInstance(new URL(base, src));
				} catch (Exception e) {
					// Any load failure is rethrown as iText's unchecked ExceptionConverter, which
					// aborts the parse.
					throw new ExceptionConverter(e);
				}
			}
		});
		//without its style sheet, which the worker would print as text
		List elements = HTMLWorker.parseToList(new StringReader(html.toString().replaceFirst("(?s)<style.*?</style>", "")), null, props);
		
		Document pdf = new Document();
		// The writer must be attached before open so that added elements reach the file; close in
		// finally completes the PDF.
		PdfWriter.getInstance(pdf, new FileOutputStream(fileName));
		pdf.open();
		try{
			for (int i = 0; i < elements.size(); i++) {
				pdf.add((Element) elements.get(i));
			}
		}finally{
			pdf.close();
		}
	}
	
	/**
	 * 
	 * @param fileName file location
	 * @param resourceNames resource URLs; those not starting with "ipadlocal" are skipped
	 */
	private static void saveLocalResources(String fileName, Collection resourceNames){
		Iterator ir = resourceNames.iterator();
		// The folder is created whenever the collection is non-empty, even if every entry is later
		// skipped by the prefix check.
		if(ir.hasNext()){
			File fold = new File(fileName);
			fold.mkdirs();
		}
		
		while(ir.hasNext()){
			String url = (String)ir.next();
			if(!url.startsWith("ipadlocal")){
				continue;
			}
			// The slash is kept: ".../img/x.png" gives "/x.png", which is then joined under the
			// folder.
			String fileUrl = url.substring(url.lastIndexOf('/'));
			
			try {
				File toFile = new File(fileName+File.separator+fileUrl);
				FileUtils.copyURLToFile(new URL(url), toFile);
			} catch (MalformedURLException e) {
				// Each failed copy is logged and skipped, and the remaining resources are still
				// copied.
				LogUtils.log(e);
			} catch (IOException e) {
				LogUtils.log(e);
			}
		}
		
	}
	
	/**
	 * Unlike saveLocalResources, this copies every collected URL with no prefix filter.
	 */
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
