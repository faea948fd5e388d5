/*
 * Value object for a picked picture whose identity is its path alone. The thumbnail path is
 * mutable and ignored by equality, so setting it never changes the object's place in hash sets.
 */
package com.minonix.iportal.image;

import java.io.Serializable;

/**
 * A picked picture: its path and, once made, the path of its compressed copy. Two ImageFiles are
 * equal when their paths are.
 */
public class ImageFile implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String path;
    private String thumbPath;

    public ImageFile(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ImageFile)) {
            return false;
        }
        String other = ((ImageFile) o).path;
        // Null-safe: two ImageFiles with null paths are equal, and hashCode returns 0 for them,
        // which keeps it consistent.
        return path == null ? other == null : path.equals(other);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
