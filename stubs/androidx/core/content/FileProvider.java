// Stand-in for androidx.core's FileProvider: a ContentProvider that serves the app's own files
// through content://<authority>/<root>/<path> URIs, using the platform file and provider APIs.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * Unlike androidx's FileProvider, this one does not override attachInfo, so an exported provider
 * or one without grantUriPermissions is not rejected with a SecurityException.
 */
public class FileProvider extends ContentProvider {
    /** Root names in URIs: "files" is getExternalFilesDir(null), "internal" is getFilesDir(). */
    private static final String[] ROOT_NAMES = {"files", "internal"};
    private static final String[] DEFAULT_COLUMNS = {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};

    /**
     * The roots are fixed in code here, while androidx reads them from the paths XML named in the
     * provider's meta-data.
     */
    private static File root(Context context, int i) {
        return i == 0 ? context.getExternalFilesDir(null) : context.getFilesDir();
    }

    /** content://authority/<root name>/<path relative to that root>; the file must lie under a root. */
    public static Uri getUriForFile(Context context, String authority, File file) {
        String path = canonical(file);
        for (int i = 0; i < ROOT_NAMES.length; i++) {
            File dir = root(context, i);
            if (dir == null) {
                continue;
            }
            String rootPath = canonical(dir);
            if (path.startsWith(rootPath + "/")) {
                String relative = path.substring(rootPath.length() + 1);
                return new Uri.Builder().scheme("content").authority(authority)
                        .encodedPath("/" + ROOT_NAMES[i] + "/" + Uri.encode(relative, "/")).build();
            }
        }
        throw new IllegalArgumentException("Failed to find configured root that contains " + path);
    }

    private static String canonical(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
    }

    /** The file a URI of this provider names; never outside its root. */
    private File fileFor(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() >= 2) {
            for (int i = 0; i < ROOT_NAMES.length; i++) {
                File dir = root(getContext(), i);
                if (ROOT_NAMES[i].equals(segments.get(0)) && dir != null) {
                    String rootPath = canonical(dir);
                    File file = new File(dir, uri.getPath().substring(ROOT_NAMES[i].length() + 2));
                    if (canonical(file).startsWith(rootPath + "/")) {
                        return file;
                    }
                }
            }
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = fileFor(uri);
        String[] columns = projection != null ? projection : DEFAULT_COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns, 1);
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            if (OpenableColumns.DISPLAY_NAME.equals(columns[i])) {
                row[i] = file.getName();
            } else if (OpenableColumns.SIZE.equals(columns[i])) {
                row[i] = file.length();
            }
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = fileFor(uri).getName();
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            String ext = name.substring(dot + 1).toLowerCase();
            if (ext.equals("apk")) {
                return "application/vnd.android.package-archive";
            }
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (type != null) {
                return type;
            }
        }
        return "application/octet-stream";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return fileFor(uri).delete() ? 1 : 0;
    }
}
