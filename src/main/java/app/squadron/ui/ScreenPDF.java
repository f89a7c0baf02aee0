/*
 * Displays one PDF bundled in the app's assets, chosen by the int pdfType extra. Values 0 to 3
 * each name one file, and any other value or a missing extra leaves the viewer empty. The title
 * extra sets the header and falls back to a generic document string when it is null or empty. A
 * true hideNavigation extra leaves out the bottom bar.
 */
package app.squadron.ui;

import app.squadron.util.DebugLog;
import app.squadron.analytics.AnalyticsLogger;
import app.crypto.StringUtils;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.squadron.isuzu.R;

import com.github.barteksc.pdfviewer.PDFView;

public class ScreenPDF extends AppCompatActivity {

    @Override public void onCreate(Bundle savedInstanceState) {

        DebugLog.logDebug(getResources().getInteger(R.integer.lang_checker)+" lang_checker", getClass());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);




        BlockHeader blockHeader = new BlockHeader(this);
        LinearLayout parentLayout = (LinearLayout)findViewById(R.id.parentLayout);
        parentLayout.addView(blockHeader, 0);

        Intent receivedIntent = this.getIntent();
        String title = receivedIntent.getStringExtra("title");
        blockHeader.setHeaderText(StringUtils.isNullOrEmpty(title)?getString(R.string.more_doc_view):title);

        blockHeader.setBackButton(false);


        boolean hideNavigation = receivedIntent.getBooleanExtra("hideNavigation", false);

        if (!hideNavigation) {
            BlockBottom blockBottom = new BlockBottom(this, 3);
            parentLayout.addView(blockBottom);
        }




        // The type is read only when the extra is present; a missing extra is just logged.
        if (receivedIntent.hasExtra("pdfType")) {
            String pdfName = null;

            switch (receivedIntent.getIntExtra("pdfType", 0)){
                case 0:
                    pdfName = "privacy_policy_ru.pdf";
                    break;
                case 1:
                    pdfName = "car_manual.pdf";
                    break;
                case 2:
                    pdfName = "app_manual.pdf";
                    break;
                case 3:
                    pdfName = "terms_of_use.pdf";
                    break;
            }
            if (pdfName != null) {
                openPdf(pdfName);
            }
        } else {
            DebugLog.logDebug("no pdfName", getClass());
        }
    }


    public void openPdf(String name){
        DebugLog.logDebug("openDoc",getClass());

        PDFView pdfView = (PDFView)findViewById(R.id.pdfView);
        // fromAsset reads the named file from the app's assets. Pages are drawn with their
        // annotations and spaced by 10.
        PDFView.Configurator configurator = pdfView.fromAsset(name);
        configurator.enableAnnotationRendering(true);
        configurator.spacing(10);
        configurator.load();
    }

    @Override public void onResume() {
        super.onResume();

        // Switches off the entry animation and logs a screen view on every resume.
        overridePendingTransition(0,0);
        AnalyticsLogger.logScreen("PdfView", getClass().getSimpleName());
    }


    @Override
    public void onBackPressed() {
        finish();
    }
}
