/*
 * Reads an EPUB's OPF package file out of the archive and pulls three kinds of data from it by
 * regex: the spine's idrefs in reading order, the manifest href for an idref, and Dublin Core
 * metadata. getContent supplies the single-line text that the other methods expect. State is kept
 * per instance: getRegexItemref appends to the same idrefList on each call, and getMetaData
 * rewrites five keys of one shared map and returns that map.
 */
package com.lanvero.taobao.bookstore.read.epub.reader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class OpfReader {
	private List<String> idrefList = new ArrayList<String>();
	private Map<String, String> map = new HashMap<String, String>();
	/**
	 * 获取OPF文本信息
	 */
	public String getContent(String path,String filePath) throws Exception{
		// path names the EPUB archive and filePath names the entry inside it, such as the OPF path
		// that ContainerXmlReader returns.
		ZipFile zf = new ZipFile(path);
		ZipEntry ze = zf.getEntry(filePath);
		InputStream is = zf.getInputStream(ze);
		BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		StringBuffer sb = new StringBuffer();
		while (true) {
			String content = br.readLine();
			if (content==null) 
				break;
			sb.append(content).append(" ");
		}
		// The entry is read as one line, its lines joined with a space, and then whitespace
		// between tags is removed.
		String contentTemp = regexContent(sb.toString());
		br.close();
		is.close();
		zf.close();
		return contentTemp;
	}
	
	
	/**
	 * 去除换行及标签间的空白
	 */
	private String regexContent(String content) throws Exception{
		return content.replaceAll("\\n+|\\r+", "").replaceAll(">\\s+<", "><");
	}
	
	public List<String> getRegexItemref(String content){
		String spine_content = "";
		// The spine must carry toc as its first attribute; otherwise spine_content stays empty and
		// the list comes back unchanged.
		String regex_1 = "<spine toc=.(.*?).>(.*?)</spine>";
		// idref must be the first attribute. An itemref with linear="no" or other attributes still
		// matches, but its id then carries them (b" linear="no) and finds no manifest item.
		String regex_2 = "<itemref\\s+idref=.(.*?).(\\s+linear=.yes.)?(\\s)?/>";
		Pattern p_regex_1 = Pattern.compile(regex_1);
		Matcher m_p_regex_1 = p_regex_1.matcher(content);
		if (m_p_regex_1.find()) {
			spine_content = m_p_regex_1.group();
		}
		
		Pattern p_regex_2 = Pattern.compile(regex_2);
		Matcher m_p_regex_2 = p_regex_2.matcher(spine_content);
		while (m_p_regex_2.find()) {
			// Appends, so a second call on the same instance repeats every idref.
			idrefList.add(m_p_regex_2.group(1));
		}
		
		return idrefList;
	}
	
	/**
	 * 获取title的path
	 */
	public String getRegexContentTitle(String idref,String content){
		String contentTemp_2 = "";
		// idref is inserted as regex text, so characters such as '.' in an id act as pattern
		// syntax.
		String regex = "<item\\s+id=."+ idref + ".\\s+href=.(.*?).\\s+media-type=(.*?)/>";
		String regex_2 = "<manifest>(.*?)</manifest>";
		// Fallback for manifests that put href before id. Every item is compared and the last one
		// whose id equals idref wins; with no match in either form the result is an empty string.
		String regex_3 = "<item\\s+href=.(.*?).\\s+id=.(.*?).\\s+media-type=(.*?)/>";
		Pattern p_regex = Pattern.compile(regex);
		Matcher m_p_regex = p_regex.matcher(content);
		// Example: idref c1 and <item id="c1" href="Text/c1.html"
		// media-type="application/xhtml+xml"/> give Text/c1.html. Whitespace must follow the quote
		// after the id, so id c10 is not taken for c1.
		if (m_p_regex.find()) {
			contentTemp_2 = m_p_regex.group(1);
		}else {
			Pattern p_regex_2 = Pattern.compile(regex_2);
			Matcher m_p_regex_2 = p_regex_2.matcher(content);
			if (m_p_regex_2.find()) {
				String contentTemp = m_p_regex_2.group(1);
				Pattern p_regex_3 = Pattern.compile(regex_3);
				Matcher m_p_regex_3 = p_regex_3.matcher(contentTemp);
				while(m_p_regex_3.find()){
					if (m_p_regex_3.group(2).equals(idref)) {
						contentTemp_2 = m_p_regex_3.group(1);
					}
				}
			}
		}
		return contentTemp_2;
	}
	
	/**
	 * 获取OPf文件中的MetaData
	 * @param content 文本内容
	 * @return map中含有一个对应的bean
	 */
	public Map<String, String> getMetaData(String content){		
		// The dot in dc.title matches the colon of <dc:title>. Each tag must close right after its
		// name, so a tag with attributes, such as <dc:creator opf:role="aut">, is not matched and
		// gives an empty string.
		String regex_title = "<dc.title>(.*?)</dc.title>";
		String regex_creator = "<dc.creator>(.*?)</dc.creator>";
		String regex_subject = "<dc:subject>(.*?)</dc:subject>";
		String regex_publisher = "<dc.publisher>(.*?)</dc.publisher>";
		String regex_decription = "<dc.description>(.*?)</dc.description>";
		
		String title = getRegexData(regex_title, content);
		String creator = getRegexData(regex_creator, content);
		String subject = getRegexData(regex_subject, content);
		String publisher = getRegexData(regex_publisher, content);
		String decription = getRegexData(regex_decription, content);
		
		// Callers read the description under the key "decription", spelled exactly as here.
		map.put("title", title);
		map.put("creator", creator);
		map.put("subject", subject);
		map.put("publisher", publisher);
		map.put("decription", decription);		
		return map;
	}
	
	/**
	 * 根据正则表达式与文本内容返回所需的值
	 * @param regex
	 * @param content
	 * @return
	 */
	private String getRegexData(String regex,String content){
		Pattern p_regex = Pattern.compile(regex);
		Matcher m_p_regex = p_regex.matcher(content);
		String temp= "";
		if (m_p_regex.find()) {
			temp = m_p_regex.group(1);
		}
		return temp;
	}
}
