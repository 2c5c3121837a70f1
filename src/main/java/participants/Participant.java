/*
 * Holds a participant record read from JSON. parseList turns each array entry into a Participant
 * through fromJson, which fills every field through its setter and uses a default for each absent
 * key. Instances are Serializable so they can be passed around whole.
 */
package participants;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Participant implements Serializable
{
    private long id;
    private String name;
    private String surname;
    private String photo;
    private int status;
    private int due;



    public static ArrayList parseList(JSONArray arr)
    {
        // Raw ArrayList that holds the Participant objects built below.
        ArrayList list = new ArrayList();

        for(int i=0; i < arr.length(); i++)
        {
			// Entries keep the array order, and an empty array gives an empty list.
			list.add(fromJson (arr.optJSONObject(i)));
        }

        return  list;
    }

    

    public static Participant fromJson(JSONObject js)
    {
        Participant participant = new Participant();

        // Absent keys fall back to id 0, empty strings for name, surname and photo, and status 0,
        // so none of these fields is left null.
        participant.setId(js.optLong("id", 0));
        participant.setName(js.optString("name", ""));
        participant.setSurname(js.optString("surname", ""));
        participant.setPhoto(js.optString("photo", ""));
        // The default for due is -1 rather than 0, so a missing due value can be told apart from a
        // real zero.
        participant.setDue(js.optInt("due", -1));
        participant.setStatus(js.optInt("status", 0));


        return participant;

    }


    public int getDue ()
    {
        return due;
    }

    public long getId ()
    {
        return id;
    }

    public String getName ()
    {
        return name;
    }


    public String getPhoto ()
    {
        return photo;
    }

    public int getStatus ()
    {
        return status;
    }

    public String getSurname ()
    {
        return surname;
    }

    public void setDue (int due)
    {
        this.due = due;
    }

    public void setId (long id)
    {
        this.id = id;
    }

    public void setName (String name)
    {
        this.name = name;
    }



    public void setPhoto (String photo)
    {
        this.photo = photo;
    }

     public void setStatus (int status)
    {
        this.status = status;
    }



    public void setSurname (String surname)
    {
        this.surname = surname;
    }

}
