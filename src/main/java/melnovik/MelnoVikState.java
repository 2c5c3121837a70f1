/*
 * A plain serializable holder that pairs an id with a contact form config and a help menu; the
 * no-argument constructor leaves id at 0 and both references null until the setters run.
 */
package melnovik;

import java.io.Serializable;

public class MelnoVikState implements Serializable {
    private long id;
    private ContactFormConfig contactForm;
    private HelpMenu menu;

    public MelnoVikState() {}

    public long getId() {
        return id;
    }

    public ContactFormConfig getContactForm() {
        return contactForm;
    }

    public HelpMenu getMenu() {
        return menu;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setContactForm(ContactFormConfig contactForm) {
        this.contactForm = contactForm;
    }

    public void setMenu(HelpMenu menu) {
        this.menu = menu;
    }
}
