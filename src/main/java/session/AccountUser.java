/*
 * Holds a signed-in account's user data. fromJson builds it from a JSON object, copying the id,
 * names, landing page, image URLs and job strings. Because username, password and enrolledCourses
 * have no setters and fromJson does not touch them, they stay null in objects built here. toString
 * prints them together with the other fields.
 */
package session;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountUser implements Serializable
    {
        /**
         * A fixed serial version keeps serialized instances readable as long as the class layout
         * stays compatible.
         */
        private static final long serialVersionUID = 8895894414517257538L;
        private long id;
        private String firstName = null;
        private String lastName  = null;
        private String username=null;
        private String password=null;
        private String imageUrl=null;
        private String imageThumbUrl=null;

        private ArrayList enrolledCourses;
        private int landingPage;

        /**
         * The list is created with the object, so fromJson can append to it directly and getJobs
         * hands back this same live list, never null.
         */
        private List jobs=new ArrayList();

        /**
         * @return the id
         */
        public long getId() {
            return id;
        }



        /**
         * @param id the id to set
         */
        public void setId(long id) {
            this.id = id;
        }



        /**
         * @return the firstName
         */
        public String getFirstName() {
            return firstName;
        }



        /**
         * @return the lastName
         */
        public String getLastName() {
            return lastName;
        }



        /**
         * @param firstName the firstName to set
         */
        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }



        /**
         * @param lastName the lastName to set
         */
        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        /**
         * @return the imageURL
         */
        public String getImageUrl() {
            return imageUrl;
        }

        /**
         * @param imageURL the imageURL to set
         */
        public void setImageUrl(String imageURL) {
            this.imageUrl = imageURL;
        }

        public void setImageThumbUrl(String imageThumbURL) {
            this.imageThumbUrl = imageThumbURL;
        }

        /**
         * @return the jobs
         */
        public List getJobs() {
            return jobs;
        }

        public int getLandingPage() {
            return landingPage;
        }


        @Override
        public String toString() {
             // Includes username, password and enrolledCourses but leaves out jobs and
             // landingPage; the label reads SUser.
             return "SUser [id=" + id + ", firstName=" + firstName + ", lastName=" + lastName 
                    + ", username=" + username
                    + ", password=" + password + ", imageURL=" + imageUrl + ", imageThumbURL="
                    +imageThumbUrl + ", enrolledCourses=" + enrolledCourses+"]";
        }

        public static AccountUser fromJson(JSONObject obj)
        {


            AccountUser u = new AccountUser();
            // optLong without a default gives 0 for a missing id. optString without a default
            // gives an empty string, so missing names become empty rather than null.
            u.setId(obj.optLong("id"));
            u.setFirstName(obj.optString("firstname"));
            u.setLastName(obj.optString("lastname"));
            u.setLandingPage(obj.optInt("landingpage", 0));
            // The "image" value must be an object. Otherwise optJSONObject returns null and
            // the image URLs are left unset.
            JSONObject image = obj.optJSONObject("image");
            if(image != null)
            {
                // Missing profile or thumbnail keys give empty strings, while a missing image
                // object leaves both URLs null.
                u.setImageUrl(image.optString("profile", ""));
                u.setImageThumbUrl(image.optString("thumbnail",""));
            }

            // An absent or non-array jobs value leaves the list empty. Each entry is stored
            // through optString, so non-string entries such as numbers are kept as their text
            // form.
            JSONArray jobs = obj.optJSONArray("jobs");
            if (jobs != null)
            {
                for(int i=0; i < jobs.length(); i++ )
                {
                    u.jobs.add(jobs.optString(i));
                }
            }

            return u;
        }

        public void setLandingPage(int landingPage) {
            this.landingPage = landingPage;
        }
    }
