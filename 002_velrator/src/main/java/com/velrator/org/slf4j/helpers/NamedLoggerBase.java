package com.velrator.org.slf4j.helpers;

import com.velrator.org.slf4j.Logger;
import com.velrator.org.slf4j.LoggerFactory;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Serializes only the name; the logger behind it is looked up again on read.
 */
abstract class NamedLoggerBase implements Logger, Serializable {

	private static final long serialVersionUID = 7535258609338176893L;

	protected String name;

	@Override
	public String getName() {
		return name;
	}

	/**
	 * 需要重写以保存单例模式并且不破坏现有的序列化流<br>
	 * the readResolve method, to preserve singleton property and not to break<br>
	 * the existing serialized files.<br>
	 * 
	 * 找重写的类中的readResolve方法，如果有那么就由它来产生，如果没有就用ObjectStreamClass.forClass(cl));
	 * 
	 * @return an {@link Object} used for the deserialized representation of an
	 *         object.
	 * @throws ObjectStreamException
	 */
	protected Object readResolve() throws ObjectStreamException {
		// The deserialized copy is replaced by the current factory's logger for this name, which
		// may not be the one that was written.
		return LoggerFactory.getLogger(getName());
	}
}
