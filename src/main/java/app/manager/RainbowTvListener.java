/*
 * Handles incoming messages that carry a RainbowTvExtension. It looks up the known TV device with
 * the same id in the TV devices manager's listener snapshot, copies the extension's name, model,
 * location and status onto that device, and renames the linked contact in the contact cache.
 * Messages without the extension, or naming an unknown device, change nothing.
 */
package app.manager;

import com.torvitec.app.tv.TvDevice;

import com.torvitec.infra.xmpp.packetextension.managementreceipt.RainbowTvExtension;

import contact.Contact;
import contact.ContactCacheMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

public final class RainbowTvListener implements StanzaListener {
    public final TvDevicesManager tvDevicesManager;

    public RainbowTvListener(TvDevicesManager tvDevicesManager) {
        this.tvDevicesManager = tvDevicesManager;
    }

    @Override
    public final void processStanza(Stanza stanza) {
        Intrinsics.checkNotNullParameter(stanza, "packet");
        ContactCacheMgr cacheManager = tvDevicesManager.config;
        RainbowTvExtension tvExtension = ((Message) stanza).getExtension(RainbowTvExtension.class);
        if (tvExtension != null) {
            String tvId = tvExtension.getTvDevice().id;
            // The first device whose id equals the extension's id is used, and ids are compared
            // with null-safe equality.
            List tvDevices = tvDevicesManager.getListeners().snapshot();
            Iterator iterator = tvDevices.iterator();
            TvDevice tvDevice = null;
            while (iterator.hasNext()) {
                TvDevice value = (TvDevice) iterator.next();
                String id = value.id;
                if (Intrinsics.areEqual(id, tvId)) {
                    tvDevice = value;
                    break;
                }
            }
            TvDevice device = tvDevice;
            if (device != null) {
                String name = tvExtension.getTvDevice().name;
                // The name must not be null; a null name throws before any field of the device has
                // changed.
                Intrinsics.checkNotNullParameter(name, "<set-?>");
                device.name = name;
                device.model = tvExtension.getTvDevice().model;
                device.location = tvExtension.getTvDevice().location;
                device.status = tvExtension.getTvDevice().status;
                // Keep the contact representing this TV in step with its new name
                Contact contact = cacheManager.getContactFromIdInternal(device.contactId);
                // A device whose contact is not in the cache still keeps its updated fields.
                if (contact != null) {
                    contact.setDisplayName(device.name);
                    contact.notifyUpdate();
                    cacheManager.replaceContact(contact);
                }
            }
        }
    }
}
