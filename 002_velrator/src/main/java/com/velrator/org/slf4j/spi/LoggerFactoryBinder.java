/*
 * Contract exposing an ILoggerFactory plus a string naming its factory class.
 */
package com.velrator.org.slf4j.spi;

import com.velrator.org.slf4j.ILoggerFactory;

public interface LoggerFactoryBinder {

	public ILoggerFactory getLoggerFactory();

	public String getLoggerFactoryClassStr();
}
