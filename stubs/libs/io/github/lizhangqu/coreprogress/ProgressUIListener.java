// Stand-in for the core-progress library: receives download progress on the main thread.
package io.github.lizhangqu.coreprogress;

public abstract class ProgressUIListener {

    public abstract void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed);

    public void onUIProgressStart(long totalBytes) {
    }

    public void onUIProgressFinish() {
    }
}
