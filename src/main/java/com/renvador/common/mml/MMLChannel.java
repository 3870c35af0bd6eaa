/*
 * Builds the text reply to one MML command and sends it through an SvcEventSender in pieces.
 * openChannel sends a banner with server name, time, command line and result, plus the column
 * heading on success. writeTable buffers rows and flushes every hundredth. closeChannel sends the
 * rest with the record count, an END marker and the MML> prompt. Rows are laid out horizontally,
 * one line per record, or vertically, one name: value line per column.
 */
package com.renvador.common.mml;

import com.renvador.svc.basic.SvcEventSender;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MMLChannel
{
    private static final int verticalFmt_ = 1;
	private static final int horizontalFmt_ = 2;

    private final String mmlSvrName_ = MMLMgr.getIntance().getMMLSvrName();
    private final SimpleDateFormat dfYearToMillisecond_ = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    
    private final String mmlCmdLine_;
    private final SvcEventSender sender_;

    private int retCode_ = MMLRetCodeMgr.RET_CODE_SUCCESS;
    private String retDesc_;
    private int rowCount_ = 0;

    private StringBuilder summaryBuffer_ = new StringBuilder();
    private StringBuilder dataBuff_ = new StringBuilder();

    private int maxVColNameLen_ = 15;
    private int maxVColValLen_ = 15;
    private int rptFmt_ = horizontalFmt_;
    private boolean isMutiTable_ = false;
    
    private ArrayList<String> colNameList_ = new ArrayList<String>();	
    private ArrayList<String> colNameFmtList_ = new ArrayList<String>();
    /**
     * Horizontal layout keeps one data format per column; vertical layout uses index 0 for names
     * and index 1 for values.
     */
    private ArrayList<String> colFmtList_ = new ArrayList<String>();	
    
	public MMLChannel(String mmlCmdLine,SvcEventSender sender)
	{
		mmlCmdLine_ = mmlCmdLine;
		sender_ = sender;
	}

	public void reset()
	{
	    // Clears result, summary and column setup but keeps dataBuff_ and rowCount_, so buffered
	    // rows and the count carry over; layout returns to horizontal, so setVFmt must be called
	    // again for a vertical report.
	    retCode_ = MMLRetCodeMgr.RET_CODE_SUCCESS;
	    retDesc_ = "";
	    
	    summaryBuffer_.delete(0, summaryBuffer_.length());
	    
		maxVColNameLen_ = 20;
		maxVColValLen_ = 40;
		rptFmt_ = horizontalFmt_;
		
		colFmtList_.clear();
		colNameFmtList_.clear();
		colNameList_.clear();
	}

	public void setMutiTableFlag(boolean isMutiTable)
	{
		isMutiTable_ = isMutiTable;
	}
	
	public void setHFmt()
	{
		rptFmt_ = horizontalFmt_;
	}
	
	public void setVFmt()
	{
		rptFmt_ = verticalFmt_;
		
		// Seeds the two entries that addColName rewrites with set(0) and set(1), so setVFmt must
		// come before the first addColName; after reset this gives %20s and %-40s.
		colFmtList_.add(String.format("%%%ds",maxVColNameLen_));
		colFmtList_.add(String.format("%%-%ds",maxVColValLen_));
	}

	public void setResult(int retCode,String retDesc)
	{
		retCode_ = retCode;
		retDesc_ = retDesc.isEmpty() ? MMLRetCodeMgr.getInstance().getRetDesc(retCode) : retDesc;
	}
	
	
	public void addColName(String colName,int colLen,boolean isLeftAlign)
	{
    	// Widths count GBK bytes, one per column a character takes on a terminal, whatever the
    	// default charset: a two-character CJK name is 4 wide, so colLen 8 gives name format %-6s
    	// against value format %-8s.
    	int colNameLength = colName.getBytes(Charset.forName("GBK")).length;
    	int fixNameLength = colName.getBytes(Charset.forName("GBK")).length - colName.length();
    	
		if(horizontalFmt_ == rptFmt_)
		{
			// Widens the data column to at least the name's display width so rows line up under
			// the heading: name Status with colLen 4 gives %-6s.
			if(colLen < colNameLength) colLen = colNameLength;
			
			colFmtList_.add(String.format("%%%s%ds", isLeftAlign ? "-" : "",colLen));
			colNameFmtList_.add(String.format("%%%s%ds", isLeftAlign ? "-" : "",colLen - fixNameLength));
		}
		else
		{
			// The extra one leaves room for the colon writeTable appends: a name 20 wide with the
			// width at 20 raises it to 21.
			if(colNameLength >= maxVColNameLen_) maxVColNameLen_ = colNameLength + 1;
			if(colLen > maxVColValLen_) maxVColValLen_ = colLen;
			
			colFmtList_.set(0,String.format("%%%ds", maxVColNameLen_));
			colFmtList_.set(1,String.format("%%-%ds", maxVColValLen_));
		}
		
		colNameList_.add(colName);
	}
	

	
	public MMLChannel writeSummary(String summary)
	{
		summaryBuffer_.append(summary);
		return this;
	}

	public void openChannel()
	{
		StringBuilder buff = new StringBuilder();
		buff.append("\r\n+++\tMMLServer = ").append(mmlSvrName_).append("\t")
		    .append(dfYearToMillisecond_.format(new Date())).append("\r\n");
		buff.append("%% ").append(mmlCmdLine_).append(" %%").append("\r\n");
		buff.append("RETCODE = ").append(retCode_).append("\t")
		    .append("RETDESC = ").append(retDesc_).append("\r\n\r\n");
		
		// With the multi-table flag set the banner is built but not sent.
		if(isMutiTable_) return;
		
		if(MMLRetCodeMgr.RET_CODE_SUCCESS == retCode_) WriteHead(buff);
		sender_.sendBytes(buff.toString().getBytes());
	}
	
	public void writeText(String text)
	{
		dataBuff_.append(text);
	}
	
	/**
	 * 输出报表头到指定缓冲区
	 */
	private void WriteHead(StringBuilder buff)
	{
		if(summaryBuffer_.length() > 0) buff.append(summaryBuffer_.toString()).append("\r\n");
		
		
		if(horizontalFmt_ == rptFmt_)
		{
			for(int i = 0;i < colNameList_.size();i++)
			{
				if(i > 0) buff.append("    ");
				

				buff.append(String.format(colNameFmtList_.get(i), colNameList_.get(i)));
			}
			
			buff.append("\r\n");
			
			for(int i = 0;i < colNameList_.size();i++)
			{
				if(i > 0) buff.append("    ");
				
				// Formatting the name with the data format and turning every character into a dash
				// gives a rule as long as the column: colLen 8 gives eight dashes, even for a CJK
				// name.
				buff.append(String.format(colFmtList_.get(i),colNameList_.get(i)).replaceAll(".", "-"));
			}
			
			buff.append("\r\n");
		}
		else
		{
			buff.append(String.format(colFmtList_.get(0), "Attribute Name"));
			buff.append("    ");
			buff.append(String.format(colFmtList_.get(1), "Attribute Value"));
			buff.append("\r\n");
			
			for(int i = 0;i < maxVColNameLen_;i++) buff.append("-");
			
			buff.append("    ");
			
			for(int i = 0;i < maxVColValLen_;i++) buff.append("-");
			
			buff.append("\r\n\r\n");
		}
	}
	
	/**
	 * 输出报表头到数据缓冲区
	 */
	public void WriteHead()
	{
		WriteHead(dataBuff_);
	}
	
	/**
	 * 输出表格的一行
	 * @param colVals
	 */
	public void writeTable(Object... colVals)
	{
		rowCount_ ++;
		StringBuffer rowBuff = new StringBuffer();
		
		if(horizontalFmt_ == rptFmt_)
		{
			for(int i = 0;i < colVals.length;i++)
			{
				if(i > 0) rowBuff.append("    ");
				
				// Value i takes column i's format, so a row may not have more values than columns
				// added.
				String colVal = String.format(colFmtList_.get(i), colVals[i]);
				rowBuff.append(colVal);
			}
		}
		else
		{
			for(int i = 0;i < colVals.length;i++)
			{
				String colName = String.format(colFmtList_.get(0),colNameList_.get(i) + ":");
				String colVal = String.format(colFmtList_.get(1), colVals[i]);
				
				rowBuff.append(colName).append("    ").append(colVal).append("\r\n");
			}
		}
		
		rowBuff.append("\r\n");
		dataBuff_.append(rowBuff);
		
		// Every hundredth row, such as rows 100 and 200, sends and empties the buffer; the
		// remainder goes out in closeChannel.
		if(rowCount_ % 100 == 0)
		{
			sender_.sendBytes(dataBuff_.toString().getBytes());
			dataBuff_.delete(0, dataBuff_.length());
		}
	}
	
	public void closeChannel()
	{
		// The record count line is written only for a successful single-table report.
		if(MMLRetCodeMgr.RET_CODE_SUCCESS == retCode_ && !isMutiTable_)
		{
		   dataBuff_.append("\r\n共计").append(rowCount_).append("条记录").append("\r\n");
		}
		
		dataBuff_.append("\r\n---    END\r\n\r\n");
		dataBuff_.append("MML>");
		sender_.sendBytes(dataBuff_.toString().getBytes());
	}
}
