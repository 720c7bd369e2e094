/*
 * Each call to build() makes a new provider, which sets up its folders again.
 */
package me.valvotra.swyncme.utils.fileprovider;

public class FileProviderFactory {

    private FileProviderFactory() {
    }

    public static FileProvider build() {
        return new FileProviderImplementation();
    }
}
