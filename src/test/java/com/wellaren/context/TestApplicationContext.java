/*
 * Points the app's native library folder at the JVM's temporary directory before calling the base
 * onCreate, because that base start is where Fresco is initialised.
 */
package com.wellaren.context;

/**
 * The application as Robolectric starts it, which it finds by this name: Robolectric gives the app
 * no native library folder, which Fresco's native loader reads at start, so it gets the temporary
 * folder.
 */
public final class TestApplicationContext extends ApplicationContext
{
    @Override
    public void onCreate()
    {
        getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        super.onCreate();
    }
}
