/*
 * Holds five independent on/off switches for showing email, phone, address, birthday and social
 * details. Each flag reads false until its setter is called, and the object is Serializable so it
 * can be passed or stored as a whole.
 */
package app.profile;

import java.io.Serializable;

public class PrivacyFlags implements Serializable {

   private boolean showEmail;

   private boolean showPhone;

   private boolean showAddress;

   private boolean showBirthday;

   private boolean showSocial;

   public boolean getShowEmail() {
      return showEmail;
   }

   public boolean getShowAddress() {
      return showAddress;
   }

   public boolean getShowSocial() {
      return showSocial;
   }

   public boolean getShowPhone() {
      return showPhone;
   }

   public boolean getShowBirthday() {
      return showBirthday;
   }

   public void setShowEmail(boolean showEmail) {
      this.showEmail = showEmail;
   }

   public void setShowAddress(boolean showAddress) {
      this.showAddress = showAddress;
   }

   public void setShowSocial(boolean showSocial) {
      this.showSocial = showSocial;
   }

   public void setShowPhone(boolean showPhone) {
      this.showPhone = showPhone;
   }

   public void setShowBirthday(boolean showBirthday) {
      this.showBirthday = showBirthday;
   }
}
