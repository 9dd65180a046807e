// Stand-in for TakePhoto 4.x (com.jph.takephoto.model.TImage): one picked image.
package com.jph.takephoto.model;

public class TImage {
    private final String originalPath;
    private final String compressPath;

    public TImage(String originalPath, String compressPath) {
        this.originalPath = originalPath;
        this.compressPath = compressPath;
    }

    /** The compressed copy, or null when compression was not enabled or failed. */
    public String getCompressPath() {
        return compressPath;
    }
}
