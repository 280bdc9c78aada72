/*
 * Deserializes objects from a stream, resolving each class name through a supplied class loader so
 * that types visible only to that loader can be read back.
 */
package com.solsatra.android.GAND.GloftB3HP.iab;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

final class ClassLoaderObjectInputStream extends ObjectInputStream {
	private ClassLoader classLoader;
	
	/**
	 * The superclass constructor reads the stream header right away. Setting classLoader
	 * afterwards is enough because resolveClass only runs during later readObject calls.
	 */
	ClassLoaderObjectInputStream(InputStream stream, ClassLoader loader) throws IOException {
		super(stream);
		this.classLoader = loader;
	}
	
    @Override
    public final Class resolveClass(ObjectStreamClass streamClass) throws IOException, ClassNotFoundException {
        // Passing false loads the class without running its static initializers.
        Class resultClass = Class.forName(streamClass.getName(), false, classLoader);
        
        return (resultClass != null) ? resultClass : super.resolveClass(streamClass);
    }
}
