package com.renvador.common.sn.executors;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.common.util.PropertiesUtil;
import com.renvador.common.util.StringUtil;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ExecutorsService {
	
	/**
	 * Must stay above timeoutOfSeconds: fields initialize in order, and readTimeoutOfSeconds() logs
	 * through this logger.
	 */
	private SimpleLogger logger = new SimpleLogger(getClass());
	/**
	 * Cached pool: one new thread per concurrent task, with idle threads reused.
	 */
	private ExecutorService exec = Executors.newCachedThreadPool();
	
	/**
	 * Built at class load, so the properties file is read once. Later edits to it are not seen.
	 */
	private static final ExecutorsService INSTANCE = new ExecutorsService();
	
	public long getTimeoutOfSeconds() {
		return timeoutOfSeconds;
	}
	
	/**
	 * 超时时间（秒），从配置文件读取，默认 120 s
	 */
	private long timeoutOfSeconds = readTimeoutOfSeconds();
	/**
	 * A compile-time constant, so it is already set when readTimeoutOfSeconds() runs despite being
	 * declared later.
	 */
	private static final long DEFUALT_TIME_OUT_OF_SECONDS = 120;
	/**
	 * 从配置文件读取超时参数
	 * @return
	 */
	private long readTimeoutOfSeconds() {
	
		logger.logInfo("开始解析文件：conf/gdcp.properties");
		Map<String, String> map = PropertiesUtil.getProperties("conf/gdcp.properties");
		// A null or empty map, from a missing or empty file, falls through to the default.
		if(map != null && !map.isEmpty()) {
			String timeout = map.get("timeoutofseconds");
			if(StringUtil.isNullOrBlank(timeout)) {
				//如果为空，则设置为默认值
				logger.logInfo("在相对路径conf/gdcp.properties无配置超时参数timeoutofseconds，设置为默认的超时时间，秒数：[{}]", DEFUALT_TIME_OUT_OF_SECONDS);
				return DEFUALT_TIME_OUT_OF_SECONDS;
			}
			
			try {
				long timeOutLong = Long.parseLong(timeout);
				logger.logInfo("在相对路径conf/gdcp.properties配置超时参数timeoutofseconds为秒数：[{}]", timeOutLong);
				// Zero or negative falls back to the default, e.g. "0" gives 120 and "30" gives
				// 30.
				return timeOutLong <= 0 ? DEFUALT_TIME_OUT_OF_SECONDS : timeOutLong;
			} catch (NumberFormatException e) {
				logger.logError("格式化延迟参数[{}]出现异常[{}]", timeout, e);
				logger.logError(e);
				return DEFUALT_TIME_OUT_OF_SECONDS;
			}
		}
		logger.logInfo("在相对路径conf/gdcp.properties无发现配置文件，设置为默认的超时时间，秒数：[{}]", DEFUALT_TIME_OUT_OF_SECONDS);
		return DEFUALT_TIME_OUT_OF_SECONDS;
	}
	
	private ExecutorsService() {
		
	}
	
	public static ExecutorsService getInstance() {
		return INSTANCE;
	}
	
	/**
	 * 
	 * @Description: 设置任务超时的线程池
	 * @param callable
	 * @param timeout
	 * @return
	 * @throws InterruptedException
	 * @throws ExecutionException
	 * @throws TimeoutException
	 */
	public <E> E execute(Callable<E> callable, long timeout) 
			throws InterruptedException, ExecutionException, TimeoutException  {
		
		//注意！ 使用Future
		FutureTask<E> future = new FutureTask<E>(callable);
		exec.execute(future);
		//开始执行，取结果,设置超时时间
		try {
			// Blocks the caller. Only a timeout cancels the task; an interrupt or task exception
			// propagates as is.
			return future.get(timeout, TimeUnit.SECONDS);
		} catch(TimeoutException e1) {
			//任务超时，抛异常
			logger.logError("发现[{}]秒超时，取消任务.", timeout);
			// Interrupts the worker thread; a task that ignores interrupts keeps running.
			future.cancel(true);//取消
			throw e1;
		}
	}
	
	/**
	 * 
	 * @Description: 默认超时时间（timeoutOfSeconds）
	 * @param callable
	 * @return
	 * @throws InterruptedException
	 * @throws ExecutionException
	 * @throws TimeoutException
	 */
	public <E> E execute(Callable<E> callable) 
			throws InterruptedException, ExecutionException, TimeoutException  {
		return execute(callable, timeoutOfSeconds);
	}
}
