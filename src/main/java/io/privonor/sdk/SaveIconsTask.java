/*
 * Copies the given map of app id to icon URL. One named background thread then downloads each URL
 * and writes the bytes to a PNG file named after the app id. A failed icon is logged and skipped,
 * so the remaining icons are still saved.
 */
package io.privonor.sdk;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A background task that downloads the partner apps' icons into the app's files, as
 * privonor-icons/&lt;app id&gt;.png.
 */
final class SaveIconsTask {
    private final String name;
    private final Map<String, String> iconUrls;

    SaveIconsTask(String name, HashMap<String, String> iconUrls) {
        this.name = name;
        // Copied, so later changes to the caller's map do not reach the running thread.
        this.iconUrls = new HashMap<>(iconUrls);
    }

    void execute(Context context) {
        // The application context is used, so the thread keeps no activity alive.
        final Context app = context.getApplicationContext();
        new Thread(() -> {
            File folder = new File(app.getFilesDir(), "privonor-icons");
            // mkdirs returns false when the folder already exists; the result is ignored, and a
            // folder that truly is missing shows up as an IOException for each file.
            folder.mkdirs();
            for (Map.Entry<String, String> icon : iconUrls.entrySet()) {
                try (OutputStream out = new FileOutputStream(new File(folder, icon.getKey() + ".png"))) {
                    out.write(BackEndClient.getInstance(app).download(icon.getValue()));
                } catch (IOException e) {
                    SdkLog.debug("Could not save the icon of " + icon.getKey() + ": " + e.getMessage());
                }
            }
        }, name).start();
    }
}
