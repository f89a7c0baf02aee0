// Stand-in for android-pdf-viewer's PDFView (com.github.barteksc.pdfviewer). It takes the document
// (an asset or a file) and counts its pages (the "/Type /Page" objects of the PDF, or 1 when none
// are found), then calls the load-complete listener on the main thread; the pages are not rendered.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private String document;
    private int pageCount;

    public PDFView(Context context, AttributeSet attrs) { super(context, attrs); }

    public Configurator fromAsset(String assetName) { return new Configurator(assetName, null); }

    public Configurator fromFile(File file) { return new Configurator(file.getPath(), file); }

    public String getDocument() { return document; }

    public class Configurator {
        private final String assetName;
        private final File file;
        private boolean annotationRendering;
        private int spacing;
        private OnLoadCompleteListener onLoad;

        Configurator(String assetName, File file) { this.assetName = assetName; this.file = file; }

        /**
         * Stored only: nothing is drawn, so annotation rendering and spacing change nothing here.
         */
        public Configurator enableAnnotationRendering(boolean enable) { annotationRendering = enable; return this; }

        public Configurator spacing(int spacing) { this.spacing = spacing; return this; }

        public Configurator onLoad(OnLoadCompleteListener listener) { onLoad = listener; return this; }

        /**
         * Unlike PDFView, which loads in the background, this reads the whole document on the
         * calling thread; on a read error it only logs, and the load-complete listener is not
         * called.
         */
        public void load() {
            try (InputStream in = file != null ? new FileInputStream(file) : getContext().getAssets().open(assetName)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                Matcher m = PAGE.matcher(new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1));
                int pages = 0;
                while (m.find()) pages++;
                document = assetName;
                pageCount = Math.max(1, pages);
            } catch (IOException e) {
                Log.e("PDFView", "load error", e);
                return;
            }
            if (onLoad != null) {
                int pages = pageCount;
                OnLoadCompleteListener listener = onLoad;
                new Handler(Looper.getMainLooper()).post(() -> listener.loadComplete(pages));
            }
        }
    }
}
