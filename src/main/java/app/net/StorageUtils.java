/*
 * True only when external storage is mounted for reading and writing.
 */
package app.net;

import android.os.Environment;

final class StorageUtils {
    static boolean isWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
