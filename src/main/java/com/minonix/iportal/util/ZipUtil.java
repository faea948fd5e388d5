/*
 * Packs files into zip archives, unpacks them with java.util.zip, and renames or moves single
 * files. The UnZipFolder overloads stream each archive entry to a file under unzipPath. zip and
 * zipFileOrDirectory walk a file or folder tree into a new archive and rethrow I/O errors, while
 * the zipFiles overloads write into a ZipOutputStream and only log errors. The renameFile
 * overloads return the target File rather than a success flag.
 */
package com.minonix.iportal.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 解压缩文件或者文件夹
 */
public class ZipUtil { 

	/**
	 * 解压zip文件，拒绝包含../的条目路径
	 * @param zipPath
	 * @param unzipPath
	 * @throws Exception
	 */
	public static void UnZipFolder(String zipPath, String unzipPath) throws Exception {

		ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipPath));
		ZipEntry zipEntry;
		String szName = "";

		// getNextEntry moves to the next entry's data, and read then returns -1 at the end of that
		// entry, so each file receives only its own bytes.
		while ((zipEntry = inZip.getNextEntry()) != null) {

			szName = zipEntry.getName(); // 获得当前条目的名称

			// A name containing ../ stops the whole extraction with an exception; entries written
			// before it stay on disk.
			if (szName.contains("../"))
			{
				throw new Exception("发现不安全的zip文件解压路径！");
			}

			if (zipEntry.isDirectory()) {
				// 去掉目录名末尾的分隔符
				szName = szName.substring(0, szName.length() - 1);
				// For an entry "img/" this gives the folder unzipPath/img.
				File folder = new File(unzipPath + File.separator + szName);

				folder.mkdirs();
			} else {

				// Missing parent folders are created before the file is written.
				File file = new File(unzipPath + File.separator + szName);
				file.getParentFile().mkdirs();
				// createNewFile does nothing for an existing file, and FileOutputStream then
				// truncates it, so an entry overwrites a file of the same name.
				file.createNewFile();
				// get the output stream of the file
				FileOutputStream out = new FileOutputStream(file);
				int len;
				byte[] buffer = new byte[1024];
				// read (len) bytes into buffer
				while ((len = inZip.read(buffer)) != -1) {
					// write (len) byte from buffer at the position 0
					out.write(buffer, 0, len);
					out.flush();
				}
				out.close();
			}
		}
		inZip.close();
	}
	/**
	 * 解压zip文件
	 * @param zipFile
	 * @param unzipPath
	 * @throws Exception
	 */
	public static void UnZipFolder(File zipFile, String unzipPath) throws Exception {
		ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFile));
		 ZipEntry zipEntry; 
		 String szName = ""; 

		while ((zipEntry = inZip.getNextEntry()) != null) {
			szName = zipEntry.getName();  //获得当前条目的名称

			if (szName.contains("../"))
			{
				throw new Exception("发现不安全的zip文件解压路径！");
			}

			if (zipEntry.isDirectory()) {
				// 去掉目录名末尾的分隔符
				szName = szName.substring(0, szName.length() - 1);
				File folder = new File(unzipPath + File.separator + szName);
				folder.mkdirs();
			} else {

				File file = new File(unzipPath + File.separator + szName);
				// As in the String overload, missing parent folders are created here.
				File parent = file.getParentFile();
				if(!parent.exists())
				{
					parent.mkdirs();
				}
				file.createNewFile();
				// get the output stream of the file
				FileOutputStream out = new FileOutputStream(file);
				int len;
				byte[] buffer = new byte[1024];
				// read (len) bytes into buffer
				while ((len = inZip.read(buffer)) != -1) {
					// write (len) byte from buffer at the position 0
					out.write(buffer, 0, len);
					out.flush();
				}
				out.close();
			}
		}
		inZip.close(); 
	}

	/**
	 * 压缩文件和文件夹
	 * @param srcFileString
	 *            要压缩的文件或文件夹
	 * @param zipFileString
	 *            生成的zip文件
	 * @throws IOException
	 */
	public static void zip(String srcFileString, String zipFileString)
			throws IOException {
		ZipOutputStream outZip = null;
		try {
			// 创建ZIP 
			outZip = new ZipOutputStream(
					new FileOutputStream(zipFileString));
			// 创建文件
			File file = new File(srcFileString);

			// A single file becomes one entry at the archive root. For a folder only its children
			// are added, so "/sd/logs" holding a.txt and sub/b.txt yields entries "a.txt" and
			// "sub/b.txt", with no "logs/" prefix.
			if (file.isFile()) {
				zipFileOrDirectory(outZip, file, "");
			} else {

				// 压缩
				File[] fileList = file.listFiles();
				for (int i = 0; i < fileList.length; i++) {
					ZipUtil.zipFileOrDirectory(outZip, fileList[i], "");
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
			// The error is logged and rethrown, and finally still closes outZip, which writes the
			// archive's central directory.
			throw e;
		} finally {
			if (outZip != null) {
				try {
					outZip.close();
				} catch (IOException e) {
					SeuLogUtil.error(e);
				}
			}
		}
	}

	/**
	 * 压缩文件或者文件夹
	 * @param out
	 *            zip输出流
	 * @param file
	 *            要压缩的文件或文件夹
	 * @param Path
	 *            目录结构
	 * @throws IOException
	 */
	private static void zipFileOrDirectory(ZipOutputStream out, File file, String Path)
			throws IOException {
		// 判断是目录还是文件 
		FileInputStream in = null;
		try {
			if (file.isDirectory()) {
				// Only files call putNextEntry, so empty folders leave no entry in the archive.
				File[] fileList = file.listFiles();
				for (int i = 0; i < fileList.length; i++) {
					// Each level appends the folder name and a slash to Path, which builds the
					// entry's relative path.
					ZipUtil.zipFileOrDirectory(out, fileList[i],Path + file.getName()+"/");
				}

			} else {  //压缩文件
				byte[] buf = new byte[4096];
				in = new FileInputStream(file);
				out.putNextEntry(new ZipEntry(Path + file.getName()));
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				out.closeEntry();
			}

		} catch (IOException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
			throw e;
		} finally {
			if (in != null) {
				try{
					in.close();
				}catch(IOException e){
					SeuLogUtil.error(e);
				}
			}
		}
	}

	/**
	 *函数功能：压缩文件
	 */
	public static void zipFiles(File fileList[], ZipOutputStream out, String zipPath)
	{
		FileInputStream in;
		byte[] buffer = new byte[1024];
		try
		{
			// Entry names are zipPath + "/" + name, so when called from zipFiles(String[], String)
			// with an empty zipPath, a.txt becomes "/a.txt" and d/b.txt becomes "/d/b.txt".
			for (int j = 0; j < fileList.length; j++)
			{
				// A missing file is skipped. out stays open for the remaining files and the caller.
				if (!fileList[j].exists())
				{
					continue;
				}

				if (!fileList[j].isDirectory())
				{
					in = new FileInputStream(fileList[j]);
					out.putNextEntry(new ZipEntry(zipPath + "/"
							+ fileList[j].getName()));
					int len;
					while ((len = in.read(buffer)) > 0)
					{

						out.write(buffer, 0, len);
					}
					in.close();
					out.closeEntry();
				}
				else
				{
					zipFiles(fileList[j].listFiles(), out, zipPath + "/"
							+ fileList[j].getName());
				}
			}
		}
		catch (IOException e)
		{
			// The error is logged and swallowed: files after it in this call are not added, and
			// the caller is not told.
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}

	/**
	 *函数功能：压缩文件
	 */
	public static void zipFiles(File file, ZipOutputStream out, String zipPath, String fileName)
	{
		try
		{
			FileInputStream in;
			byte[] buffer = new byte[1024];
			// A missing file adds no entry. out stays open for the caller's other files.
			if (!file.exists())
			{
				return;
			}

			if (!file.isDirectory())
			{
				in = new FileInputStream(file);
				// The entry uses fileName, not the file's own name, and gets the zipPath prefix
				// only when zipPath is non-empty: zipPath "logs" with fileName "today.txt" gives
				// "logs/today.txt", while null or "" gives "today.txt".
				out.putNextEntry(new ZipEntry(
						((zipPath != null && zipPath.length() > 0) ? zipPath
								+ "/" : "") + fileName));
				int len;
				while ((len = in.read(buffer)) > 0)
				{

					out.write(buffer, 0, len);
				}
				in.close();
				out.closeEntry();
			}
			else
			{
				// A folder's children go under the same prefix built from zipPath and fileName,
				// through the array overload.
				zipFiles(
						file.listFiles(),
						out,
						((zipPath != null && zipPath.length() > 0) ? zipPath
								+ "/" : "") 
								+ fileName);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}

	/**
	 *函数功能：压缩文件
	 */
	public static void zipFiles(String[] szPaths, String szFileName)
	{
		File fileList[] = new File[szPaths.length];
		for (int i = 0; i < szPaths.length; i++)
		{
			fileList[i] = new File(szPaths[i]);
		}
		File outFile = new File(szFileName);
		ZipOutputStream zipOut;
		try
		{
			zipOut = new ZipOutputStream(new FileOutputStream(outFile));
			ZipUtil.zipFiles(fileList, zipOut, "");
			// Closing writes the central directory that makes the archive readable; an I/O error
			// is only logged, and nothing is thrown.
			zipOut.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}

	/**
	 * 函数功能：重命名文件 参数等说明：szNewName,要命名后的文件名，不为路径，需要加上文件格式后缀, src,要重命名的文件路径
	 */
	public static File renameFile(File src, String szNewName){
		File file = null;
		// Returns null when src is missing; otherwise it returns the target File whether or not
		// renameTo succeeded.
		if(src.exists()){

			String path = src.getAbsolutePath();
			// The new path keeps src's folder, cut at the last "/": "/sd/a.txt" renamed to "b.txt"
			// gives "/sd/b.txt". An existing file at that path is deleted first.
			path = path.substring(0, path.lastIndexOf("/")+1)+szNewName;
			file = new File(path);
			if(file.exists()){
				file.delete();
			}
			src.renameTo(file);

		}
		return file;
	}

	/**
	 * 函数功能：将文件移动到另一个路径下 参数等说明：newPath 新的路径，包括文件名 path 文件所在路径，包括文件名
	 */
	public static File renameFile(String path, String newPath) 
	{
		File oldFile = new File(path);
		if (!oldFile.exists())
			return null;
		File newFile = new File(newPath);                
		// An existing target is returned as it is, and the source is left in place.
		if(newFile.exists())
		{
			return newFile;
		}
		File newFileDir = newFile.getParentFile();
		if(!newFileDir.exists()){
			newFileDir.mkdirs();
		}
		// When renameTo fails, the bytes are copied through 128 KB buffers, and the source is
		// deleted only after the copy has been flushed.
		if (oldFile.renameTo(newFile))
			return newFile;
		else 
		{  
			// 重命名失败时复制文件内容后删除原文件
			BufferedInputStream bis = null;
			BufferedOutputStream bos = null;
			try {
				bis = new BufferedInputStream(  
						new FileInputStream(oldFile), 128 * 1024);
				bos = new BufferedOutputStream(  
						new FileOutputStream(newFile), 128 * 1024);
				int data;  
				while ((data = bis.read()) != -1)  
				{  
					bos.write((byte) data);  
				}  
				bos.flush();
				oldFile.delete();
			} catch (IOException e) {
				// On a copy error the source is kept, the target may hold part of the data, and
				// newFile is still returned.
				SeuLogUtil.error(e);
			}
			finally
			{
				if(bis != null)
				{
					try {
						bis.close();
					} catch (IOException e) {
						e.printStackTrace();
						SeuLogUtil.error(e);
					}
				}
				if(bos != null)
				{
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
						SeuLogUtil.error(e);
					}
				}
			}
		} 
		return newFile;  
	}
}
