/*
 * Static file helpers for an Android app: recursive delete, copy and move of directory trees,
 * zipping named files into an archive, unzipping archives into memory or onto disk, plus path
 * roots built from the package name. Most stream copies go through one static 4 KiB buffer, and
 * each method that uses it holds its lock for the whole copy, so such copies from different
 * threads run one after another. moveAll chains the others: it creates or empties the destination
 * with deleteDir, copies with copyDirectory (which reaches copyFiles for each file), then empties
 * the source. copyFiles and readFromFile close the streams passed to them, so callers must not
 * reuse those streams afterwards.
 */
package by.teltavik.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public abstract class F {
	
	/**
	 * The %s is replaced by the package name in rootInternal, giving an absolute path that ends
	 * with a slash.
	 */
	private static final String ROOT_INTERNAL = "/data/data/%s/files/";
	/**
	 * Relative to external storage: writeToSdCard places it below
	 * Environment.getExternalStorageDirectory(); unlike the internal root it has no trailing
	 * slash.
	 */
	private static final String ROOT_EXTERNAL = "/Android/data/%s/files";
	
	// shared buffer; every use synchronizes on it
    private final static int BUFF_SIZE = 4 * 1024;
    private final static byte[] buffer = new byte[BUFF_SIZE];
	
	/**
	 * Depth-first: each child is removed first (subdirectories recursively, each with
	 * deleteThisDir true), then the directory itself only when deleteThisDir is true, so false
	 * empties the directory but keeps it. It returns false at the first child that cannot be
	 * deleted, leaving later children in place. A plain file is deleted, or kept with true
	 * returned when deleteThisDir is false.
	 */
	public static boolean deleteDir(File dir, boolean deleteThisDir) {
		if ( dir.isDirectory() ) {
			String[] children = dir.list();
			for ( int i = 0; i < children.length; i++ ) {
				boolean success = deleteDir(new File(dir, children[i]), true);
				if ( !success ) {
					return false;
				}
			}
		}
		// The directory is now empty so delete it
		return deleteThisDir ? dir.delete() : true;
	}

	/**
	 * Each name is resolved against dir; a name with no existing file is logged as a warning and
	 * skipped, and nothing is returned to the caller.
	 */
	public static void deleteFiles(String dir, String... files) {
		for (String file : files) {
			File f = new File(dir, file);
			if (f.exists()) {
				f.delete();
			} else {
				L.w("Can't delete file \" "+f.getAbsolutePath()+"\". It isn't exist.");
			}
		}
	}

	/**
	 * True when dir directly contains at least one entry whose name starts with start and ends
	 * with end; a null bound is not checked, but both null gives false. Example: start "log", end
	 * ".txt" matches "log1.txt" but not "a.log.txt". Subdirectories are not searched.
	 */
	public static boolean findFile(File dir, final String start, final String end) {
		if (dir == null || !dir.exists() || !dir.isDirectory() || (start == null && end == null)) return false;
		File[] listFiles = dir.listFiles(new FileFilter() {
						
			@Override
			public boolean accept(File pathname) {
				String name = pathname.getName();
				return (start == null || name.startsWith(start)) && 
						(end == null || name.endsWith(end));
			}
		});
		// listFiles returns null when the directory cannot be read, which counts as no match.
		return listFiles != null && listFiles.length > 0;
	}

	/**
	 * Copies until end of stream while holding the shared buffer's lock, then closes both streams
	 * in finally, so they are closed even when a read or write throws.
	 */
	public static void copyFiles(InputStream is, OutputStream os) throws IOException {
		int size;
		try {
			synchronized (buffer) {
				while ((size = is.read(buffer)) != -1) {
					os.write(buffer, 0, size);
				}
			}
		} finally {
			if(is != null) is.close();
			if(os != null) os.close();
		}
	}
	
	/**
	 * Mirrors from into to recursively: a directory becomes a directory made with mkdir (so its
	 * parent must already exist), and a file is copied through copyFiles. An existing target file
	 * is truncated and overwritten because FileOutputStream opens it without append.
	 */
	public static void copyDirectory(File from, File to) throws IOException {
		if (from.isDirectory()) {
			// create to dir
			if(!to.exists()) to.mkdir();
			// find files
			String[] listFiles = from.list();
			File fromF, toF;
			for (int i = 0; i < listFiles.length; i++) {
				fromF = new File(from, listFiles[i]);
				toF = new File(to, listFiles[i]);
				copyDirectory(fromF, toF);
			}
		} else {
			FileInputStream in = new FileInputStream(from);
			FileOutputStream out;
			try {
				out = new FileOutputStream(to);
			} catch (IOException e) {
				// The input is already open but copyFiles, which would close it, is never reached,
				// so it is closed here before rethrowing.
				in.close();
				throw e;
			}
			copyFiles(in, out);
		}
	}
	
	/**
	 * Moves the contents of fromPath into toPath: the target is created with any parents or
	 * emptied, then filled by copying, then the source is emptied but kept. Returns false when the
	 * target cannot be created or the copy throws; the results of the deleteDir calls do not
	 * change the returned value.
	 */
	public static boolean moveAll(String fromPath, String toPath) {
		L.d("Start moving data \n   from: "+fromPath+"\n     to: "+toPath);
		File from = new File(fromPath);
		File to = new File(toPath);
		if(!to.exists()) {
			L.d(" create to dir...");
			if(!to.mkdirs()) {
				L.e("can't create dir: "+to.getAbsolutePath());
				return false;
			}
		} else {
			L.d(" clear to dir...");
			deleteDir(to,false);
		}
		try {
			L.d(" copy...");
			copyDirectory(from, to);
			L.d(" clear from dir...");
			// The source is emptied only after the copy finished without an exception, so a failed
			// copy leaves the source untouched.
			deleteDir(from,false);
			L.d("Finish moving data.");
			return true;
		} catch (IOException ex) {
			L.e(" move data error", ex);
		}
		return false;
	}
	
	/**
	 * Creates dir+zipFileName holding each dir+files[i]; dir is joined by plain concatenation, so
	 * it must end with a separator. Errors are only logged, so the caller cannot tell a partial
	 * archive from a complete one.
	 */
	public static void zip(String dir, String[] files, String zipFileName){
        try{
            BufferedInputStream origin = null;
            FileOutputStream dest = new FileOutputStream(dir+zipFileName);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
            byte data[] = new byte[BUFF_SIZE];
            
            L.d("Compress "+files.length+" files");
            try {
            for(int i = 0; i < files.length; i++) {
            	L.d("Adding: "+files[i]);
                FileInputStream fi = new FileInputStream(dir+files[i]);
                origin = new BufferedInputStream(fi, BUFF_SIZE);

                // Only the part after the last '/' names the entry: "sub/a.txt" becomes "a.txt",
                // and with no slash lastIndexOf gives -1, so +1 keeps the whole name. Two files
                // with the same last part make putNextEntry throw, which ends the archive there
                // with the error logged.
                ZipEntry entry = new ZipEntry(files[i].substring(files[i].lastIndexOf("/")+1));
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, BUFF_SIZE)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }
            } finally {
                if (origin != null) origin.close();
                // Closing the zip stream also writes the archive's central directory and closes
                // the file stream beneath it.
                out.close();
            }
        } catch(Exception e){
            L.e(e);
        }
    }
	
	/**
	 * Mutable pair of an archive entry's name and its bytes, filled in by unzip(InputStream).
	 */
	public static final class FileWrapper {
		private String name;
		private byte[] data;
		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public byte[] getData() {
			return data;
		}
		public void setData(byte[] data) {
			this.data = data;
		} 
	}
	
	/**
	 * Wraps the bytes in a buffered stream and delegates to unzip(InputStream).
	 */
	public static List<FileWrapper> unzip(byte[] bytes) {
		InputStream is = new BufferedInputStream( new ByteArrayInputStream(bytes));
		return unzip(is);
	}
	
	/**
	 * Reads each entry completely into memory, in archive order, keeping the entry name as stored.
	 * On any error it logs and returns the entries read so far, so a damaged archive yields a
	 * shorter list rather than an exception.
	 */
	public static List<FileWrapper> unzip(InputStream is) {
		ZipInputStream zis;
		List<FileWrapper> files = new ArrayList<>();
		try {
			int size;
			zis = new ZipInputStream(is);
			ZipEntry ze = zis.getNextEntry();
			synchronized (buffer) {
				while(ze != null){
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// read returns -1 at the end of the current entry, not of the whole archive;
					// getNextEntry then moves to the next one.
					while ((size = zis.read(buffer)) != -1) {
						baos.write(buffer, 0, size);
					}
					FileWrapper wrapper = new FileWrapper();
					wrapper.setData(baos.toByteArray());
					wrapper.setName(ze.getName());
					files.add(wrapper);
					ze = zis.getNextEntry();
				}
			}
		} catch (Exception e) {
			L.e("error in upzipArchive", e);
		}
		return files;
	}
	
	/**
	 * Writes each entry to targetDirectory/name and returns true only when every entry was
	 * written. Parent directories are not created here, so each entry's directory must already
	 * exist.
	 */
	public static boolean unzip(InputStream is, File targetDirectory) {
		ZipInputStream zis;
		boolean result = false;
		try {
			int size;
			zis = new ZipInputStream(is);
			ZipEntry ze = zis.getNextEntry();
			synchronized (buffer) {
				while(ze != null){
					File file = new File(targetDirectory, ze.getName());
					// reject entries that would resolve outside the target directory
					if (targetDirectory != null && !file.getCanonicalPath().startsWith(targetDirectory.getCanonicalPath() + File.separator)) {
						// For a target /data/t, the entry "../x" resolves to /data/x, which lacks
						// the prefix /data/t/, so extraction stops here and the method returns
						// false; files written before this entry remain.
						throw new IOException("Zip entry outside target directory: " + ze.getName());
					}
					FileOutputStream fout =  new FileOutputStream(file);
					try {
						while ((size = zis.read(buffer)) != -1) {
							fout.write(buffer, 0, size);
						}
					} finally {
						fout.close();
					}
					ze = zis.getNextEntry();
				}
			}
			// Reached only when the loop ends without an exception.
			result = true;
		} catch (Exception e) {
			L.e("error in upzipArchive", e);
		}
		return result;
	}
	
	/**
	 * Same reading as unzip(byte[]) but drops the names, returning only the contents in archive
	 * order.
	 */
	public static List<byte[]> unzipToByteArray(byte[] bytes) {
		InputStream is = new BufferedInputStream( new ByteArrayInputStream(bytes));
		ZipInputStream zis;
		List<byte[]> files = new ArrayList<byte[]>();
		try {
			int size;
			zis = new ZipInputStream(is);
			ZipEntry ze = zis.getNextEntry();
			synchronized (buffer) {
				while(ze != null){
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					while ((size = zis.read(buffer)) != -1) {
						baos.write(buffer, 0, size);
					}
					files.add(baos.toByteArray());
					ze = zis.getNextEntry();
				}
			}
		} catch (Exception e) {
			L.e("error in upzipArchive", e);
		}
		return files;
	}
	
	/**
	 * Built from the fixed pattern and the package name rather than asked from the Context.
	 */
	public static final String rootInternal(Context cnt) {
		return String.format(ROOT_INTERNAL, cnt.getPackageName());
	}
	
	public static final String rootExternal(Context cnt) {
		return String.format(ROOT_EXTERNAL, cnt.getPackageName());
	}
	
	/**
	 * Reads the whole stream into memory and closes it even on failure; closing a
	 * ByteArrayOutputStream has no effect, so toByteArray still works after the finally block.
	 */
	public static byte[] readFromFile(FileInputStream is) throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		int size;
		try {
			synchronized (buffer) {
				while ((size = is.read(buffer)) != -1) {
					os.write(buffer, 0, size);
				}
			}
		} finally {
			if(is != null) is.close();
			os.close();
		}
		return os.toByteArray();
		
	}
	
	/**
	 * Appends by default.
	 */
	public static long writeToFile(String path, String name, String data) {
		return writeToFile(path, name, data, true);
	}
	
	/**
	 * Returns the file's length after writing, or -1 on any error. With null data nothing is
	 * written but the current length is still returned, 0 when the file does not exist. The string
	 * is encoded with the platform's default charset.
	 */
	public static long writeToFile(String path, String name, String data, boolean append) {
		BufferedOutputStream outputStream = null;
		FileOutputStream fileOutputStream = null;
		try {
			File file = new File(path, name);
			long len;
			if (data != null) {
				fileOutputStream = new FileOutputStream(file, append);
				outputStream = new BufferedOutputStream(fileOutputStream);
				
				outputStream.write(data.getBytes());
				outputStream.flush();
			}
			// When appending, this is the length of the whole file, not just the bytes written
			// now.
			len = file.length();
			return len;
		} catch (Exception ex) {
			L.e(ex);
			return -1;
		} finally {
			try {
				// Closing the buffered stream also closes the file stream under it; the second
				// close then has no effect.
				if (outputStream != null) outputStream.close();
				if (fileOutputStream != null) fileOutputStream.close();
			} catch (IOException ex) {
				L.e(ex);
			}
		}
	}
	
	/**
	 * Writes string to file on SD card
	 * @param fileName - the name of the file to write to
	 * @param value - value to write
	 * @return true if the file was written
	 */
	public static boolean writeToSdCard(String fileName, String value, Context cnt) {
		if (isExternalStorageAvailable()) {
			File sdCard = Environment.getExternalStorageDirectory();
			// Although rootExternal begins with '/', File(parent, child) joins it below sdCard,
			// giving <external storage>/Android/data/<package>/files.
			File dir = new File(sdCard, rootExternal(cnt));
			boolean success;
			if (!dir.exists()) {
				success = dir.mkdirs();
			} else {
				success = true;
			}
			if (success) {
				File file = new File(dir, fileName);
				
				try {
					// false opens the file for overwrite, so earlier contents are replaced.
					BufferedWriter bfw = new BufferedWriter(new FileWriter(file, false));
					try {
						bfw.write(value);
						bfw.flush();
					} finally {
						bfw.close();
					}
				} catch (Exception e) {
					L.e("error writing file to SD card", e);
					success = false;
				}
			}
			return success;
		}

		return false;
	}

	/**
	 * Checks if external storage is available for read and write
	 */
	public static boolean isExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();

		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			// Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
		// A read-only mount sets only the first flag, so it reports unavailable.
		return mExternalStorageAvailable && mExternalStorageWriteable;
	}
	
}
