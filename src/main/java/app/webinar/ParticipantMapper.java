package app.webinar;

import contact.Contact;
import contact.ContactCacheMgr;
import contact.ContactField;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.sync.Mutex;

/**
 * Kind 0 maps a WebinarSpeaker to a Contact. Kind 1 releases the mutex target and returns Unit.
 */
public final class ParticipantMapper implements Function1 {
    public final int kind;
    public final Object target;

    /**
     * This constructor always sets kind 0, so the target must be a WebinarMgr.
     */
    public ParticipantMapper(WebinarMgr target) {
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
                    WebinarMgr manager = (WebinarMgr) target;
                    WebinarSpeaker user = (WebinarSpeaker) o1;
                    String email = user.getEmail();
                    ContactCacheMgr contactCacheMgr = manager.contactCacheMgr;
                    String userId = user.getUserId();
                    Contact contact = contactCacheMgr.getContactFromIdInternal(userId);
                    // An existing cached contact is returned unchanged, and the webinar's name
                    // fields do not overwrite it.
                    if (contact == null) {
                        // Unknown user: build a contact from the webinar data and cache it
                        Contact newContact = new Contact();
                        newContact.setId(userId);
                        newContact.setFirstName(user.getFirstName());
                        newContact.setLastName(user.getLastName());
                        newContact.setCompanyName(user.getCompanyName());
                        // An empty email is skipped so that no blank address is stored.
                        if (email.length() > 0) {
                            newContact.addEmailAddress(ContactField.ContactFieldType.WORK, email);
                        }
                        // The value from the cache is returned instead of newContact, because the
                        // cache may hand back a different instance.
                        contact = contactCacheMgr.createContactIfNotExistOrUpdate(newContact);
                        // A resolve is only requested when the user has an id.
                        if (userId.length() > 0) {
                            contactCacheMgr.resolveContactById(userId);
                        }
                    }
                    return contact;
                }
            default:
                {
                    Mutex mutex = (Mutex) target;
                    mutex.unlock(null);
                    return Unit.INSTANCE;
                }
        }
    }

    /**
     * The owner argument is not stored.
     */
    public ParticipantMapper(Mutex target, Object owner) {
        kind = 1;
        this.target = target;
    }
}
