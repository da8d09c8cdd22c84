package app.webinar;

import contact.Contact;
import contact.ContactCacheMgr;
import contact.ContactField;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Kind 0 maps a WebinarUser to a Contact. Kind 1 releases the mutex target and returns Unit.
 */
public final class ParticipantMapper implements Function1 {
    public final int kind;
    public final Object target;

    /**
     * This constructor always sets kind 0, so the target must be a WebinarManagerImpl.
     */
    public ParticipantMapper(WebinarManagerImpl target) {
        kind = 0;
        this.target = target;
    }

    @Override
    public final Object invoke(Object o1) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                {
                    WebinarManagerImpl manager = (WebinarManagerImpl) target;
                    WebinarUser user = (WebinarUser) o1;
                    String email = user.email;
                    ContactCacheMgr contactCacheMgr = manager.contactCacheMgr;
                    String jid = user.jid;
                    Contact contact = contactCacheMgr.getContactFromJid(jid);
                    // An existing cached contact is returned unchanged, and the webinar's name
                    // fields do not overwrite it.
                    if (contact == null) {
                        // Unknown user: build a contact from the webinar data and cache it
                        Contact newContact = new Contact();
                        newContact.setJid(jid);
                        newContact.firstName = user.firstName;
                        newContact.lastName = user.lastName;
                        newContact.companyName = user.companyName;
                        // An empty email is skipped so that no blank address is stored.
                        if (email.length() > 0) {
                            newContact.addEmailAddress(ContactField.Type.WORK, email);
                        }
                        // The value from addContact is returned instead of newContact, because the
                        // cache may hand back a different instance.
                        contact = contactCacheMgr.addContact(newContact);
                        // A refresh is only requested when the user has a jid.
                        if (jid.length() > 0) {
                            contactCacheMgr.refreshContact(jid);
                        }
                    }
                    return contact;
                }
            default:
                {
                    he.c_2 mutex = (he.c_2) target;
                    mutex.b(null);
                    return Unit.INSTANCE;
                }
        }
    }

    /**
     * The owner argument is not stored.
     */
    public ParticipantMapper(he.c_2 target, he.c_2.a_2 owner) {
        kind = 1;
        this.target = target;
    }
}
