package com.nd.android.pandareader.zone.channel;

import android.content.Context;

import com.baidu.netprotocol.NdStyleFormData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The reading-club page last loaded (its channel buttons), kept in the app's files so that the
 * channel list can show the channels without asking the server again.
 */
public final class FormCache {

    private static final String FILE = "pyh_form.dat";

    private FormCache() {
    }

    public static synchronized void save(Context context, NdStyleFormData data) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), FILE)))) {
            out.writeObject(data);
        } catch (Exception e) {
            // not kept; the next load asks the server again
        }
    }

    public static synchronized NdStyleFormData load(Context context) {
        File file = new File(context.getFilesDir(), FILE);
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (NdStyleFormData) in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    public static NdStyleFormData getFormData(Context context) {
        return load(context);
    }
}
