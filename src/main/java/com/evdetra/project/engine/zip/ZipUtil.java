/*
 * Unpacks application packages delivered as ZIP archives, and builds ZIP archives from files.
 * unZip first calls getAppid, which uses upZipSelectedFile to extract any entry whose name
 * contains "app.xml" into the SAVEDIR scratch folder, parses the first match into an Application
 * and deletes that folder. The app id then names the target folder, and unZipFile copies every
 * entry there. For an "npk" package the first apk found is installed, and the archive is then
 * deleted. Both extraction paths check each destination with isInsideDir and skip entries that
 * resolve outside their target folder. compressFiles2Zip is a separate path that goes the other
 * way.
 */
package com.evdetra.project.engine.zip;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.zenronix.core.FinalLogger;
import com.zenronix.core.common.FileUtils;
import com.evdetra.project.engine.NativeAppManager;
import com.evdetra.project.engine.common.XMLUtils;
import com.evdetra.project.engine.model.Application;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;

import org.apache.commons.compress.archivers.zip.Zip64Mode;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.json.JSONException;
import org.json.JSONObject;

public class ZipUtil {
	/**
	 * Copy buffer size in bytes for both extraction loops; compression uses its own 5 KB buffer.
	 */
	private static final int BUFF_SIZE = 1024;
	/**
	 * Fixed scratch folder APPTEP under external storage, resolved once at class load; getAppid
	 * extracts app.xml here and deletes the whole folder after parsing it.
	 */
	private static final String SAVEDIR = new File(Environment.getExternalStorageDirectory(), "APPTEP").getPath();

	/**
	 * 解压缩
	 *
	 * @param unZipFileName
	 *            解压缩文件路径
	 * @param destFileName 解压缩文件夹
	 * @return 应用信息，无法读取app.xml、应用id不是应用文件夹下的一个目录或解压失败时返回null
	 */
	public static Application unZip(String unZipFileName,String destFileName, Context context) {
		// The metadata is read before anything is written: when there is no app.xml, the archive
		// is unreadable or parsing yields null, app is null and nothing is extracted.
		Application app = getAppid(unZipFileName);
		if (app == null) {
			return null;
		}
		FileUtils.forceMkdir(destFileName);
		// destFileName must end with a separator. With "/sdcard/apps/" and id "a1", fullDir is
		// "/sdcard/apps/a1/"; "/sdcard/apps" would give "/sdcard/appsa1/", whose parent fails the
		// check below, so null is returned.
		StringBuffer sbf = new StringBuffer(destFileName);
		sbf.append(app.getAppId()).append(File.separator);
		String fullDir = sbf.toString();
		// The app id has to name one folder right inside destFileName: an empty id or one with
		// parent-folder segments ("../x") would unpack over the apps folder or out of it.
		try {
			if (!new File(destFileName).getCanonicalFile().equals(new File(fullDir).getCanonicalFile().getParentFile())) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		FileUtils.forceMkdir(fullDir.toString());

		File unzipFile = new File(unZipFileName);
		if (fullDir == null || fullDir.trim().length() == 0) {
			fullDir = unzipFile.getParent();
		}
		ZipFile zipFile = null;
		try {
			// Entry names are decoded as GBK instead of the commons-compress UTF-8 default.
			zipFile = new ZipFile(unzipFile, "GBK");
			Enumeration<ZipArchiveEntry> entries = zipFile.getEntries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File destFile = new File(fullDir, entry.getName());
				// An entry whose canonical target lies outside fullDir, such as "../x", is skipped
				// silently instead of failing the whole unpack.
				if (!isInsideDir(new File(fullDir), destFile)) {
					continue;
				}
				unZipFile(destFile, zipFile, entry, fullDir);
			}
		}catch(Exception e){
			Log.d("解压ZIP文件异常", e.getMessage());
			return null;
		} finally {
			try {
				assert zipFile != null;
				zipFile.close();
			}catch(Exception e){
				Log.d("异常",e.getMessage());
			}
		}

		//原生安装
		try{
			// Only the "npk" run model triggers a native install, and only the first apk returned
			// by getFiles is installed; an install failure is logged and the app is still
			// returned.
			if ("npk".equals(app.getRunModel())) {
				List<String> filesPath = FileUtils.getFiles(fullDir, "apk", false);
				if (filesPath.size() > 0) {
				 	NativeAppManager.installNativeApp(context, filesPath.get(0));
				}
			}
		}catch(Exception e){
			FinalLogger.d(context,"安装失败本地应用失败..." + e);
		}
		// 删除ZIP包
		com.evdetra.project.util.FileUtils.deleteFile(new File(unZipFileName));
		// Reached only after a complete unpack, once the source ZIP has been passed to deleteFile.
		return app;
	}

	// =======================================
	// 压缩
	// =======================================

	/**
	 * <b>function:</b>多个文件打包压缩成ZIP
	 *
	 * @param files
	 *            要进行打包的文件
	 * @param zipFilePath
	 *            生成的zip文件存在的路径
	 */
	public static void compressFiles2Zip(File[] files, String zipFilePath) {
		// Does nothing, without error, when files is null or empty or when zipFilePath does not
		// end in ".zip" or ".ZIP".
		if (files != null && files.length > 0) {
			if (isEndsWithZip(zipFilePath)) {
				ZipArchiveOutputStream zaos = null;
				try {
					File zipFile = new File(zipFilePath);
					zaos = new ZipArchiveOutputStream(zipFile);
					// AsNeeded writes Zip64 records only for entries or archives too large for the
					// classic format.
					zaos.setUseZip64(Zip64Mode.AsNeeded);
					// 将每个文件用ZipArchiveEntry封装
					// 再用ZipArchiveOutputStream写到压缩文件中
					for (File file : files) {
						if (file != null) {
							// Each entry is named by the bare file name, so the archive is flat
							// and the folder structure of the inputs is lost; null array slots are
							// skipped.
							ZipArchiveEntry zipArchiveEntry = new ZipArchiveEntry(file, file.getName());
							zaos.putArchiveEntry(zipArchiveEntry);
							InputStream is = null;
							try {
								is = new FileInputStream(file);
								byte[] buffer = new byte[1024 * 5];
								int len = -1;
								while ((len = is.read(buffer)) != -1) {
									zaos.write(buffer, 0, len);
								}
								zaos.closeArchiveEntry();
							} catch (Exception e) {
								// An I/O error on any file aborts the archive and surfaces as an
								// unchecked RuntimeException; the outer finally still closes the
								// stream.
								throw new RuntimeException(e);
							} finally {
								if (is != null)
									is.close();
							}
						}
					}
					// finish writes the archive's central directory, and the close in the finally
					// releases the file even when an entry failed.
					zaos.finish();
				} catch (Exception e) {
					throw new RuntimeException(e);
				} finally {
					try {
						if (zaos != null) {
							zaos.close();
						}
					} catch (IOException e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
	}

	// =======================================
	// 解压缩
	// =======================================

	/**
	 * 解压缩一个文件
	 *
	 * @param destFile
	 *            解压后放至的地址
	 * @param zipFile
	 *            zip文件
	 * @param entry
	 * @throws IOException
	 */
	private static void unZipFile(File destFile, ZipFile zipFile,ZipEntry entry, String fullPath) throws IOException {
		// Directory entries only create their folder, as fullPath plus the raw entry name. File
		// entries first create their parent folder, found by cutting destFile's path at its last
		// '/'.
		OutputStream os = null;
		InputStream is = null;
		if (entry.isDirectory()) {
			FileUtils.forceMkdir(fullPath + entry.getName());
		} else {
			String destPath = destFile.getPath();
			File destFileDir = new File(destPath.substring(0,destPath.lastIndexOf('/')));
			if (!destFileDir.exists()) {
				FileUtils.forceMkdir(destFileDir.getPath());
			}
			is = zipFile.getInputStream((ZipArchiveEntry) entry);
			os = new FileOutputStream(destFile);
			byte[] buf = new byte[BUFF_SIZE];
			int readedBytes;
			// Copies in BUFF_SIZE chunks until read stops returning a positive count.
			while ((readedBytes = is.read(buf)) > 0) {
				os.write(buf, 0, readedBytes);
			}
			os.close();
			is.close();
		}
	}

	/**
	 * Compares canonical paths, which resolve ".." segments and symbolic links. The trailing
	 * separator on the prefix stops a sibling folder from passing: with base "/a/app", "/a/app/f"
	 * passes, "/a/app2/f" fails, and "/a/app/../x" resolves to "/a/x" and fails. The folder itself
	 * also counts as inside.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}

	/**
	 * 判断是否是以.zip结尾
	 *
	 * @param fileName
	 *            文件的绝对路径
	 * @return 真为ZIP文件，否则不是ZIP文件
	 */
	public static boolean isEndsWithZip(String fileName) {
		// Only an all-lower or all-upper suffix matches, so "a.Zip" returns false; null or blank
		// names also return false.
		boolean flag = false;
		if (fileName != null && !"".equals(fileName.trim())) {
			if (fileName.endsWith(".ZIP") || fileName.endsWith(".zip")) {
				flag = true;
			}
		}
		return flag;
	}


	/**
	 * 根据ZIP文件名获取字符串（通常是文件名称）获取ZIP文件另一目录里包含的指定的文件
	 *
	 * @param zipFile ZIP文件的路径
	 * @param folderPath ZIP里文件存放的路径，如：D:\a
	 * @param nameContains 字符串，当要输出的文件包含此字符串时则被输出
	 * @throws ZipException 异常
	 * @throws IOException  异常
	 */
	public static ArrayList<File> upZipSelectedFile(String zipFile,String folderPath, String nameContains) throws ZipException,
			IOException {
		// Entries match by substring anywhere in the name, so "app.xml" selects both "app.xml" and
		// "conf/app.xml"; every match is written, in archive order.
		ArrayList<File> fileList = new ArrayList<File>();
		FileUtils.forceMkdir(folderPath);
		//开始解压
		java.util.zip.ZipFile zf = new java.util.zip.ZipFile(zipFile);
		for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements();) {
			ZipEntry entry = ((ZipEntry) entries.nextElement());
			if (entry.getName().contains(nameContains)) {
				String str = folderPath + File.separator + entry.getName();
				// Turns the path into ISO-8859-1 bytes and decodes them as GB2312; the containment
				// check below uses this converted path.
				str = new String(str.getBytes("8859_1"), "GB2312");// 转换文件名编码
				File desFile = new File(str);
				if (!isInsideDir(new File(folderPath), desFile)) {
					continue;
				}
				InputStream in = zf.getInputStream(entry);


				// Missing parent folders and the file are created first; an existing file is
				// overwritten by the FileOutputStream.
				if (!desFile.exists()) {
					File fileParentDir = desFile.getParentFile();
					if (!fileParentDir.exists()) {
						fileParentDir.mkdirs();
					}
					desFile.createNewFile();
				}
				OutputStream out = new FileOutputStream(desFile);
				byte[] buffer = new byte[BUFF_SIZE];
				int realLength;
				while ((realLength = in.read(buffer)) > 0) {
					out.write(buffer, 0, realLength);
				}
				in.close();
				out.close();
				fileList.add(desFile);
			}
		}
		return fileList;
	}

	/**
	 * 根据app.xml路径解析应用信息
	 * @param xmlPath
	 * @return
	 */
	public static Application getBean(String xmlPath){
		Application app = XMLUtils.toBean(new File(xmlPath),Application.class);
		return app;
	}


	/**
	 * 根据ZIP包获取应用信息
	 * @param zipFilePath
	 * @return
	 */
	public static Application getAppid(String zipFilePath){
		ArrayList<File> xmlFile  = null;
		// Stays null when no entry matches or the archive cannot be read; those I/O errors are
		// printed, not thrown. The scratch folder is removed only when a match was found.
		Application applications = null;
		try {
			xmlFile = upZipSelectedFile(zipFilePath, SAVEDIR, "app.xml");
			if(xmlFile!=null && !xmlFile.isEmpty()){
				File file = xmlFile.get(0);
				applications =  XMLUtils.toBean(file,Application.class);
				// 删除临时目录
				com.evdetra.project.util.FileUtils.deleteFile(new File(SAVEDIR));
			}
		} catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return applications;
	}
	
	public static JSONObject getEntry(Application widget)
			throws JSONException {
		JSONObject entry = new JSONObject();
		return entry;
	}
}
