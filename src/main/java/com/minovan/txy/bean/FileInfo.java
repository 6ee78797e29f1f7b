/*
 * Public fields set directly; IsDir decides FileAdapter's trailing slash.
 */
package com.minovan.txy.bean;

/** One entry of the attachment file browser. */
public class FileInfo {

    public String fileName;
    public String filePath;
    public boolean IsDir;
}
