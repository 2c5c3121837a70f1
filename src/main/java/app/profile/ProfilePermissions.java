/*
 * Holds eight profile edit flags read from a JSON object. These flags control name, country,
 * language, bio, education, experience, and uploading or deleting a photo. fromJson is the only
 * code shown that fills them in. Getters and setters expose each flag one by one.
 */
package app.profile;

import core.schoox.utils.ListItem;

import org.json.JSONObject;

public class ProfilePermissions extends ListItem {
    private boolean editName;
    private boolean editCountry;
    private boolean editLanguage;
    private boolean editBio;
    private boolean editEducation;
    private boolean editExperience;
    private boolean uploadPhoto;
    private boolean deletePhoto;

    /**
     * Every flag is false when src is null or when its "can..." key is missing, so permissions are
     * only granted when the server sends them as true. optBoolean also reads the strings "true"
     * and "false".
     */
    public static ProfilePermissions fromJson(JSONObject src) {
        ProfilePermissions profilePermissions = new ProfilePermissions();

        if (src != null) {
            profilePermissions.setEditName(src.optBoolean("canEditName", false));
            profilePermissions.setEditCountry(src.optBoolean("canEditCountry", false));
            profilePermissions.setEditLanguage(src.optBoolean("canEditLanguage", false));
            profilePermissions.setEditBio(src.optBoolean("canEditBio", false));
            profilePermissions.setEditEducation(src.optBoolean("canEditEducation", false));
            profilePermissions.setEditExperience(src.optBoolean("canEditExperience", false));
            profilePermissions.setUploadPhoto(src.optBoolean("canUploadPhoto", false));
            profilePermissions.setDeletePhoto(src.optBoolean("canDeletePhoto", false));
        }

        return profilePermissions;
    }

    public boolean isDeletePhoto() {
        return deletePhoto;
    }

    public boolean isEditBio() {
        return editBio;
    }

    public boolean isEditCountry() {
        return editCountry;
    }

    public boolean isEditEducation() {
        return editEducation;
    }

    public boolean isEditExperience() {
        return editExperience;
    }

    public boolean isEditLanguage() {
        return editLanguage;
    }

    public boolean isEditName() {
        return editName;
    }

    public boolean isUploadPhoto() {
        return uploadPhoto;
    }

    public void setDeletePhoto(boolean deletePhoto) {
        this.deletePhoto = deletePhoto;
    }

    public void setEditBio(boolean editBio) {
        this.editBio = editBio;
    }

    public void setEditCountry(boolean editCountry) {
        this.editCountry = editCountry;
    }

    public void setEditEducation(boolean editEducation) {
        this.editEducation = editEducation;
    }

    public void setEditExperience(boolean editExperience) {
        this.editExperience = editExperience;
    }

    public void setEditLanguage(boolean editLanguage) {
        this.editLanguage = editLanguage;
    }

    public void setEditName(boolean editName) {
        this.editName = editName;
    }

    public void setUploadPhoto(boolean uploadPhoto) {
        this.uploadPhoto = uploadPhoto;
    }
}
