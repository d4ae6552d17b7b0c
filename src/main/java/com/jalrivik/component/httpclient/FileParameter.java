/*
 * Holds one named file field, built either from a File or from raw bytes plus a file name.
 * Whichever constructor is used, the fields it doesn't set stay null, and there are no setters.
 */
package com.jalrivik.component.httpclient;

import java.io.File;

public class FileParameter {
    private String name;//名
    private File file;//文件
    private byte[] data;//数据
    private String fileName;//文件名

    public FileParameter(String name, byte[] data,String fileName) {
        this.name = name;
        this.data = data;
        this.fileName=fileName;
    }

    public FileParameter(String name,File file) {
        this.name = name;
        this.file = file;
    }
    public String getFileName()
    {
        return fileName;
    }
    public byte[] getData() {
        return data;
    }

    public String getName() {
        return name;
    }

    public File getFile() {
        return file;
    }
}
