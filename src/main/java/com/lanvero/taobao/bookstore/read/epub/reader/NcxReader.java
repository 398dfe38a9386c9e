/*
 * Parses an NCX table of contents into two lists. getContent reads the stream into one line,
 * joining lines with a space and dropping the whitespace between tags. getPoint then scans each
 * navPoint and appends its label texts and content src values, and getTxtList and getSrcList
 * return the instance's own lists.
 */
package com.lanvero.taobao.bookstore.read.epub.reader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NcxReader {
	/**
	 * Each instance keeps its own lists. Each getPoint call appends to what earlier calls on the
	 * same instance collected.
	 */
	private List<String> txtList = new ArrayList<String>();
	private List<String> srcList = new ArrayList<String>();

	public NcxReader(){	
		
	}
	/**
	 * 获取NCX的文本信息
	 */
	public String getContent(InputStream filePath) throws Exception{		
		// The stream is read line by line and not closed here.
		BufferedReader br = new BufferedReader(new InputStreamReader(filePath, "UTF-8"));
		StringBuffer sb = new StringBuffer();
		while (true) {
			String content = br.readLine();
			if (content==null) 
				break;
			sb.append(content).append(" ");
		}
		return regexContent(sb.toString());
	}
	
	/**
	 * 去除换行及标签间的空白
	 */
	private String regexContent(String content) throws Exception{
		// Lines were already joined with spaces, so the tag-gap step does the work: getPoint's
		// pattern needs <navLabel><text> to be adjacent.
		return  content.replaceAll("\\n+|\\r+", "").replaceAll(">\\s+<", "><");
	
		
	}
	/**
	 * 格式化Temp的数据
	 * @param content 文本信息
	 * @param regex 正则表达式
	 * @return
	 */
	private List<String> getRegexDataList(String regex,String content){
		List<String> list = new ArrayList<String>();
		Pattern p_regex = Pattern.compile(regex);
		Matcher m_p_regex = p_regex.matcher(content);
		while (m_p_regex.find()) {
			// Only group 1 of each match is kept. &nbsp; is removed rather than turned into a
			// space, and &amp; becomes &.
			String temp = m_p_regex.group(1).replaceAll("&nbsp;", "")
											.replaceAll("&middot;", "·")
											.replaceAll("&lsquo;", "\u20041\uFFFD7")
											.replaceAll("&rsquo;", "\u20041\uFFFD7")
											.replaceAll("&ldquo;", "\u20041\uFFFD7")
											.replaceAll("&rdquo;", "\u20041\uFFFD7") 
											.replaceAll("&times;", "x")
											.replaceAll("&amp;", "&")
											.replaceAll("&#39;", "\u20041\uFFFD7")
											.replaceAll("&quot;", "\u20041\uFFFD7")
											.replaceAll("&#8364;", "\u2084"+"1"+"\uFFFD7")
											.replaceAll("&#163;", "\u00A3")
											.replaceAll("&#8212;", "\u2014"+"\uFFFD1"+"\uFFFD7"+"\uFFFD1"+"\uFFFD7");
			list.add(temp);
		}
		return list;
	}
	/**
	 * 解析所有navPoint，收集标题与对应路径
	 */
	public void getPoint(String content) {
		// The lazy match ends at the first </navPoint>, which closes the innermost point, so a
		// nested point's label and src are added right after its parent's. Example:
		// <navLabel><text>Ch 1</text></navLabel><content src="c1.html"/> adds "Ch 1" and
		// "c1.html".
		String regex_1 ="<navPoint(.*?)>(.*?)</navPoint>";
		
		Pattern p_regex_1 = Pattern.compile(regex_1);
		Matcher m_p_regex_1 = p_regex_1.matcher(content);
		while (m_p_regex_1.find()) {
			String temp = m_p_regex_1.group(2);
			String regex_text = "<navLabel><text>(.*?)</text></navLabel>";
			String regex_src = "<content\\s+src=.(.*?)./>";
			List<String> mtxtList = getRegexDataList(regex_text, temp);
			List<String> msrcList = getRegexDataList(regex_src, temp);
			txtList.addAll(mtxtList);
			srcList.addAll(msrcList);
			
		}
	}

	public List<String> getTxtList(){
		return txtList;
	}
	public List<String> getSrcList(){
		return srcList;
	}
}
