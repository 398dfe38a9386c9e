/*
 * Book files and pictures of the stand-in server (see stubs/README.md): EPUB or PDF built from a
 * book's chapters (a trial is the first half), and solid-colour PNGs.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: BookFiles
 * @Description: 由数据生成 EPUB、PDF 和纯色 PNG
 */
class BookFiles {

	private static final int[] COLOURS = { 0xC0392B, 0x2980B9, 0x27AE60, 0x8E44AD, 0xD35400, 0x16A085, 0x2C3E50, 0xB7950B };

	static int colour(long id) {
		return COLOURS[(int) (id % COLOURS.length)];
	}

	/** 试读本取前一半章节（至少一章） */
	private static List<JSONArray> chapters(JSONObject b, boolean trial) {
		JSONArray all = b.optJSONArray("chapters");
		int n = trial ? Math.max(1, all.length() / 2) : all.length();
		List<JSONArray> list = new ArrayList<JSONArray>();
		for (int i = 0; i < n; i++) {
			list.add(all.optJSONArray(i));
		}
		return list;
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static byte[] epub(JSONObject b, String publisher, String subject, boolean trial) throws Exception {
		List<JSONArray> chapters = chapters(b, trial);
		String title = esc(b.optString("title")), uid = "urn:bookstore-stub:" + b.optLong("id") + (trial ? ":trial" : "");
		StringBuilder manifest = new StringBuilder("<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>\n");
		StringBuilder spine = new StringBuilder(), nav = new StringBuilder();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		// mimetype 在最前且不压缩
		byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
		ZipEntry first = new ZipEntry("mimetype");
		first.setMethod(ZipEntry.STORED);
		first.setSize(mimetype.length);
		CRC32 crc = new CRC32();
		crc.update(mimetype);
		first.setCrc(crc.getValue());
		zip.putNextEntry(first);
		zip.write(mimetype);
		put(zip, "META-INF/container.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">\n<rootfiles>\n"
				+ "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>\n</rootfiles>\n</container>\n");
		for (int i = 1; i <= chapters.size(); i++) {
			JSONArray ch = chapters.get(i - 1);
			String head = esc(ch.optString(0));
			StringBuilder body = new StringBuilder("<h2>" + head + "</h2>");
			for (int j = 1; j < ch.length(); j++) {
				body.append("<p>").append(esc(ch.optString(j))).append("</p>");
			}
			put(zip, "OEBPS/ch" + i + ".xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\" \"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\">\n"
					+ "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + head + "</title></head>\n<body>\n" + body
					+ "\n</body>\n</html>\n");
			manifest.append("<item id=\"ch").append(i).append("\" href=\"ch").append(i)
					.append(".xhtml\" media-type=\"application/xhtml+xml\"/>\n");
			spine.append("<itemref idref=\"ch").append(i).append("\"/>\n");
			nav.append("<navPoint id=\"np").append(i).append("\" playOrder=\"").append(i).append("\"><navLabel><text>")
					.append(head).append("</text></navLabel><content src=\"ch").append(i).append(".xhtml\"/></navPoint>\n");
		}
		put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"bookid\">\n"
				+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:opf=\"http://www.idpf.org/2007/opf\">\n"
				+ "<dc:title>" + title + "</dc:title>\n<dc:creator>" + esc(b.optString("author")) + "</dc:creator>\n"
				+ "<dc:subject>" + esc(subject) + "</dc:subject>\n<dc:publisher>" + esc(publisher) + "</dc:publisher>\n"
				+ "<dc:description>" + esc(StubServer.desc(b)) + "</dc:description>\n<dc:language>zh-CN</dc:language>\n"
				+ "<dc:identifier id=\"bookid\">" + uid + "</dc:identifier>\n</metadata>\n"
				+ "<manifest>\n" + manifest + "</manifest>\n<spine toc=\"ncx\">\n" + spine + "</spine>\n</package>\n");
		put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">\n"
				+ "<head><meta name=\"dtb:uid\" content=\"" + uid + "\"/></head>\n"
				+ "<docTitle><text>" + title + "</text></docTitle>\n<navMap>\n" + nav + "</navMap>\n</ncx>\n");
		zip.close();
		return bytes.toByteArray();
	}

	private static void put(ZipOutputStream zip, String name, String text) throws Exception {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}

	/** 每章一页：书名和页码、章名、正文（每行 26 字） */
	static byte[] pdf(JSONObject b, boolean trial) throws Exception {
		List<JSONArray> chapters = chapters(b, trial);
		int n = chapters.size();
		List<String> objects = new ArrayList<String>();
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < n; i++) {
			kids.append(6 + 2 * i).append(" 0 R ");
		}
		objects.add("<< /Type /Catalog /Pages 2 0 R >>");
		objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + n + " >>");
		objects.add("<< /Type /Font /Subtype /Type0 /BaseFont /STSong-Light /Encoding /UniGB-UCS2-H /DescendantFonts [4 0 R] >>");
		objects.add("<< /Type /Font /Subtype /CIDFontType0 /BaseFont /STSong-Light"
				+ " /CIDSystemInfo << /Registry (Adobe) /Ordering (GB1) /Supplement 2 >> /FontDescriptor 5 0 R /DW 1000 >>");
		objects.add("<< /Type /FontDescriptor /FontName /STSong-Light /Flags 6 /FontBBox [-25 -254 1000 880]"
				+ " /ItalicAngle 0 /Ascent 880 /Descent -120 /CapHeight 880 /StemV 93 >>");
		for (int i = 0; i < n; i++) {
			JSONArray ch = chapters.get(i);
			StringBuilder text = new StringBuilder("BT /F1 10 Tf 40 560 Td " + hex(b.optString("title") + "  " + (i + 1) + "/" + n)
					+ " Tj /F1 16 Tf 0 -40 Td " + hex(ch.optString(0)) + " Tj /F1 12 Tf 20 TL 0 -14 Td");
			for (int j = 1; j < ch.length(); j++) {
				String para = ch.optString(j);
				for (int k = 0; k < para.length(); k += 26) {
					text.append(" T* ").append(hex(para.substring(k, Math.min(para.length(), k + 26)))).append(" Tj");
				}
			}
			text.append(" ET");
			objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 420 595] /Resources << /Font << /F1 3 0 R >> >> /Contents "
					+ (7 + 2 * i) + " 0 R >>");
			objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
		}
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		List<Integer> offsets = new ArrayList<Integer>();
		for (int i = 0; i < objects.size(); i++) {
			offsets.add(pdf.length());
			pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) {
			pdf.append(String.format("%010d 00000 n \n", offset));
		}
		pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref)
				.append("\n%%EOF\n");
		// 全部是 ASCII（文字用十六进制 UCS-2），字符数即字节数
		return pdf.toString().getBytes(StandardCharsets.US_ASCII);
	}

	/** UCS-2 大端的十六进制串 */
	private static String hex(String s) {
		StringBuilder sb = new StringBuilder("<");
		for (char c : s.toCharArray()) {
			sb.append(String.format("%04X", (int) c));
		}
		return sb.append(">").toString();
	}

	/** w x h 的纯色 PNG（RGB，8 位） */
	static byte[] png(int w, int h, int rgb) throws Exception {
		byte[] raw = new byte[h * (1 + 3 * w)];
		for (int y = 0, i = 0; y < h; y++) {
			raw[i++] = 0;
			for (int x = 0; x < w; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!deflater.finished()) {
			idat.write(buf, 0, deflater.deflate(buf));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
