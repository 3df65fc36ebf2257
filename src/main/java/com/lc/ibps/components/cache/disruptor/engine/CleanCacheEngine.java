/*
 * Deletes cache entries asynchronously: published CleanCacheVo values pass through a
 * multi-producer Disruptor ring buffer to CleanCacheEventHandler workers. The workers share one
 * thread pool, the injected cache and the key generator. The engine starts lazily on the first
 * publishEvent, and the handlers capture the cache and generator at that moment, so both must be
 * injected before then. destroy stops the Disruptor and then the shared pool, and does nothing if
 * no event was ever published.
 */
package com.lc.ibps.components.cache.disruptor.engine;

import com.lc.ibps.api.base.cache.ICache;
import com.lc.ibps.api.base.cache.ICacheKeyGenerator;
import com.lc.ibps.base.core.helper.DisruptorHelper;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.components.cache.disruptor.event.CleanCacheEvent;
import com.lc.ibps.components.cache.disruptor.factory.CleanCacheEventFactory;
import com.lc.ibps.components.cache.disruptor.handler.CleanCacheEventHandler;
import com.lc.ibps.components.cache.disruptor.translator.CleanCacheEventTranslator;
import com.lc.ibps.components.cache.disruptor.vo.CleanCacheVo;
import com.lmax.disruptor.IgnoreExceptionHandler;
import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.WaitStrategy;
import com.lmax.disruptor.dsl.Disruptor;
import com.lmax.disruptor.dsl.ProducerType;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;

public class CleanCacheEngine implements DisposableBean {
	
	/** 消息事件处理器 */
	private volatile Disruptor<CleanCacheEvent> disruptor;
	/** 删除缓存的线程池 */
	private ThreadPoolExecutor executor;
	/** 缓存实现 */
	private ICache<Object> cache;
	private ICacheKeyGenerator cacheKeyGenerator;

	@Autowired
	public void setCache(ICache<Object> cache) {
		this.cache = cache;
	}
	@Autowired
	public void setCacheKeyGenerator(ICacheKeyGenerator cacheKeyGenerator) {
		this.cacheKeyGenerator = cacheKeyGenerator;
	}
	/**
	 * <pre>
	 *  启动引擎，不控制队列数，执行数等
	 * </pre>
	 *
	 */
	public void start(){
		start(false);
	}

	/**
	 * <pre>
	 *  启动引擎，
	 *  queueEnabled：是否启动队列控制
	 *  bufferSize : 默认队列缓存大小
	 *  threadSize : 默认线程池数量
	 * </pre>
	 *
	 */
	public void start(boolean queueEnabled){
		// Settings are parsed with Integer.valueOf and Long.valueOf, so a non-numeric value throws
		// NumberFormatException. The timeout is read as seconds. The Disruptor needs bufferSize to
		// be a power of two, which the default 1024 is.
		int bufferSize = Integer.valueOf(AppUtil.getProperty("disruptor.bufferSize", "1024"));
		int threadSize = Integer.valueOf(AppUtil.getProperty("disruptor.threadSize", "1024"));
		String waitStrategyStr = AppUtil.getProperty("disruptor.waitStrategy.strategy","blocking");
		long waitStrategyTimeout = Long.valueOf(AppUtil.getProperty("disruptor.waitStrategy.timeout","3"));
		TimeUnit waitStrategyTimeUnit = TimeUnit.SECONDS;
		WaitStrategy waitStrategy = DisruptorHelper.createWaitStrategy(waitStrategyStr,waitStrategyTimeout,waitStrategyTimeUnit);
		start(queueEnabled,bufferSize,threadSize,waitStrategy);
	}

	public void start(boolean queueEnabled,int bufferSize,int threadSize,WaitStrategy waitStrategy){
		// ProducerType.MULTI is needed because publishEvent can be called from many threads at
		// once. Disruptor threads are named disruptor-thread-1, disruptor-thread-2 and so on.
		disruptor = new Disruptor<>(new CleanCacheEventFactory(), bufferSize ,new ThreadFactory() {
			private final AtomicInteger index = new AtomicInteger(1);
			@Override
			public Thread newThread(Runnable r) {
				return new Thread(null, r, "disruptor-thread-" + index.getAndIncrement());
			}
		}, ProducerType.MULTI, waitStrategy);
		// 设置事件业务处理器---消费者
		disruptor.handleEventsWithWorkerPool(getDefaultConsumers(threadSize));
		// 设置异常处理---捕获异常
		disruptor.setDefaultExceptionHandler(new IgnoreExceptionHandler());
		// With a worker pool, each event is handled by exactly one of the threadSize handlers.
		// IgnoreExceptionHandler lets a failing event pass so the worker moves on to the next one.
		disruptor.start();
	}

	/**
	 * <pre>
	 *  创建消费者
	 * </pre>
	 */
	private CleanCacheEventHandler[] getDefaultConsumers(int threadSize){
		// This sets the executor field that destroy later shuts down. With the default threadSize
		// of 1024 the engine holds 1024 Disruptor worker threads plus up to 1024 pool threads.
		executor = getExecutor(threadSize);
		CleanCacheEventHandler[] consumers = new CleanCacheEventHandler[threadSize];
		for (int i = 0; i < threadSize; i++) {
			consumers[i] = new CleanCacheEventHandler(executor,cache,cacheKeyGenerator);
		}
		return consumers;
	}

	/**
	 * <pre>
	 *  创建线程池
	 * </pre>
	 */
	private ThreadPoolExecutor getExecutor(int threadSize) {
		// Core and maximum sizes are equal and the queue is unbounded, so the pool never grows
		// past threadSize, the zero keep-alive has no effect, and AbortPolicy rejects tasks only
		// after shutdown.
		return new ThreadPoolExecutor(
				threadSize,
				threadSize,
				0L,
				TimeUnit.MILLISECONDS,
		        new LinkedBlockingQueue<>(),
				new ThreadFactory() {
			        private final AtomicLong threadNumber = new AtomicLong(1);
		            @Override
					public Thread newThread(Runnable runnable) {
		                // Each thread gets a new ThreadGroup named "log", so the threads are named
		                // log-1, log-2 and so on. As daemon threads they do not keep the JVM alive
		                // at exit.
		                ThreadGroup threadGroup = new ThreadGroup("log");
		                Thread thread = new Thread(threadGroup, runnable, threadGroup.getName() + "-" + threadNumber.getAndIncrement());
		                thread.setDaemon(true);
		                if (thread.getPriority() != Thread.NORM_PRIORITY) {
		                    thread.setPriority(Thread.NORM_PRIORITY);
		                }
		                return thread;
		            }
		        }, new ThreadPoolExecutor.AbortPolicy()
			);
	}
	
	
	/**
	 * <pre>
	 * 描述：发布事件
	 * </pre>
	 *
	 * @param vo
	 */
	public void publishEvent(CleanCacheVo vo) {
		// Only one of the threads that publish first starts the engine.
		if(null == disruptor){
			synchronized (this) {
				if(null == disruptor){
					start();
				}
			}
		}
		// publishEvent claims the next slot, waiting while the ring buffer is full.
		// CleanCacheEventTranslator then copies vo into the pre-allocated event before the event
		// is made visible to the workers.
		RingBuffer<CleanCacheEvent> ringBuffer = disruptor.getRingBuffer();
		ringBuffer.publishEvent(new CleanCacheEventTranslator(),vo);
	}

	@Override
	public void destroy() throws Exception {
		// 引擎仅在首次发布事件时启动
		if(null != disruptor){
			// Disruptor.shutdown waits until every published event has been processed before
			// halting, so the pool is shut down only after it has received every deletion.
			disruptor.shutdown();
			// The pool runs the deletions already handed to it, then its threads end.
			executor.shutdown();
		}
	}
}
