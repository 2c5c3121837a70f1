/*
 * Builds a record of an uploaded file from the caller's own metadata plus the file details in a
 * JSON reply. parse copies label, start and end time, level and attempts straight from its
 * arguments. It then takes path, stored name, original name and size from the first element of the
 * "src" array. It returns null for null input or when any step throws; otherwise the file fields
 * stay null when the reply lacks them.
 */
package app.task;

import org.json.JSONObject;

public class UploadedFile
{
    /**
     * fileSize is kept as the text the reply gives, not as a number.
     */
    private String filePath, fileName, label, originalName, fileSize;
    private int level, attempts;
    private long startTime, endTime, updatedAt;

    public long getStartTime()
    {
        return startTime;
    }

    public String getLabel()
    {
        return label;
    }

    public String getFileName()
    {
        return fileName;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public int getLevel()
    {
        return level;
    }

    public String getOriginalName()
    {
        return originalName;
    }

    public String getFileSize()
    {
        return fileSize;
    }

    public int getAttempts()
    {
        return attempts;
    }

    public long getUpdatedAt()
    {
        return updatedAt;
    }

    public long getEndTime()
    {
        return endTime;
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public void setOriginalName(String originalName)
    {
        this.originalName = originalName;
    }

    public void setFileSize(String fileSize)
    {
        this.fileSize = fileSize;
    }

    public void setAttempts(int attempts)
    {
        this.attempts = attempts;
    }

    public void setUpdatedAt(long updatedAt)
    {
        this.updatedAt = updatedAt;
    }

    public void setEndTime(long endTime)
    {
        this.endTime = endTime;
    }

    public static UploadedFile parse(String result, String label, long startTime, long endTime, int level, int attempts)
    {
        if (result == null)
        {
            return null;
        }

        // Caller metadata is set before the JSON is read, so a reply without "src" still yields an
        // object carrying that metadata.
        UploadedFile uploadedFile = new UploadedFile();
        uploadedFile.setLabel(label);
        uploadedFile.setStartTime(startTime);
        uploadedFile.setEndTime(endTime);
        uploadedFile.setLevel(level);
        uploadedFile.setAttempts(attempts);

        try
        {
            JSONObject objUploadedFile = new JSONObject(result);

            if (objUploadedFile.has("src") && objUploadedFile.optJSONArray("src") != null)
            {
                // Only index 0 is read, so further entries in "src" are ignored; an empty array or
                // a first entry that is not an object gives null here and leaves every file field
                // unset.
                JSONObject src = objUploadedFile.optJSONArray("src").optJSONObject(0);
                if (src != null)
                {
                    if (src.has("filepath") && src.optString("filepath") != null)
                    {
                        // optString turns a JSON null into the text "null", which is stored as is,
                        // unlike the empty-string handling in the settings parsers.
                        uploadedFile.setFilePath(src.optString("filepath"));
                    }

                    if (src.has("filename") && src.optString("filename") != null)
                    {
                        uploadedFile.setFileName(src.optString("filename"));
                    }

                    if (src.has("original") && src.optString("original") != null)
                    {
                        uploadedFile.setOriginalName(src.optString("original"));
                    }

                    if (src.has("size") && src.optString("original") != null)
                    {
                        uploadedFile.setFileSize(src.optString("size"));
                    }
                }
            }
            return uploadedFile;
        }
        catch (Exception e)
        {
            return null;
        }
    }

}
