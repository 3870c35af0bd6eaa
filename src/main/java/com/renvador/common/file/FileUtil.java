/*
 * Filesystem helpers for making directories, reading the first non-blank line, copying, recursive
 * deletion and zip archiving. zip(String,String) first works out the archive name. It then writes
 * one entry through zipFile or walks a directory through zipDir, which recurses and calls zipFile
 * for each file. All of these share the ZipOutputStream that zip opens and closes. crtDir and zip
 * report failure by return value, and the other operations throw.
 */
package com.renvador.common.file;

import com.renvador.common.logger.SimpleLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang.StringUtils;

public class FileUtil{
    
    private SimpleLogger logger                = new SimpleLogger(
                                                       this.getClass());
    private static FileUtil instance_ = null;
    
    private FileUtil(){
        
    }
    
    public static FileUtil instance(){
        if(instance_ == null){
            instance_ = new FileUtil();
        }
        
        return instance_;
    }
    
    /**
     * Returns 0 when the path exists and is writable, or when mkdirs creates it along with any
     * missing parents; otherwise it logs and returns -1.
     */
    public  int crtDir(String dirName){
        File file = new File(dirName);    
        if (file.exists()) { 
            if(false == file.canWrite()) { 
            	logger.logError( 
                    "Directory[{}] exsits, lack write permission", dirName);
            	
                return -1;
            }
        } else if (!file.mkdirs()) { 
        	logger.logError("Create directory[{}] failed", dirName);
            return -1; 
        }
        
        return 0;
    }
    
    /**
     * Returns the first line that is not empty or whitespace-only, as read and without its
     * terminator, or null for an empty or all-blank file; the finally block also closes the reader
     * on the early return.
     */
    public String readFirstLine(String fileName)
            throws FileNotFoundException, IOException {
        BufferedReader br = null;
        
        try {
            File file = new File(fileName);
            br = new BufferedReader(new FileReader(file));
            String line = null;

            while ((line = br.readLine()) != null) {
                if (StringUtils.isNotBlank(line)) {
                    return new String(line);
                }
            }
        }finally{
            if(br != null){
                br.close();
            }
        }        
        return null;
    }
    
    public boolean isFileExsit(String fileName){
        File file = new File(fileName);
        return  file.exists();     
    }
    
    /**
     * Writes destDir/<source file name> and replaces any file already there. The source is opened
     * before the try, so a missing source throws before destDir is created.
     */
    public void copyFile(String srcFile, String destDir) throws Exception {
                        
        FileInputStream  in = new FileInputStream(srcFile);
        FileOutputStream out = null;
        try {
            // If the directory cannot be made, this shows up as a FileNotFoundException from the
            // FileOutputStream below.
            this.crtDir(destDir);

            out = new FileOutputStream(destDir + "/" +(new File(srcFile)).getName());
            byte[] buffer = new byte[1024];
            int bytesRead = -1;
        
            while((bytesRead = in.read(buffer)) != -1 ) {
                out.write(buffer,0,bytesRead);
            }
            out.flush();
        } finally {
            if(out != null){
                out.close();
            }
            in.close();
        }
        
    }  
    
    /**
     * A missing path is a no-op and a plain file is deleted directly; a directory is emptied
     * depth-first and then removed.
     */
    public void deleteFile(String fileName) throws Exception{
        File file = new File(fileName);
        if(!file.exists()) {
            return;
        }
        
        
        if(file.isFile()) {
            file.delete(); 
            return;
        }
        
        File[] files = file.listFiles();
        
        // listFiles gives null when the directory cannot be listed; that case and an empty
        // directory both go straight to delete.
        if(files == null || files.length == 0){
            file.delete();
            return;
        }
        
        // Children go first because File.delete cannot remove a directory that still has entries.
        for(int i =0; i < files.length; i++) {
            deleteFile(files[i].getAbsolutePath());
        }
        file.delete();
    }
    
    /**
     * Writes one file as a single entry named by name.
     */
    private void zipFile(File file, String name, ZipOutputStream zos) 
    throws Exception{

        FileInputStream inStream = null;
        ZipEntry zipEntry = null;
        
        try{
            inStream = new FileInputStream(file);
            zipEntry = new ZipEntry(name);
            zos.putNextEntry(zipEntry);
            int readLen = 0;
            byte[] readBuff = new byte[4096];

            while ((readLen = inStream.read(readBuff)) != -1) {
                zos.write(readBuff, 0, readLen);
            }
        }
        finally{
            // zipEntry is set only after the input has opened, so closeEntry runs only when an
            // entry may have begun, and it finishes that entry even if copying failed partway.
            if(zipEntry != null){
                zos.closeEntry();
            }
            
            if(inStream != null){
                inStream.close();
            }
        }
        
    }

	/**
	 * Entries carry their path below the zipped directory, given in path ("" for the zipped
	 * directory itself, then "sub/"), so files of the same name in subdirectories do not clash.
	 */
	private boolean zipDir(File dir, String path, ZipOutputStream zos) 
	throws Exception{
        
        File[] files = dir.listFiles();
        
        if(files.length == 0){
            // Keeps an empty directory in the archive as a directory entry; at the top level path
            // is "", so the directory's own name plus "/" is used instead.
            ZipEntry entry = new ZipEntry(path.length() == 0 ? dir.getName() + "/" : path); 
            zos.putNextEntry(entry);
            zos.closeEntry();
        }
        
        for(int i =0; i < files.length; i++) {
            if(files[i].isFile()){
                this.zipFile(files[i],path + files[i].getName(),zos);
            } else{
                // Example: a root holding a/b.txt leads to zipDir(a, "a/") and then the entry
                // "a/b.txt".
                this.zipDir(files[i],path + files[i].getName() + "/",zos);
            }
        }
        
        return true;
    }

    public boolean zip(String sourceName,String targetName){
        
        // A blank target falls back to the source path; the name is then trimmed, each '+' becomes
        // '/', one trailing extension is cut and ".zip" is added. So "data/report.txt" gives
        // "data/report.zip", and ".profile" gives ".profile.zip" because indexOf must exceed 0.
        // Likewise "a.b/dir" gives "a.b/dir.zip" because the regex needs a dot with no '/' after
        // it.
        if(!StringUtils.isNotBlank(targetName)){
            targetName = sourceName;
        }
        
        targetName = targetName.trim().replaceAll("\\+","/");
        if(targetName.indexOf(".")> 0){
            targetName = targetName.replaceAll("\\.[^\\./]+$","");
        }
        
        targetName += ".zip";
        
        File inFile = new File(sourceName);
        if(!inFile.exists()){
            logger.logError("ZIP [{}] to [{}] failed, sourceFile doesn't exsit",
                            sourceName,
                            targetName);
            
            return false;
        }
        
        File zipFile = new File(targetName);
        ZipOutputStream zos = null;
        
        try{
            zos = 
                new ZipOutputStream(new FileOutputStream(zipFile));
            
            // A single file is stored under its bare name; a directory's contents are stored
            // relative to that directory, since zipDir starts with path "".
            if(inFile.isFile()) {
                this.zipFile(inFile,inFile.getName(),zos);
                logger.logInfo("ZIP [{}] to [{}] successfully",
                               sourceName,
                               targetName);
                return true;
            }
            
            this.zipDir(inFile,"",zos);
            logger.logInfo("ZIP [{}] to [{}] successfully",
                           sourceName,
                           targetName);
        } catch(Exception e) {
            logger.logError("ZIP [{}] to [{}] failed",
                            sourceName,
                            targetName);
            logger.logError(e);
            return false;
        }
        finally{
            // This also runs after the return true in the single-file branch; returning false here
            // replaces that result when close fails, and close is also what writes the archive's
            // end records.
            if(zos != null){
                try{
                    zos.close();
                } catch(Exception e) {
                    logger.logError("close ZipOutputStream failed, ZIP [{}] to [{}]",
                                    sourceName,
                                    targetName);
                    return false;
                }
            }
        }
        
        return true;
    }
    
    /**
     * Each map gives "path", the file to read, and "name", its entry name; zipPath is created or
     * truncated first. Missing or unreadable files are skipped, and a repeated name makes
     * putNextEntry throw a ZipException.
     */
    public static void zip(List<Map<String, String>> files, String zipPath) throws IOException{
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
        try {
            for(Map<String, String> file : files){
                String path = file.get("path");
                String name = file.get("name");
            
                File zipFile = new File(path);
                if(!zipFile.canRead()){
                    continue;
                }
            
                // putNextEntry closes any entry still open, so no closeEntry call is needed
                // between files.
                out.putNextEntry(new ZipEntry(name));
                FileInputStream in = new FileInputStream(zipFile);
                try {
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    if(in != null){
                        in.close();
                        in = null;
                    }
                }
            }
        } finally {
            if(out != null){
                out.close();
                out = null;
            }
        }
    }

    /**
     * The files and folders directly in dir; empty when dir is not a folder.
     */
    public static List<File> list(File dir) {
        File[] files = dir.listFiles();
        // Arrays.asList is fixed-size and backed by the array, so a non-empty result cannot be
        // added to or shrunk.
        return files == null ? new java.util.ArrayList<File>() : java.util.Arrays.asList(files);
    }
}
