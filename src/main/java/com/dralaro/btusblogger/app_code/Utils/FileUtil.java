package com.dralaro.btusblogger.app_code.Utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Text files in UTF-8 under the app's own files folder.
 */
public class FileUtil {

    /**
     * The app's files folder, ending in a separator.
     */
    public static String GetPath(Context context) {
        // The trailing separator lets callers append a file name directly, as in GetPath(context)
        // + "a.txt".
        return context.getFilesDir().getPath() + File.separator;
    }

    /**
     * Every line of the file without its line ending, empty lines kept; a missing file throws.
     */
    public static List<String> ReadFile(String path) throws IOException {
        List<String> lines = new ArrayList<>();
        // Fixed UTF-8 on both read and write, so text reads back as written whatever the device
        // default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } finally {
            // Closing the reader closes the file stream too; a read error still propagates after
            // the close.
            reader.close();
        }
        return lines;
    }

    /**
     * Creates or overwrites the file with text.
     */
    public static void WriteFile(String path, String text) throws IOException {
        // false truncates an existing file instead of appending.
        Writer writer = new OutputStreamWriter(new FileOutputStream(path, false), "UTF-8");
        try {
            writer.write(text);
        } finally {
            writer.close();
        }
    }

    public static boolean DeleteFile(String path) {
        // Gives false, without throwing, when the file is missing or cannot be deleted.
        return new File(path).delete();
    }
}
