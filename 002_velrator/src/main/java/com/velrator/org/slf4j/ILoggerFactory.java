/*
 * Contract for handing out a Logger for a given logger name.
 */
package com.velrator.org.slf4j;

public interface ILoggerFactory {

	public Logger getLogger(String name);
}
