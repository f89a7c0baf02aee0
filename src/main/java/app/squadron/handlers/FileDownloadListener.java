/*
 * WebView download handler that passes each requested file to the system DownloadManager, saving
 * it under the public Downloads directory, and then shows a toast.
 */
package app.squadron.handlers;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.Toast;

public final class FileDownloadListener implements DownloadListener {
  public final Context context;

  public FileDownloadListener(Context context) {
    this.context=context;
  }

  @Override
  public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
    Context context = this.context;
    // the value is not used
    int unset = DealerSingleFragment.UNSET;
    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
    // The name comes from the URL, Content-Disposition and MIME type; for example,
    // ".../files/report.pdf" with no disposition gives "report.pdf".
    String guessFileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
    request.allowScanningByMediaScanner();
    // A value of 1 is VISIBILITY_VISIBLE_NOTIFY_COMPLETED, so the notification stays after the
    // download finishes.
    request.setNotificationVisibility(1);
    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, guessFileName);
    ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    // The toast appears as soon as the request is enqueued, not when the download completes.
    Toast.makeText(context, "Downloading File", Toast.LENGTH_LONG).show();
  }
}
