package app.core.callback;

public interface VersionCallback {

    void onStart();

    void onResult(String retId, String retStatus, String retMsg);
}
