/*
 * Parcelable holder for a filter option's title, key and numeric filter type, so it can travel in
 * bundles and intents. writeToParcel and the Parcel constructor must keep the same field order
 * (title, key, filterType), or values are read into the wrong fields.
 */
package core.schoox.dashboard.employees.job_training;

import android.os.Parcel;
import android.os.Parcelable;

public class S_FilterBy implements Parcelable {
    private String title;
    private String key;
    private int filterType;

    /**
     * Used by CREATOR; reads the fields in exactly the order writeToParcel writes them.
     */
    protected S_FilterBy(Parcel in) {
        title = in.readString();
        key = in.readString();
        filterType = in.readInt();
    }

    public static final Creator<S_FilterBy> CREATOR = new Creator<S_FilterBy>() {
        @Override
        public S_FilterBy createFromParcel(Parcel in) {
            return new S_FilterBy(in);
        }

        @Override
        public S_FilterBy[] newArray(int size) {
            return new S_FilterBy[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(key);
        dest.writeInt(filterType);
    }

}
