package me.valvotra.swyncme.utils.imagepicker;

import me.valvotra.swyncme.utils.fileprovider.FileProviderFactory;

/**
 * Creates new image pickers backed by the default file provider.
 */
public final class ImagePickerFactory {

    private ImagePickerFactory() {
    }

    /**
     * Each picker gets its own file provider and its own random request code.
     */
    public static ImagePicker build() {
        return new ImagePickerImplementation(FileProviderFactory.build());
    }
}
