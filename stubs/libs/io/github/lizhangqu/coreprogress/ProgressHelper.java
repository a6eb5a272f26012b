// Stand-in for the core-progress library: wraps a response body so the bytes read are reported to a listener on the main thread.
package io.github.lizhangqu.coreprogress;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

public class ProgressHelper {

    public static ResponseBody withProgress(final ResponseBody body, final ProgressUIListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final long totalBytes = body.contentLength();
        final BufferedSource source = Okio.buffer(new ForwardingSource(body.source()) {
            private long bytesRead;
            private long startTime;
            private boolean started;
            private boolean finished;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                if (!started) {
                    started = true;
                    startTime = SystemClock.elapsedRealtime();
                    handler.post(() -> listener.onUIProgressStart(totalBytes));
                }
                long read = super.read(sink, byteCount);
                if (read == -1) {
                    if (!finished) {
                        finished = true;
                        handler.post(listener::onUIProgressFinish);
                    }
                    return read;
                }
                if (read > 0) {
                    bytesRead += read;
                    final long numBytes = bytesRead;
                    final float percent = totalBytes > 0 ? (float) numBytes / totalBytes : 0f;
                    long elapsed = Math.max(1, SystemClock.elapsedRealtime() - startTime);
                    final float speed = numBytes * 1000f / elapsed;
                    handler.post(() -> listener.onUIProgressChanged(numBytes, totalBytes, percent, speed));
                }
                return read;
            }
        });
        return new ResponseBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                return totalBytes;
            }

            @Override
            public BufferedSource source() {
                return source;
            }
        };
    }
}
