/*
 * Plain holder of picker folder data; the displayed name is derived only when the directory is
 * set.
 */
package com.minonix.iportal.image;

/**
 * A folder of pictures in the picker: its path, the picture shown as cover and how many pictures
 * it holds. The name is the last path part with its '/', e.g. "/Camera".
 */
public class ImageFloder {

    private String dir;
    private String name;
    private String firstImagePath;
    private int count;

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
        // For "/sdcard/DCIM/Camera", lastIndexOf finds the last slash and the name becomes
        // "/Camera". A path without '/' gives -1 and substring throws, and a null dir throws.
        this.name = dir.substring(dir.lastIndexOf('/'));
    }

    public String getName() {
        return name;
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
