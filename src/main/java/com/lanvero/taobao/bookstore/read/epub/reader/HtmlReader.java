/*
 * Turns an EPUB chapter's XHTML into a list of display pieces. getContent reads the stream into
 * one string, removing line breaks and the whitespace between tags. getHtmlAllContent cuts the
 * body into fragments and maps each one to an image path, to text with its underline span turned
 * into <u> markup, or to plain text with tags stripped and entities replaced, tried in that order.
 */
package com.lanvero.taobao.bookstore.read.epub.reader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析html 将图片转换成字符串
 */
public class HtmlReader {
	
	/**
	 * Reads in 1024-char chunks until the end; the stream is not closed here.
	 */
	public String getContent(InputStream filePath) throws Exception{		
		BufferedReader br = new BufferedReader(new InputStreamReader(filePath, "UTF-8"));
		char[] bt = new char[1024];
		StringBuffer sb = new StringBuffer();
		int len;
		while ((len = br.read(bt))!=-1) {
			sb.append(bt, 0, len);
		}
		return regexContent(sb.toString());
	}
	
	private String regexContent(String content) throws Exception{
		// Removing line breaks matters because '.' in the later patterns does not match them;
		// >\s+< turns "</p>  <p>" into "</p><p>".
		return  content.replaceAll("\\n+|\\r+", "").replaceAll(">\\s+<", "><");
	}
	
	/**
	 * 返回文章所有的文本和图片
	 */
	@SuppressWarnings("null")
	public  List<String> getHtmlAllContent(String content){
		List<String> Temp = new ArrayList<String>();		
		String regex = "<body(.*?)>(.*?)</body>";
		// Each match runs from where the last one ended through an opening tag, some text and a
		// following tag that holds a '/', so "<p>Hello</p>" is one fragment. Text after the last
		// match is not added.
		String regex_2 = "(.*?)<(.*?)>(.*?)<(.*?)/(.*?)>";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(content);
		if (matcher.find()) {
			String contentTemp = matcher.group(2);		
			Pattern pattern_2 =Pattern.compile(regex_2);
			Matcher matcher_2 = pattern_2.matcher(contentTemp);
			while(matcher_2.find()){
				// The image test comes first, so a fragment holding an image yields only its path
				// and any text in it is dropped.
				if(getHtmlAllImg(matcher_2.group()) != null){
					Temp.add(getHtmlAllImg(matcher_2.group()));
				}else if(getHtmlAllSpan(matcher_2.group()) != null){
					Temp.add(getHtmlAllSpan(matcher_2.group()));
				}else{
					Temp.add(getReplaceAllText(matcher_2.group()));
				}
			}
			return Temp;
		}
		
		return Temp;
	}
	/**
	 * 返回HTML文本下划线
	 */
	
	public String getHtmlAllSpan(String content){
		String contentTemp=null;
		// Group 1 keeps everything before the span, tags included, and text after </span> is
		// dropped: x<span class="uline">y</span>z gives x<u>y</u>. Returns null when there is no
		// such span.
		String regex = "(.*?)<span class=.uline.>(.*?)</span>";
		Pattern pattern =Pattern.compile(regex);
		Matcher matcher = pattern.matcher(content);
		if(matcher.find()){
			contentTemp = matcher.group(1)+"<u>"+matcher.group(2)+"</u>";
		}
		return contentTemp;
	}
	
	/**
	 * 返回HTML图片
	 */	
	public  String getHtmlAllImg(String content){
		//图片在这种形式中 <img class="image" src="../Images/9813cd5j221xk80.jpg"/>
		String contentTemp =null;
		// The dots around the src value match either quote. A path ending in "jpg" is kept whole;
		// otherwise it is cut right after the first "jpg" or, failing that, the first "png". One
		// leading "../" is removed, so "../Images/a.jpg" gives "Images/a.jpg". Any other source,
		// such as a .gif, gives null.
		String regex = "<img(.*?)\\s+src=.(.*?)./>";
		Pattern pattern_3 =Pattern.compile(regex);
		Matcher matcher_3 = pattern_3.matcher(content);
		
		if(matcher_3.find()){
			if(matcher_3.group(2).endsWith("jpg")){
				contentTemp =matcher_3.group(2);
				if(contentTemp.substring(0, 3).equals("../")){
					return contentTemp.substring(3);
				}
				return contentTemp;
			}else if(matcher_3.group(2).indexOf("jpg") !=-1){
				int i = matcher_3.group(2).indexOf("jpg");
				System.out.println(i);
				contentTemp = matcher_3.group(2).substring(0, i+3);
				
				if(contentTemp.substring(0, 3).equals("../")){
					return contentTemp.substring(3);
				}
				return contentTemp;
			}else if(matcher_3.group(2).indexOf("png") !=-1){
				int i = matcher_3.group(2).indexOf("png");
				System.out.println(i);
				contentTemp = matcher_3.group(2).substring(0, i+3);
				
				if(contentTemp.substring(0, 3).equals("../")){
					return contentTemp.substring(3);
				}
				return contentTemp;
			}
		}
		
		return contentTemp;
	}
	/**
	 * 返回标签之间的字符串
	 */
	private String getReplaceAllText(String content) {
		// Heading ends become line breaks before the remaining tags are stripped, and that order
		// matters because the strip would otherwise remove them. Example: "<h1>Title</h1>" becomes
		// "Title\n". &quot; and &#39; become opening curly quotes.
		return content.replaceAll("</h1>", "\n")
					  .replaceAll("</h2>", "\n")
					  .replaceAll("</h3>", "\n")
					  .replaceAll("<br />", "")
					  .replaceAll("<br/>", "")
					  .replaceAll("<(.*?)>", "")
					  .replaceAll("&nbsp;", " ")
					  .replaceAll("&middot;", "·")
					  .replaceAll("&lsquo;", "‘")
					  .replaceAll("&rsquo;", "’")
					  .replaceAll("&ldquo;", "“")
					  .replaceAll("&rdquo;", "”")
					  .replaceAll("&times;", "x")
					  .replaceAll("&quot;", "“")
					  .replaceAll("&amp;", "&")
					  .replaceAll("&#39;", "‘")
					  .replaceAll("#39;", "‘")
					  .replaceAll("&#8364;", "€")
					  .replaceAll("&#163;", "£")
					  .replaceAll("&#8212;", "——")
					  .replaceAll("&#8226;", "•");
	}
  	

	  	
}
