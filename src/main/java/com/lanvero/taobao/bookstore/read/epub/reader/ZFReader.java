/*
 * Scans an EPUB archive entry by entry. For each entry whose name ends in "ncx" it buffers the
 * bytes and runs them through NcxReader, keeping the resulting titles and src paths for
 * getNcxTitle and getNcxHelf. A later NCX entry replaces an earlier one's results. On failure the
 * lists keep their previous values, which are empty at first.
 */
package com.lanvero.taobao.bookstore.read.epub.reader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压EPUB文件，读取其中的NCX目录
 *
 */
public class ZFReader {
	//ZIP
	private ZipEntry ze;
	private String zname;
	private List<String> titleList = new ArrayList<String>();
	private List<String> srcList = new ArrayList<String>();
	
	
	public void getFileList(String path) {
	    try {	    	
			File file = new File(path);
			FileInputStream fis = new FileInputStream(file);
			ZipInputStream zis = new ZipInputStream(fis);
			while ((ze=zis.getNextEntry())!=null) {
				zname = ze.getName();
				// The suffix test has no dot, so "toc.ncx" matches.
				if (zname.endsWith("ncx")) {
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					byte[] b = new byte[512];
					while (true) {			
						// read returns -1 at the end of the current entry, so this loop collects
						// one entry only; the break then returns to the entry loop.
						int readbytesize = zis.read(b);
						if (readbytesize == -1) {
							os.flush();
							os.close();
							InputStream is = new ByteArrayInputStream(os.toByteArray());
							NcxReader nr = new NcxReader();
							try {
								nr.getPoint(nr.getContent(is));								
								// These fields point to this NcxReader's own lists, so they hold
								// the titles and paths of this NCX only.
								titleList = nr.getTxtList();
								srcList = nr.getSrcList();
								
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							break;
						}
						os.write(b,0,readbytesize);
					}
				}
			}
			zis.close();
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	public List<String> getNcxHelf(){
		return srcList;
	}
	public List<String> getNcxTitle(){
		return titleList;
	}
}
