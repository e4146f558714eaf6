/*
 * Streams a file as an OkHttp request body in 2048-byte chunks and reports upload progress as a
 * percentage to a listener on the Android main thread. Each chunk read from disk adds to a running
 * total, posts a ProgressUpdater snapshot to a main-looper Handler, then writes the chunk to the
 * sink.
 */
package app.upload;

import android.os.Handler;
import android.os.Looper;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ProgressRequestBody extends RequestBody {

  private String mediaType;

  private File file;
  private ProgressListener listener;

  public ProgressRequestBody(File file, String mediaType, ProgressListener listener) {
    this.mediaType = mediaType;
    this.file = file;
    this.listener = listener;
  }

  @Override
  public long contentLength() {
    return file.length();
  }

  @Override
  public MediaType contentType() {
    return MediaType.parse(mediaType + "/*");
  }

  @Override
  public void writeTo(BufferedSink sink) throws IOException {
    long fileLength = file.length();
    byte[] buffer = new byte[2048];
    FileInputStream in = new FileInputStream(file);
    long uploaded = 0;
    try {
      int read;
      Handler handler = new Handler(Looper.getMainLooper());
      // An empty file ends the loop at once, so no progress is posted.
      while ((read = in.read(buffer)) != -1) {
        uploaded += read;
        // progress is reported on the main thread
        handler.post(new ProgressUpdater(uploaded, fileLength));
        sink.write(buffer, 0, read);
      }
    } finally {
      in.close();
    }
  }

  private class ProgressUpdater implements Runnable {
    private long uploaded;
    private long total;

    public ProgressUpdater(long uploaded, long total) {
      this.uploaded = uploaded;
      this.total = total;
    }

    @Override
    public void run() {
      // Integer percentage, e.g. 2048 of 8192 bytes gives 204800/8192 = 25.
      listener.onProgress((int)((100 * uploaded)/total));
    }
  }

  public interface ProgressListener {
    void onProgress(int percentage);
  }
}
