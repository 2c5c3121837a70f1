/*
 * A Serializable record of one queued upload, built from the text columns of the uploads table.
 * Both ids are parsed to ints on construction.
 */
package core.schoox.utils;

import java.io.Serializable;

public class UploadItem implements Serializable {
    private int id;
    private String mimeType;
    private String path;
    private int acadId;
    private String label;
    private final String filename;

    UploadItem(String id, String mimeType, String path, String acadId, String filename, String label) {
        // Throws NumberFormatException on null or non-numeric text, so "12" becomes 12 but an
        // empty string fails.
        this.id = Integer.parseInt(id);
        this.mimeType = mimeType;
        this.path = path;
        this.acadId = Integer.parseInt(acadId);
        this.filename = filename;
        this.label = label;
    }

    public int getAcadId() {
        return acadId;
    }

    public String getFilename() {
        return filename;
    }

    public String getLabel() { return label; }

    public String getMimeType() {
        return mimeType;
    }

    public String getPath() {
        return path;
    }


    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        // For example "id:3,mimeType:image/png,acadId:7,path:...,filename:a.png,label:null".
        return "id:" + id + ",mimeType:" + mimeType + ",acadId:" + acadId + ",path:" + path + ",filename:" + filename+",label:"+label;
    }
}
