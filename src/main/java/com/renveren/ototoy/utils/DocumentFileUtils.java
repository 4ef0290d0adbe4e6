/*
 * Helpers for moving downloaded content between Storage Access Framework DocumentFile trees and
 * plain java.io paths. Directory lookups go through getOrCreateDirectory, which reuses an existing
 * child of that name before creating one. copyDirectoryTree and copyFile both push bytes through
 * copyStream, using streams opened from the application context's ContentResolver, and both report
 * failure as a false return instead of an exception. getPathFromUri turns a document or file: URI
 * back into a filesystem path, and relies on getExternalStorageRoots to place volumes other than
 * the primary one.
 */
package com.renveren.ototoy.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;

import com.renveren.ototoy.OTOTOYApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DocumentFileUtils {
    private static final String TAG = DocumentFileUtils.class.getSimpleName();

    private DocumentFileUtils() {}

    /**
     * Returns the child whose display name equals name when it exists, otherwise the result of
     * createDirectory, which can be null if the provider refuses. findFile matches any child, so a
     * plain file with that name is returned as it is.
     */
    public static DocumentFile getOrCreateDirectory(DocumentFile parent, String name) {
        DocumentFile directory = parent.findFile(name);
        if (directory == null || !directory.exists()) {
            directory = parent.createDirectory(name);
        }

        return directory;
    }

    /**
     * Recursively copies src's children into dst. A source subdirectory is deleted only after its
     * own subtree copy reports success. A file whose name already exists in dst is not copied.
     * Returns false as soon as a file cannot be made, a stream cannot be opened, copied or closed,
     * or a subtree fails.
     */
    public static boolean copyDirectoryTree(DocumentFile src, DocumentFile dst) {
        // An empty src skips the loop and the method returns true.
        DocumentFile[] srcFiles = src.listFiles();

        for (DocumentFile srcFile : srcFiles) {
            if (srcFile.isDirectory()) {
                // A subdirectory is merged into a destination directory of the same name. Plain
                // files at this level are copied but never deleted here, so src keeps its own
                // top-level files even when everything succeeds.
                DocumentFile dstDir = getOrCreateDirectory(dst, srcFile.getName());
                boolean copied = copyDirectoryTree(srcFile,dstDir);
                if (copied) {
                    srcFile.delete();
                } else {
                    return false;
                }
            } else {
                DocumentFile dstFile = dst.findFile(srcFile.getName());
                // An existing destination file of the same name is never overwritten, whatever its
                // content, and counts as already copied.
                if (dstFile == null || !dstFile.exists()) {
                    try {
                        // createFile takes the source MIME type; a null result aborts the whole
                        // tree copy.
                        dstFile = dst.createFile(srcFile.getType(), srcFile.getName());
                        if (dstFile == null) {
                            return false;
                        }
                        // Both opens throw FileNotFoundException when a URI cannot be opened; the
                        // catch below turns that into false.
                        InputStream is = OTOTOYApplication.getContext().getContentResolver().openInputStream(srcFile.getUri());
                        OutputStream os = OTOTOYApplication.getContext().getContentResolver().openOutputStream(dstFile.getUri());
                        if (copyStream(is, os)) {
                            new StringBuilder("copy done:").append(srcFile.getName());
                            // A failed close counts as a failed copy, because closing the output
                            // stream is what hands the final bytes to the provider.
                            try {
                                if (is != null) {
                                    is.close();
                                }
                                if (os != null) {
                                    os.close();
                                }
                            } catch (IOException ioe) {
                                new StringBuilder("Failed: ").append(ioe.toString());
                                return false;
                            }
                        } else {
                            return false;
                        }
                    } catch (FileNotFoundException fnf) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Copies srcFile's content into an existing dstFile, then deletes the source only after both
     * the copy and the closing of the streams succeed; true only then.
     */
    public static boolean copyFile(DocumentFile srcFile, DocumentFile dstFile) {
        try {
            InputStream is = OTOTOYApplication.getContext().getContentResolver().openInputStream(srcFile.getUri());
            OutputStream os = OTOTOYApplication.getContext().getContentResolver().openOutputStream(dstFile.getUri());
            if (copyStream(is, os)) {
                new StringBuilder("copy done:").append(srcFile.getName());
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException ioe) {
                    new StringBuilder("Failed: ").append(ioe.toString());
                    return false;
                }
                // The source is removed only after the destination closed cleanly. The result of
                // delete is not checked, so true can come back while the source still exists.
                srcFile.delete();
                return true;
            }
            return false;
        } catch (FileNotFoundException fnf) {
            return false;
        }
    }

    /**
     * Returns true when the path already exists, whether as a directory or a file, or when mkdirs
     * creates it along with every missing parent. A mkdirs failure or any exception, such as a
     * SecurityException, gives false.
     */
    public static boolean ensureDirectoryExists(String dstPath) {
        File dstDir = new File(dstPath);

        try {
            if (dstDir.exists()) {
                return true;
            }

            if (dstDir.mkdirs()) {
                return true;
            }
        } catch (Exception e) {
            new StringBuilder("Failed: ").append(e.getMessage());
        }

        return false;
    }

    /**
     * Copies in 1 KB chunks until read returns -1 at end of stream; read returns 0 only for an
     * empty buffer, so the > 0 test ends the loop exactly there. Neither stream is flushed or
     * closed here; the callers close both. An IOException from either side gives false, and any
     * bytes already written stay in os.
     */
    public static boolean copyStream(InputStream is, OutputStream os) {
        final int size = 1024;
        try {
            byte[] buffer = new byte[size];
            int bytesRead = 0;
            while ((bytesRead = is.read(buffer)) > 0) {
                os.write(buffer, 0, bytesRead);
            }
            return true;
        } catch (IOException ioe) {
            new StringBuilder("Failed: ").append(ioe.toString());
            return false;
        }
    }

    /**
     * Turns a title into a single path segment by replacing each of \ : * ? " | / with '_'. For
     * example "AC/DC: Live?" becomes "AC_DC_ Live_". Every other character passes through
     * unchanged.
     */
    public static String sanitizeFileName(String str) {
        return str.replace('\\', '_')
                .replace(':', '_')
                .replace('*', '_')
                .replace('?', '_')
                .replace('"', '_')
                .replace('|', '_')
                .replace('/', '_');
    }

    /**
     * Derives a volume root from each secondary app-specific directory by cutting its path at the
     * last "/Android/data". For example /storage/ABCD-1234/Android/data/<pkg>/files/external
     * becomes /storage/ABCD-1234, which is then canonicalized when possible. Null entries, such as
     * unmounted volumes, are skipped. When no secondary root is found, one fixed fallback path is
     * added, so the array always has at least one element and callers can index [0].
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String[] getExternalStorageRoots() {
        final Context context = OTOTOYApplication.getContext();

        File[] externalDirs = context.getExternalFilesDirs("external");
        List<String> roots = new ArrayList<String>();

        for (File externalDir : externalDirs) {
            if (externalDir == null) continue;
            // Skip the primary volume; only secondary volumes are collected.
            if (externalDir.equals(context.getExternalFilesDir("external"))) continue;

            int suffixIndex = externalDir.getAbsolutePath().lastIndexOf("/Android/data");
            if (suffixIndex < 0) {
                new StringBuilder("Unexpected external file dir: ")
                        .append(externalDir.getAbsolutePath());
                continue;
            }
            String externalRoot = externalDir.getAbsolutePath().substring(0, suffixIndex);
            try {
                File file = new File(externalRoot);
                externalRoot = file.getCanonicalPath();
            } catch (IOException e) {
                // Keep non-canonical path.
            }

            roots.add(externalRoot);
        }

        if (roots.isEmpty()) {
            roots.add("/storage/sdcard1");
        }

        return roots.toArray(new String[0]);
    }

    /**
     * Maps a document id such as "primary:Music/a.flac" to a path under primary external storage,
     * and any other volume id to a path under the first secondary root. file: URIs return their
     * path; an id without a ':' and anything else yield null.
     */
    public static String getPathFromUri(Uri uri) {
        if (DocumentsContract.isDocumentUri(OTOTOYApplication.getContext(), uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // The limit of 2 keeps any later ':' inside the path part, so "primary:a:b" gives the
            // path "a:b".
            String[] split = docId.split(":", 2);
            if (split.length < 2) {
                return null;
            }

            if ("primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else {
                // The volume id is not used to choose a root; a non-primary id always resolves
                // under the first entry of getExternalStorageRoots.
                return getExternalStorageRoots()[0] + "/" + split[1];
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())){
            // Uri.getPath returns the decoded path of a file: URI.
            return uri.getPath();
        }

        return null;
    }
}
