/*
 * Zips one file as a Runnable task and deletes the unzipped original once the zip call reports
 * success.
 */
package com.renvador.archive;

import com.renvador.common.file.FileUtil;
import com.renvador.common.logger.SimpleLogger;

import java.io.File;

public class FileZipCommand implements Runnable
{
    private SimpleLogger logger_ = new SimpleLogger(this.getClass());
	private String rptFile_;
	public FileZipCommand(String rptFile)
	{
		rptFile_ = rptFile;
	}
	
	public void run()
	{
		// Any exception is logged, and the original file is left in place.
		try
		{
			// When zip returns false, nothing is logged and the original file stays in place.
			if(FileUtil.instance().zip(rptFile_, null))
	    	{
				logger_.logInfo("Zip file[{}] successfully",rptFile_);
	    		File file = new File(rptFile_);
	    		if(file.exists())
	    		{
	    			file.delete();
	    		}
	    	} 
		}
		catch(Exception e){
			logger_.logError("Zip file[{}] failed",rptFile_);
			logger_.logError(e);
		}
	} 
}
