/*
 * Stand-in for android.graphics.pdf.PdfRenderer under Robolectric, for the tests and the start only
 * (see stubs/README.md): the real renderer does not run there. Not a renderer: it reports the page
 * count read from the PDF file (its "/Type /Page" objects) and draws each page as a white sheet
 * with its page number.
 */
package pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @ClassName: ShadowPdfRenderer
 * @Description: PdfRenderer 的替身：页数取自 PDF 文件中的 /Type /Page 对象，每页画成白纸加页码
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {

	/** /Type /Page，不含 /Type /Pages */
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

	@RealObject
	private PdfRenderer realRenderer;
	private int pageCount;

	@Implementation
	protected void __constructor__(ParcelFileDescriptor input) throws IOException {
		// 读文件但不关闭：描述符归调用方所有
		FileInputStream in = new FileInputStream(input.getFileDescriptor());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bytes.write(buf, 0, n);
		}
		String text = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
		if (!text.startsWith("%PDF")) {
			throw new IOException("not a PDF file");
		}
		Matcher m = PAGE.matcher(text);
		while (m.find()) {
			pageCount++;
		}
	}

	@Implementation
	protected int getPageCount() {
		return pageCount;
	}

	@Implementation
	protected PdfRenderer.Page openPage(int index) {
		if (index < 0 || index >= pageCount) {
			throw new IllegalArgumentException("Invalid page index");
		}
		return ReflectionHelpers.callConstructor(PdfRenderer.Page.class, ClassParameter.from(PdfRenderer.class, realRenderer),
				ClassParameter.from(int.class, index));
	}

	@Implementation
	protected void close() {
	}

	/**
	 * @ClassName: ShadowPage
	 * @Description: 一页：A5 大小（420 x 595 点），画成白纸加页码
	 */
	@Implements(PdfRenderer.Page.class)
	public static class ShadowPage {

		private int index;

		@Implementation
		protected void __constructor__(PdfRenderer renderer, int index) {
			this.index = index;
		}

		@Implementation
		protected int getIndex() {
			return index;
		}

		@Implementation
		protected int getWidth() {
			// Fixed at 420 here (595 high below); the real Page gives each page's own size in
			// points.
			return 420;
		}

		@Implementation
		protected int getHeight() {
			return 595;
		}

		@Implementation
		protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
			destination.eraseColor(Color.WHITE);
			Paint paint = new Paint();
			paint.setColor(Color.BLACK);
			paint.setTextSize(destination.getWidth() / 8f);
			paint.setTextAlign(Paint.Align.CENTER);
			new Canvas(destination).drawText(String.valueOf(index + 1), destination.getWidth() / 2f,
					destination.getHeight() / 2f, paint);
		}

		@Implementation
		protected void close() {
		}
	}
}
