/*
 * Holds a user who can be mentioned in text for the spyglass mention library, with an id, full
 * name, image and link. fromJson fills these with 0 and empty-string defaults for missing keys.
 * The Parcel constructor reads id, full name and image in the same order that writeToParcel writes
 * them, so the two must change together.
 */
package core.schoox.wall;

import android.os.Parcel;
import android.os.Parcelable;

import com.linkedin.android.spyglass.mentions.Mentionable;

import java.io.Serializable;

import org.json.JSONObject;

public class S_Mention implements Mentionable, Serializable {
  private long id;
  private String fullName;
  private String image;
  private String link;

  public static final Parcelable.Creator<S_Mention> CREATOR = new Parcelable.Creator<S_Mention>() {

    @Override
    public S_Mention createFromParcel(Parcel source) {
      return new S_Mention(source);
    }

    @Override
    public S_Mention[] newArray(int size) {
      return new S_Mention[size];
    }
  };

  private S_Mention() {}

  public S_Mention(Parcel in) {
    id = in.readLong();
    fullName = in.readString();
    image = in.readString();
  }


  public static S_Mention fromJson(JSONObject jsonObject) {

    S_Mention m = new S_Mention();
    m.setId(jsonObject.optLong("id", 0));
    m.setFullName(jsonObject.optString("fullName", ""));
    m.setImage(jsonObject.optString("image", ""));
    m.setLink(jsonObject.optString("link", ""));

    return m;
  }

  @Override
  public int getSuggestibleId() {
    // The long id is narrowed to int; values outside the int range wrap.
    return (int) id;
  }

  @Override
  public String getSuggestiblePrimaryText() {
    return getFullName();
  }


  @Override
  public String getTextForDisplayMode(Mentionable.MentionDisplayMode mode) {
    String name = "";
    switch (mode) {
      case FULL:
        name = getFullName();
        break;
      // PARTIAL returns the first word only when the name has more than one word: "Ann Lee" gives
      // "Ann", while a single-word name gives "".
      case PARTIAL:
        String[] names = getFullName().split(" ");
        if (names.length > 1) {
          name = names[0];
        }
        break;
      default:
        name = "";
        break;

    }
    return name;
  }

  @Override
  public Mentionable.MentionDeleteStyle getDeleteStyle() {
    return Mentionable.MentionDeleteStyle.PARTIAL_NAME_DELETE;
  }



  public String getFullName() {
    return fullName;
  }

  public long getId() {
    return id;
  }

  public String getImage() {
    return image;
  }


  @Override
  public int describeContents() {
    return 0;
  }

  public String getLink() {
    return link;
  }

  public void setFullName(String fullName) {
    this.fullName = fullName;
  }

  public void setId(long id) {
    this.id = id;
  }

  public void setImage(String image) {
    this.image = image;
  }

  public void setLink(String link) {
    this.link = link;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {

    dest.writeLong(id);
    dest.writeString(fullName);
    dest.writeString(image);
  }
}
