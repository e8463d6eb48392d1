/*
 * Deletes, copies and creates files and directories, choosing per call between java.io File
 * operations and Storage Access Framework document calls. On Lollipop or later a path containing
 * storagePrefix is a SAF path and is mapped to a document URI under the granted tree in baseUri.
 * Any SAF operation throws NoPermissionException when no tree is granted or the document call
 * fails. The grant comes from requestTreeAccess, whose picker result must reach onActivityResult,
 * which persists the URI and reruns init. The lazily built single instance reads preferences
 * through AppContextHolder, so its Context must be set before getInstance.
 */
package com.renvofen.cam.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;

import com.renvofen.cam.exceptions.NoPermissionException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.List;

import static com.renvofen.cam.utils.SdkVersionUtils.isLollipopOrLater;

public class ExternalStorageManager {

	private static ExternalStorageManager instance;
	/**
	 * Tree URI string from SharedPreferences or the picker; null or empty makes every SAF
	 * operation throw NoPermissionException.
	 */
	private String baseUri;
	/**
	 * Document id of the granted tree root, used by getTreeId as the start of every document id.
	 */
	private String treeDocumentId;
	/**
	 * Set only on Lollipop or later; while it is null, isSafPath is false and every call takes the
	 * java.io branch.
	 */
	private String storagePrefix;

	private ExternalStorageManager() {
		baseUri = loadBaseUri();
		init();
	}

	/**
	 * Builds the instance at most once under the class lock; the inner null check stops a thread
	 * that waited on the lock from constructing a second one.
	 */
	public static ExternalStorageManager getInstance() {
		if (instance == null) {
			synchronized (ExternalStorageManager.class) {
				if (instance == null) {
					instance = new ExternalStorageManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Re-takes the persisted read and write grant on the saved tree and caches its document id. If
	 * either step throws, baseUri is cleared so later SAF calls throw NoPermissionException
	 * instead of using a tree that could not be granted.
	 */
	private void init() {
		if (isLollipopOrLater()) {
			if (!TextUtils.isEmpty(baseUri)) {
				try {
					AppContextHolder.getContext().getContentResolver()
							.takePersistableUriPermission(Uri.parse(baseUri),
									Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					treeDocumentId = DocumentsContract.getTreeDocumentId(Uri.parse(baseUri));
				} catch (Exception e) {
					baseUri = null;
				}
			}
			storagePrefix = StoragePaths.sdCardPath;
		}
	}

	/**
	 * Dispatches on whether the path is a directory right now; a missing path goes to deleteFile.
	 */
	public boolean delete(String path) throws Exception{
		File f = new File(path);
		if (f.isDirectory()) {
			return deleteDirectory(f.getAbsolutePath());
		} else {
			return deleteFile(f.getAbsolutePath());
		}
	}

	/**
	 * For a SAF path a failed delete throws NoPermissionException instead of returning false; a
	 * local path returns File.delete's result, which is false for a missing file.
	 */
	public boolean deleteFile(String path) throws Exception {
		boolean result;
		if (isLollipopOrLater() && isSafPath(path)) {
			if (TextUtils.isEmpty(baseUri)) {
				throw new NoPermissionException();
			}
			DocumentFile target = getDocumentFile(path);
			if(!target.delete()) {
				throw new NoPermissionException();
			}
			result = true;
		} else {
			result = new File(path).delete();
		}
		return result;
	}

	/**
	 * A SAF directory is removed with one deleteDocument call on the directory document; a local
	 * directory goes through deleteRecursively.
	 */
	public boolean deleteDirectory(String path) throws Exception {
		boolean result;
		if (isLollipopOrLater() && isSafPath(path)) {
			if (TextUtils.isEmpty(baseUri)) {
				throw new NoPermissionException();
			}
			if(!deleteDocument(getDocumentUri(path))) {
				throw new NoPermissionException();
			}
			result = true;
		} else {
			result = deleteRecursively(new File(path));
		}
		return result;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private boolean deleteDocument(Uri uri) throws FileNotFoundException {
		return DocumentsContract.deleteDocument(AppContextHolder.getContext().getContentResolver(), uri);
	}

	/**
	 * Deletes children depth first, then the file itself, stopping at the first failure so the
	 * parent stays in place; a StackOverflowError from very deep nesting yields false.
	 */
	private boolean deleteRecursively(File file) throws Exception {
		try {
			if (file.isDirectory()) {
				String[] children = file.list();
				for (int i = 0; i < children.length; i++) {
					boolean success = deleteRecursively(new File(file, children[i]));
					if (!success) {
						return false;
					}
				}
			}
			return file.delete();
		} catch (StackOverflowError e) {
			return false;
		}
	}

	/**
	 * Takes the SAF branch if either end is a SAF path, so a copy between local storage and the
	 * tree also goes through copyDirectory, which accepts a file or a directory; false from there
	 * becomes NoPermissionException.
	 */
	public boolean copy(String from, String to) throws Exception {
		boolean result;
		if (isLollipopOrLater() && (isSafPath(from) || isSafPath(to))) {
			if (TextUtils.isEmpty(baseUri)) {
				throw new NoPermissionException();
			}
			if(!copyDirectory(from, to)) {
				throw new NoPermissionException();
			}
			result = true;
		} else {
			result = copyLocal(from, to);
		}
		return result;
	}

	/**
	 * Mirrors the source onto the destination: a file source is copied directly. Otherwise the
	 * destination directory is created, as a directory document in its parent's document for a SAF
	 * path or with mkdirs, and then each child is copied in turn. Returns false when the source
	 * cannot be listed.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private boolean copyDirectory(String from, String to) throws Exception {
		File src = new File(from);
		if (src.isFile()) {
			return copySafFile(from, to);
		} else {
			File dest = new File(to);
			if (!dest.exists()) {
				if (isSafPath(to)) {
					createDirectoryDocument(getDocumentUri(dest.getParent()), StorageUtils.getFileName(to, true));
				} else {
					ensureDirectory(new File(to));
				}
			}
			File[] srcFiles = src.listFiles();
			if (srcFiles != null) {
				for (File f : srcFiles) {
					if (f.isFile()) {
						boolean result = copySafFile(f.getAbsolutePath(), new File(to, f.getName()).getAbsolutePath());
						if (!result) {
							return false;
						}
					} else if (f.isDirectory()) {
						// A failed nested directory copy stops the copy, like a failed file.
						if (!copyDirectory(f.getAbsolutePath(), new File(to, f.getName()).getAbsolutePath())) {
							return false;
						}
					}
				}
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Creates the destination first, as a document in the parent's document for a SAF path or as
	 * an empty local file. It then opens both ends, reading a SAF source through the
	 * ContentResolver, and hands them to transferStreams.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private boolean copySafFile(String from, String to) throws Exception {
		ContentResolver resolver = AppContextHolder.getContext().getContentResolver();
		FileOutputStream os;
		File dest = new File(to);
		if (isSafPath(to)) {
			createDocument(getDocumentUri(dest.getParent()), dest.getName());
			os = (FileOutputStream) resolver.openOutputStream(getDocumentUri(to));
		} else {
			dest.createNewFile();
			os = new FileOutputStream(to);
		}
		FileInputStream is;
		if (isSafPath(from)) {
			is = (FileInputStream) resolver.openInputStream(getDocumentUri(from));
		} else {
			is = new FileInputStream(from);
		}
		return transferStreams(is, os);
	}

	/**
	 * java.io counterpart of copyDirectory; mkdirs also creates missing parents of the
	 * destination, and the first failed child copy returns false.
	 */
	private boolean copyLocal(String from, String to) throws Exception {
		File src = new File(from);
		File dest = new File(to);
		if (src.isFile()) {
			return copyLocalFile(src, dest);
		} else {
			if (!dest.exists()) {
				dest.mkdirs();
			}
			File[] srcFiles = src.listFiles();
			for (File f : srcFiles) {
				if (f.isFile()) {
					boolean result = copyLocalFile(new File(f.getPath()), new File(to + "/" + f.getName()));
					if (!result) {
						return false;
					}
				} else if (f.isDirectory()) {
					if (!copyLocal(f.getPath(), to + "/" + f.getName())) {
						return false;
					}
				}
			}
			return true;
		}
	}

	/**
	 * Copies in chunks of at most 2 MiB, sizing the last buffer to the bytes left, so a 5 MiB
	 * source uses buffers of 2, 2 and 1 MiB. Each write is forced to the storage device before the
	 * next read. An empty source closes both ends and returns true at once.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private boolean transferStreams(FileInputStream is, FileOutputStream os) throws Exception{
		FileChannel srcChannel = is.getChannel();
		FileChannel destChannel = os.getChannel();
		int bufferSize = 2 * 1024 * 1024;
		while (true) {
			// The loop ends only here, once the read position equals the source size.
			if (srcChannel.position() == srcChannel.size()) {
				srcChannel.close();
				destChannel.close();
				is.close();
				os.close();
				return true;
			}
			if((srcChannel.size() - srcChannel.position()) < bufferSize) {
				bufferSize = (int) (srcChannel.size() - srcChannel.position());
			} else {
				bufferSize = 2 * 1024 * 1024;
			}
			ByteBuffer buffer = ByteBuffer.allocateDirect(bufferSize);
			srcChannel.read(buffer);
			buffer.flip();
			destChannel.write(buffer);
			destChannel.force(false);
		}
	}

	/**
	 * Opening the FileOutputStream creates dest or truncates an existing file.
	 */
	private boolean copyLocalFile(File src, File dest) throws Exception {
		FileInputStream is = new FileInputStream(src);
		FileOutputStream os = new FileOutputStream(dest);
		return transferStreams(is, os);
	}

	/**
	 * The SAF branch confirms the new directory with an existence check and throws
	 * NoPermissionException when it is absent; the local branch also succeeds when the directory
	 * already exists.
	 */
	public boolean makeDirectory(String base, String name) throws Exception {
		boolean result;
		if (isLollipopOrLater() && isSafPath(base)) {
			if (TextUtils.isEmpty(baseUri)) {
				throw new NoPermissionException();
			}
			Uri uri = createDirectoryDocument(getDocumentUri(base), name);
			if (DocumentFile.fromSingleUri(AppContextHolder.getContext(), uri).exists()) {
				result = true;
			} else {
				throw new NoPermissionException();
			}
		} else {
			result = ensureDirectory(new File(base, name));
		}
		return result;
	}

	private boolean ensureDirectory(File file) {
		if (file.exists() && file.isDirectory()) {
			return true;
		} else {
			return file.mkdirs();
		}
	}

	/**
	 * The DocumentsContract directory MIME type makes the provider create a directory rather than
	 * a file.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private Uri createDirectoryDocument(Uri uri, String displayName) throws FileNotFoundException {
		ContentResolver resolver = AppContextHolder.getContext().getContentResolver();
		return DocumentsContract.createDocument(resolver, uri, "vnd.android.document/directory", displayName);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private Uri createDocument(Uri uri, String displayName) throws FileNotFoundException {
		ContentResolver resolver = AppContextHolder.getContext().getContentResolver();
		return DocumentsContract.createDocument(resolver, uri, null, displayName);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private DocumentFile getDocumentFile(String path) {
		return DocumentFile.fromSingleUri(AppContextHolder.getContext(), getDocumentUri(path));
	}

	/**
	 * Joins the tree root id with the path's part after storagePrefix: with prefix "/sd" and path
	 * "/sd/DCIM/a.jpg" the document id is treeDocumentId followed by "/DCIM/a.jpg".
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private Uri getDocumentUri(String path) {
		return DocumentsContract.buildDocumentUriUsingTree(Uri.parse(baseUri), getTreeId(path) + getRelativePath(path));
	}

	private String getTreeId(String path) {
		return treeDocumentId;
	}

	/**
	 * A null or empty path, or an unset prefix, is never a SAF path.
	 */
	private boolean isSafPath(String path) {
		return !android.text.TextUtils.isEmpty(path) &&
				!android.text.TextUtils.isEmpty(storagePrefix) &&
				(path.startsWith(storagePrefix) || (path.indexOf(storagePrefix) >= 0));
	}

	/**
	 * Drops as many leading characters as storagePrefix has; returns null for a null or empty
	 * path.
	 */
	private String getRelativePath(String fullPath) {
		return !android.text.TextUtils.isEmpty(fullPath) ? fullPath.substring(fullPath.indexOf(fullPath) +
				storagePrefix.length()) : null;
	}

	/**
	 * Accepts only the root of a volume other than primary. "vol:" splits to one element because
	 * split drops trailing empty strings, so it passes. "primary:" is rejected by name, and
	 * "vol:DCIM" gives two elements and is rejected.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private boolean isSdCardTreeUri(Uri treeUri) {
		if(!isTreeUri(treeUri)) return false;
		String docId = DocumentsContract.getTreeDocumentId(treeUri);
		String[] split = docId.split(":");
		return split.length == 1 && !split[0].equalsIgnoreCase("primary");
	}

	/**
	 * Commits synchronously under the file and key "savebaseuri", the same pair loadBaseUri reads,
	 * which returns null when nothing was saved.
	 */
	private void saveBaseUri(String uri) {
		baseUri = uri;
		Context context = AppContextHolder.getContext();
		SharedPreferences sp = context.getSharedPreferences("savebaseuri",
				Context.MODE_PRIVATE);
		sp.edit().putString("savebaseuri", uri).commit();
	}

	private String loadBaseUri() {
		Context context = AppContextHolder.getContext();
		SharedPreferences sp = context.getSharedPreferences("savebaseuri",
				Context.MODE_PRIVATE);
		return sp.getString("savebaseuri", null);
	}

	private boolean isTreeUri(final Uri uri) {
		final List<String> paths = uri.getPathSegments();
		return (paths.size() >= 2 && "tree".equals(paths.get(0)));
	}

	/**
	 * Returns true only for a matching request code, RESULT_OK, Lollipop or later and an SD card
	 * tree root. The URI is then saved and init runs again so treeDocumentId and the grant follow
	 * the new tree.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent resultData) {
		boolean result = false;
		if(isRequestCode(requestCode)) {
			if (resultCode == Activity.RESULT_OK) {
				Uri treeUri = resultData.getData();
				if (isLollipopOrLater() && isSdCardTreeUri(treeUri)) {
					saveBaseUri(treeUri.toString());
					init();
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Must equal the request code that requestTreeAccess passes to startActivityForResult.
	 */
	public boolean isRequestCode(int code){
		return code == 1640;
	}

	/**
	 * Does nothing before Lollipop; otherwise opens the system tree picker, whose result arrives
	 * in the activity's onActivityResult.
	 */
	public void requestTreeAccess(Activity activity) {
		if (isLollipopOrLater()) {
			Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
			try {
				activity.startActivityForResult(intent, 1640);
			} catch (Exception e) {
				// no activity available to pick a document tree
			}
		}
	}

}
