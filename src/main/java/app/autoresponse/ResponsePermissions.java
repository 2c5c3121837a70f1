/*
 * Parses the mailbox permission flags from a JSON body and exposes them through getters. parse
 * reads six booleans from the permissions object. It returns null if the body, that object or any
 * one flag is missing or can't be read as a boolean, so a caller gets either all six values or
 * none.
 */
package app.autoresponse;

import org.json.JSONObject;

public class ResponsePermissions
{
    private boolean inbox;
    private boolean sent;
    private boolean archived;
    private boolean trash;
    private boolean outOfOffice;
    private boolean newMessage;

    /**
     * Uses getBoolean rather than the opt getters, so an absent key throws and ends in null
     * instead of defaulting to false.
     */
    public static ResponsePermissions parse(String json)
    {
        try
        {
            ResponsePermissions permissions = new ResponsePermissions();
            JSONObject root = new JSONObject(json);
            JSONObject permissionsObj = root.getJSONObject("permissions");

            permissions.setInbox(permissionsObj.getBoolean("inbox"));
            permissions.setSent(permissionsObj.getBoolean("sent"));
            permissions.setArchived(permissionsObj.getBoolean("archived"));
            permissions.setTrash(permissionsObj.getBoolean("trash"));
            // The wire keys use underscores, while the fields use camel case.
            permissions.setOutOfOffice(permissionsObj.getBoolean("out_of_office"));
            permissions.setNewMessage(permissionsObj.getBoolean("new_message"));

            return permissions;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public boolean isArchived()
    {
        return archived;
    }

    public boolean isInbox()
    {
        return inbox;
    }

    public boolean isNewMessage()
    {
        return newMessage;
    }

    public boolean isOutOfOffice()
    {
        return outOfOffice;
    }

    public boolean isSent()
    {
        return sent;
    }

    public boolean isTrash()
    {
        return trash;
    }

    public void setArchived(boolean archived)
    {
        this.archived = archived;
    }

    public void setInbox(boolean inbox)
    {
        this.inbox = inbox;
    }

    public void setNewMessage(boolean newMessage)
    {
        this.newMessage = newMessage;
    }

    public void setOutOfOffice(boolean outOfOffice)
    {
        this.outOfOffice = outOfOffice;
    }

    public void setSent(boolean sent)
    {
        this.sent = sent;
    }

    public void setTrash(boolean trash)
    {
        this.trash = trash;
    }
}
