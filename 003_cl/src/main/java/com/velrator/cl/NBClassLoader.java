/*
 * Loads classes from a URL list with the standard parent-first lookup, and makes addURL public so
 * callers can extend the search path after construction.
 */
package com.velrator.cl;

import java.net.URL;
import java.net.URLClassLoader;

public class NBClassLoader extends URLClassLoader {

    /**
     * Without an explicit parent, the system class loader becomes the parent.
     */
    public NBClassLoader(URL[] urls) {
        super(urls);
    }    
    
    public NBClassLoader(URL[] urls, ClassLoader parent) {
        super(urls,parent);
    }    
    
    @Override
    public Class<?> loadClass(String name) throws ClassNotFoundException {
        Class<?> loaded = super.loadClass(name);
        
        if ( loaded == null )
            loaded = this.getParent().loadClass(name);
        
        return loaded;
    }
    
    
    /**
     * Widens the inherited protected method; URLs added here are searched after those given at
     * construction.
     */
    @Override
    public void addURL(URL url) {
        super.addURL(url);
    }
}
