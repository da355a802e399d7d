package app.net;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

import logging.Logger;

/**
 * Writes the log lines between two dates, at most limit of them (the latest), to a file.
 */
class LogFileWriter {
    private int limit = Integer.MAX_VALUE;

    void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Returns the file, or null when it could not be written.
     */
    File write(Context context, Date start, Date end, File dir) {
        List<String> lines = Logger.between(start, end);
        lines = lines.subList(Math.max(0, lines.size() - limit), lines.size());
        // Named by both times in epoch ms, so the same range writes the same file again.
        File file = new File(dir, "log_" + start.getTime() + "_" + end.getTime() + ".txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (String line : lines) {
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            }
            return file;
        } catch (IOException e) {
            return null;
        }
    }
}
