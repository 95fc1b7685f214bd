/*
 * Contract exposing an IMarkerFactory plus a string naming its factory class.
 */
package com.velrator.org.slf4j.spi;

import com.velrator.org.slf4j.IMarkerFactory;

public interface MarkerFactoryBinder {

	IMarkerFactory getMarkerFactory();

	String getMarkerFactoryClassStr();
}
