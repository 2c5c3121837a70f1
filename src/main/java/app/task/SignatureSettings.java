/*
 * Turns a JSON settings string into a serializable SignatureSettings holding two flags and two
 * text values. parse is the only builder here. It returns null for null input or for any exception
 * while reading. Otherwise it returns a filled object whose text fields are never null, because
 * absent values become empty strings.
 */
package app.task;

import java.io.Serializable;

import org.json.JSONObject;

public class SignatureSettings implements Serializable
{
    /**
     * Fixed version tag, so serialized copies keep loading while the field set stays the same.
     */
    private static final long serialVersionUID = 1;
    private boolean enabled;
    private boolean groupTraining;
    private String file, signatureViewUrl;

    public String getFile()
    {
        return file;
    }

    public String getSignatureViewUrl()
    {
        return signatureViewUrl;
    }

    public boolean getEnabled()
    {
        return enabled;
    }

    public boolean getGroupTraining()
    {
        return groupTraining;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public void setFile(String file)
    {
        this.file = file;
    }

    public void setGroupTraining(boolean groupTraining)
    {
        this.groupTraining = groupTraining;
    }

    public void setSignatureViewUrl(String signatureViewUrl)
    {
        this.signatureViewUrl = signatureViewUrl;
    }

    public static SignatureSettings parse(String result)
    {
        if (result == null)
        {
            return null;
        }

        SignatureSettings signatureSettings = new SignatureSettings();
        try
        {
            JSONObject settingsJson = new JSONObject(result);

            if (settingsJson.has("enabled"))
            {
                // Absent keys leave enabled and groupTraining at false, the field default.
                signatureSettings.setEnabled(settingsJson.optBoolean("enabled", false));
            }

            // A JSON null comes back from optString as the text "null", so that text, in any
            // letter case, is stored as "" just like a missing key.
            if (settingsJson.has("file") && settingsJson.optString("file") != null && !settingsJson.optString("file").equalsIgnoreCase("null"))
            {
                signatureSettings.setFile(settingsJson.optString("file"));
            }
            else
            {
                signatureSettings.setFile("");
            }

            if (settingsJson.has("signatureViewUrl") && settingsJson.optString("signatureViewUrl") != null && !settingsJson.optString("signatureViewUrl").equalsIgnoreCase("null"))
            {
                signatureSettings.setSignatureViewUrl(settingsJson.optString("signatureViewUrl"));
            }
            else
            {
                signatureSettings.setSignatureViewUrl("");
            }

            if (settingsJson.has("groupTraining"))
            {
                signatureSettings.setGroupTraining(settingsJson.optBoolean("groupTraining"));
            }

            return signatureSettings;
        }
        catch (Exception e)
        {
            return null;
        }
    }

}
