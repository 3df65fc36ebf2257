/*
 * Turns a configured wait-strategy name into an LMAX Disruptor WaitStrategy instance.
 */
package com.lc.ibps.base.core.helper;

import com.lmax.disruptor.BlockingWaitStrategy;
import com.lmax.disruptor.BusySpinWaitStrategy;
import com.lmax.disruptor.LiteBlockingWaitStrategy;
import com.lmax.disruptor.LiteTimeoutBlockingWaitStrategy;
import com.lmax.disruptor.SleepingWaitStrategy;
import com.lmax.disruptor.TimeoutBlockingWaitStrategy;
import com.lmax.disruptor.WaitStrategy;
import com.lmax.disruptor.YieldingWaitStrategy;

import java.util.concurrent.TimeUnit;

/**
 * 描述：Disruptor 工具
 */
public class DisruptorHelper {

	/**
	 * 描述：按名称创建等待策略：blocking, busySpin, liteBlocking, liteTimeoutBlocking, sleeping,
	 * timeoutBlocking, yielding (case ignored); any other name gives blocking. Only the timeout
	 * strategies use timeout and unit.
	 */
	public static WaitStrategy createWaitStrategy(String name, long timeout, TimeUnit unit) {
		// Lowercasing lets camel-case names such as busySpin match these cases; a null name throws
		// NullPointerException here.
		switch (name.toLowerCase()) {
			case "busyspin":
				return new BusySpinWaitStrategy();
			case "liteblocking":
				return new LiteBlockingWaitStrategy();
			case "litetimeoutblocking":
				// The two timeout strategies are the only ones that receive timeout and unit;
				// every other case ignores them.
				return new LiteTimeoutBlockingWaitStrategy(timeout, unit);
			case "sleeping":
				return new SleepingWaitStrategy();
			case "timeoutblocking":
				return new TimeoutBlockingWaitStrategy(timeout, unit);
			case "yielding":
				return new YieldingWaitStrategy();
			default:
				// The name blocking has no case of its own, so it lands here together with every
				// unrecognized name.
				return new BlockingWaitStrategy();
		}
	}
}
