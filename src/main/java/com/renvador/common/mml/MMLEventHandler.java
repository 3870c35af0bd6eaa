/*
 * Serves one interactive MML text session: it greets the client with a banner and prompt, decodes
 * incoming bytes into characters and gathers them into a command line until a newline arrives.
 * handle_input answers some finished lines itself: a blank line, exit, help, and help followed by
 * a command name. Every other line goes to execMMLCmd, which parses and checks it, then loads a
 * handler class and invokes the named method through reflection with an MMLChannel. Failures reach
 * the client as a fixed report block that ends with the prompt. mmlCmdLine_ is the state shared
 * across reads and across these methods.
 */
package com.renvador.common.mml;

import com.renvador.common.dynamiclib.DynamicClassLoader;
import com.renvador.common.dynamiclib.DynamicClassMgr;
import com.renvador.common.logger.SimpleLogger;
import com.renvador.svc.basic.SvcEventHandler;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class MMLEventHandler extends SvcEventHandler {
	private SimpleLogger logger_ = new SimpleLogger(getClass());
	/**
	 * Read once when the handler is built, so they carry whatever MMLMgr.init stored; both appear
	 * in the banner, and the name heads every failure report.
	 */
	private final String mmlSvrName_ = MMLMgr.getIntance().getMMLSvrName();
	private final String mmlSvrVer_  = MMLMgr.getIntance().getMMLSvrVer();
	private final SimpleDateFormat dfYearToMillisecond_ = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	private final MMLRetCodeMgr retCodeMgr_ = MMLRetCodeMgr.getInstance();
	private final MMLCmdSyntaxMgr cmdSyntaxMgr_ = MMLCmdSyntaxMgr.getInstance();
	private DynamicClassLoader dyncClassLoader_ = DynamicClassLoader.getInstance();
	private DynamicClassMgr dyncClassMgr_ = DynamicClassMgr.getInstance();
	/**
	 * Characters of the unfinished command line; it survives across handle_input calls so a
	 * command may arrive over several reads, and it is emptied once a line has been answered.
	 */
	private StringBuffer mmlCmdLine_ = new StringBuffer();
	// Decodes the input in the default charset; the bytes of a character split across two reads
	// wait in inputRest_ for the next read.
	private CharsetDecoder decoder_ = Charset.defaultCharset().newDecoder()
			.onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
	private ByteBuffer inputRest_ = ByteBuffer.allocate(0);
	/**
	 * Matches help in any case, whitespace, then a name whose first character is non-blank and
	 * whose rest is only letters and spaces up to the end; e.g. "HELP disp  cfg" captures "disp
	 * cfg", while a name with digits or dashes after its first character fails and the line goes
	 * to execMMLCmd.
	 */
	private Pattern helpPattern_ = Pattern.compile("^\\s*(?i)help\\s+(\\S[a-zA-Z ]*$)");
	
	public MMLEventHandler() {}
	
	@Override
	public String generate_id(String handler_key) {
		return null;
	}

	@Override
	public void handle_closed() {
	}

	@Override
	public void handle_error(Throwable t) {
	}

	/**
	 * Builds the failure block: a header with the server name and the time to the millisecond, the
	 * echoed command line between %% marks, RETCODE with its description, the detail text, an END
	 * marker and a fresh MML> prompt. It reads mmlCmdLine_, so it must run before that buffer is
	 * cleared.
	 */
	private void sendFailRpt(int errCode, String errInfo) {
		StringBuilder buff = new StringBuilder();
		
		buff.append("\r\n")
			.append("+++  MMLServer=").append(mmlSvrName_).append("  ").append(dfYearToMillisecond_.format(new Date())).append("\r\n");

		buff.append("%% ").append(mmlCmdLine_).append(" %%").append("\r\n");
		
		buff.append("RETCODE=").append(errCode).append("    ").append("RETDESC=").append(retCodeMgr_.getRetDesc(errCode)).append("\r\n\r\n");
		buff.append(errInfo);

		buff.append("\r\n\r\n")
			.append("---    END").append("\r\n\r\n");

		buff.append("MML>");
		
		// Encoded with the platform default charset, the same charset the input decoder uses.
		sendBytes(buff.toString().getBytes());
	}
		
	/**
	 * Three checks run in order, and each failure is reported and ends the call: the line must
	 * parse, the command must pass the syntax table, and the parsed command must carry no error
	 * number (its errNo_ and errInfo_ then become the report). Only after all three is a handler
	 * found and invoked.
	 */
	private void execMMLCmd() {
		try {
			logger_.logInfo("Ready to execute MMLCmd, cmdLine[{}]", mmlCmdLine_);
			MMLCmd mmlCmd = new MMLCmd(mmlCmdLine_.toString());
			if (mmlCmd.initMMLCmd() == false) {
				logger_.logError("execute MMLCmd failed, InitMMLCmdException, cmdLine[{}]", mmlCmdLine_);
				sendFailRpt(MMLRetCodeMgr.RET_CODE_CMD_SYNTAX, "命令格式：     命令:[参数名=参数值,...];\r\n");
				return;
			}
		
			if (cmdSyntaxMgr_.checkMMLCmdSyntax(mmlCmd) == false) {				
				logger_.logError("execute MMLCmd failed, SyntaxException, cmdLine[{}]", mmlCmdLine_);
				sendFailRpt(MMLRetCodeMgr.RET_CODE_CMD_INVALID, "");
				return;
			}
			
			MMLCmdException cmdException = new MMLCmdException();
			mmlCmd.getMMLCmdException(cmdException);
			if (cmdException.errNo_ != 0) {
				logger_.logError("execute MMLCmd failed, SyntaxException, cmdLine[{}]", mmlCmdLine_);
				sendFailRpt(cmdException.errNo_, cmdException.errInfo_);
				return;
			}
			
			// 加载命令执行对象
			logger_.logInfo("Ready to load handler, jarFile[{}], className[{}], funcName[{}]", mmlCmd.jarFile_, mmlCmd.className_, mmlCmd.funcName_);
			Class claz = null;
			// A command with a jar file names a class to load from it; without one the built-in
			// MMLHandler serves it. Either way the method is found as funcName_(MMLCmd,
			// MMLChannel), so a handler class needs a no-argument constructor and a public method
			// of that shape.
			if (StringUtils.isNotBlank(mmlCmd.jarFile_)) {
				dyncClassLoader_.loadJar(mmlCmd.jarFile_);
				claz = dyncClassMgr_.getClass(mmlCmd.className_);
			} else {
				claz = MMLHandler.class;
			}
			
			// The channel carries a copy of the line and this session's event sender into the
			// handler method.
			MMLChannel clntChannel = new MMLChannel(mmlCmdLine_.toString(), getEventSender());
			try {
				Object handler = claz.newInstance();
				if (handler != null) {
					Method execMethod = claz.getMethod(mmlCmd.funcName_, MMLCmd.class, MMLChannel.class); 
					execMethod.invoke(handler, mmlCmd, clntChannel);
					logger_.logInfo("execute MMLCmd successfully, cmdLine[{}]", mmlCmdLine_);
				} else { 
					logger_.logError("execute MMLCmd failed, HandlerIsNullException, cmdLine[{}], jarFile[{}], className[{}], funcName[{}]", mmlCmdLine_, mmlCmd.jarFile_, mmlCmd.className_, mmlCmd.funcName_);
					sendFailRpt(MMLRetCodeMgr.RET_CODE_CMD_HANDLER, "");
				}
			} catch (Exception e) {
				sendFailRpt(MMLRetCodeMgr.RET_CODE_CMD_HANDLER, e.toString());
				logger_.logError("execute MMLCmd failed, cmdLine[{}], jarFile[{}], className[{}], funcName[{}]", mmlCmdLine_, mmlCmd.jarFile_, mmlCmd.className_, mmlCmd.funcName_);
				logger_.logError(e);
				return;
			} 
		} finally {
			mmlCmdLine_.delete(0,  mmlCmdLine_.length());
		}
	}
	
	/**
	 * Prepends bytes left over from the previous read and decodes with endOfInput false, so an
	 * incomplete multi-byte character at the end stays in the buffer, which is kept as inputRest_
	 * for the next call.
	 */
	@Override
	public void handle_input(byte[] data) {
		ByteBuffer in = ByteBuffer.allocate(inputRest_.remaining() + data.length);
		in.put(inputRest_).put(data).flip();
		CharBuffer out = CharBuffer.allocate(in.remaining());
		decoder_.decode(in, out, false);
		inputRest_ = in;
		String buff = out.flip().toString();
		
		// Carriage returns are dropped, so both CRLF and LF end a line; any other character
		// extends the current command.
		char[] cmd = buff.toCharArray();
		for (int i=0; i<cmd.length; ++i) {
			switch (cmd[i]) {
			case '\r':
				break;
			case '\n':
				// 处理命令
				String cmdLine = mmlCmdLine_.toString().trim();
				// 如果没有输入命令，换行，继续
				if (cmdLine.isEmpty()) {
					mmlCmdLine_.delete(0, mmlCmdLine_.length());
					String promptBuff = "\r\nMML>";
					sendBytes(promptBuff.getBytes());
					break;
				}
				
				// exit in any case closes the connection.
				if (cmdLine.matches("^(?i)exit$")) {
					getEventSender().close();
					break;
				}
				
				// A bare help lists all commands.
				if (cmdLine.matches("^(?i)help$")) {
					MMLChannel channel = new MMLChannel("HELP", getEventSender());
					cmdSyntaxMgr_.listMMLCmd(channel);
					mmlCmdLine_.delete(0, mmlCmdLine_.length());
					break;
				}

				Matcher matchResult = helpPattern_.matcher(cmdLine);
				
				if (matchResult.find()) {
					// Collapses runs of whitespace and upper-cases the name, e.g. "disp   config"
					// becomes "DISP CONFIG".
					String cmdBody = matchResult.group(1).trim().replaceAll("\\s+", " ").toUpperCase();
					MMLChannel channel = new MMLChannel("HELP", getEventSender());
					cmdSyntaxMgr_.helpMMLCmd(cmdBody, channel);
					mmlCmdLine_.delete(0, mmlCmdLine_.length());
					break;
				}
				
				// execMMLCmd clears the buffer itself.
				execMMLCmd();
				break;
			default:
				mmlCmdLine_.append(cmd[i]);
				break;
			}
		}
	}

	/**
	 * Sends the banner with server name and version, ending in the first prompt.
	 */
	@Override
	public void handle_open() {
		StringBuilder welcomeMsg = new StringBuilder();
		welcomeMsg.append("\r\n");
		welcomeMsg.append("+++++++++++++++++++++++++++++++++++++++++++++++++++++\r\n");
		welcomeMsg.append("\r\n");
		welcomeMsg.append("欢迎使用 ").append(mmlSvrName_).append(" 人机交互系统\r\n");
		welcomeMsg.append("版本：").append(mmlSvrVer_).append("\r\n");
		welcomeMsg.append("\r\n");
		welcomeMsg.append("+++++++++++++++++++++++++++++++++++++++++++++++++++++\r\n\r\n");
		welcomeMsg.append("MML>");
		
		sendBytes(welcomeMsg.toString().getBytes());
	}

	@Override
	public void handle_send(byte[] data) {
	}

	@Override
	public void init() {
	}
	
	/**
	 * Tries both help patterns on a sample: the first finds and prints "AAAA      bbb   ",
	 * trailing spaces included because the sample is not trimmed; the second needs matches() to
	 * consume the whole string, and \S+ stops at the space after AAAA, so Hello is not printed.
	 */
	public static void main(String[] args) {
		String mmlCmd = "Help     AAAA      bbb   ";		
		Pattern helpPattern_ = Pattern.compile("^\\s*(?i)help\\s+(\\S[a-zA-Z ]*$)");
		
		Matcher matchResult = helpPattern_.matcher(mmlCmd);
		
		if (matchResult.find()) {
			System.out.println(matchResult.group(1));
		}
		
		if (mmlCmd.matches("^\\s*(?i)help\\s+\\S+")) {
			System.out.println("Hello");
		}
	}
}
