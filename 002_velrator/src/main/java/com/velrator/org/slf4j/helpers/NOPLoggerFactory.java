/*
 * Ignores the requested name and always returns the shared NOPLogger.NOP_LOGGER instance.
 */
package com.velrator.org.slf4j.helpers;

import com.velrator.org.slf4j.ILoggerFactory;
import com.velrator.org.slf4j.Logger;

public class NOPLoggerFactory implements ILoggerFactory {

	@Override
	public Logger getLogger(String name) {
		return NOPLogger.NOP_LOGGER;
	}
}
