/*
 * Finds the OPF package path of an EPUB. It opens the archive named in the constructor, reads
 * META-INF/container.xml as UTF-8 into one string and takes the first rootfile's full-path from it
 * with a regex.
 */
package com.lanvero.taobao.bookstore.read.epub.reader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解析EPUB文件
 * 功能：返回opf的根路径
 *
 */
public class ContainerXmlReader {
	private String path = null;
	public ContainerXmlReader(String path) {
		this.path = path;
	}
	
	/**
	 * Returns the full-path of the first rootfile in META-INF/container.xml. Returns null if
	 * reading fails or no rootfile matches. Lines are joined with a space.
	 */
	public String getContainerSection() {
		String temp = null;
		ZipFile zf;
		try {
			zf = new ZipFile(path);
			ZipEntry ze = zf.getEntry("META-INF/container.xml");
			if (ze == null) {
				zf.close();
				return null;
			}
			InputStream is = zf.getInputStream(ze);
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			StringBuffer sb =new StringBuffer();
			while (true) {
				String content = br.readLine();
				if (content==null) 
					break;
				sb.append(content).append(" ");
			}
			zf.close();
			temp = opfPath(sb.toString());

		} catch (IOException e) {
			// Read errors are only printed, so the caller then gets null.
			e.printStackTrace();
		}
		return temp;
	}
	
	/**
	 * The dots stand for the quote characters, so single or double quotes both work, but full-path
	 * must come first with media-type right after it. Example: <rootfile
	 * full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/> yields
	 * OEBPS/content.opf.
	 */
	private String opfPath(String temp) {
		String content = null;
		//<rootfile full-path="html/ch01.html" media-type="text/html"/>
		String regex = "<rootfile full-path=.(.*?).\\s+media-type=.(.*?)./>";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(temp);
		if(matcher.find()){
			content = matcher.group(1);
		}
		return content;
	}
 	
}
