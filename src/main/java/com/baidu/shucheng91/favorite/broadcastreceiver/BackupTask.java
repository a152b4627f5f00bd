package com.baidu.shucheng91.favorite.broadcastreceiver;

import android.os.AsyncTask;

import com.nd.android.pandareaderlib.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A backup command run off the main thread, told through marker files: the pending file (.p) while
 * it runs, then the success (.s) or failure (.f) file. A step that throws or gives nothing fails.
 */
abstract class BackupTask extends AsyncTask<Integer, Void, Boolean> {
    private final String pendingPath;
    private final String successPath;
    private final String failPath;

    BackupTask(String pendingPath, String successPath, String failPath) {
        this.pendingPath = pendingPath;
        this.successPath = successPath;
        this.failPath = failPath;
    }

    /** The command's work; whether it succeeded. */
    abstract boolean run() throws Exception;

    @Override
    protected Boolean doInBackground(Integer... params) {
        new File(successPath).delete();
        new File(failPath).delete();
        boolean done;
        try {
            write(pendingPath, "");
            done = run();
        } catch (Exception e) {
            Logger.printException(e);
            done = false;
        }
        try {
            write(done ? successPath : failPath, "");
        } catch (IOException e) {
            Logger.printException(e);
        }
        new File(pendingPath).delete();
        return done;
    }

    static String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    static void write(String path, String text) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
