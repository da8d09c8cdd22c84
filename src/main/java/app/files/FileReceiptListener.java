/*
 * Handles incoming message stanzas for file management, checking three extensions independently so
 * one message can trigger several updates. A file extension with action create or update starts
 * asynchronous processing in a coroutine, unless its purpose is "my_location". A delete action
 * finds each listed id among the active and queued descriptors and deletes the matches. Thumbnail
 * and transcription create actions look up a descriptor, update its preview flag or transcription
 * status, and notify its listeners.
 */
package app.files;

import com.torvitec.infra.xmpp.packetextension.managementreceipt.FileExtension;
import com.torvitec.infra.xmpp.packetextension.managementreceipt.ManagementExtension;
import com.torvitec.infra.xmpp.packetextension.managementreceipt.ThumbnailExtension;
import com.torvitec.infra.xmpp.packetextension.managementreceipt.TranscriptionExtension;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import logging.Logger;
import infrastructure.Infrastructure;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

/**
 * Listener for file, thumbnail and transcription management stanzas.
 */
 public final class FileReceiptListener implements StanzaListener {
    public final FileServerMgr fileManager;

    public FileReceiptListener(FileServerMgr fileManager) {
        this.fileManager = fileManager;
    }

    @Override
    public final void processStanza(Stanza packet) {
        Intrinsics.checkNotNullParameter(packet, "packet");
        // The cast throws ClassCastException for any stanza that is not a Message.
        Message message = (Message) packet;
        String namespace = ManagementExtension.NAMESPACE;
        FileExtension fileExtension = (FileExtension) message.getExtension(FileExtension.class);
        FileServerMgr fileManager = this.fileManager;
        if (fileExtension != null) {
            ArrayList fileIds = fileExtension.getFileIds();
            String action = fileExtension.getAction();
            if (action != null) {
                // The hash only picks a case, and each case re-checks the string with equals, so a
                // colliding string matches nothing.
                switch (action.hashCode()) {
                    case -1352294148:
                        // A confirmed create falls through into the next case, so create and
                        // update share one path.
                        if (!action.equals("create")) {
                            break;
                        }
                        // falls through
                    case -838846263:
                        if (action.equals("create") || action.equals("update")) {
                            if (!Intrinsics.areEqual(fileExtension.getPurpose(), "my_location")) {
                                // The coroutine is launched on the Infrastructure services scope,
                                // so processStanza returns before processMessage finishes.
                                BuildersKt.launch(Infrastructure.InstanceHolder.getInstance().getServices(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                                        (scope, continuation) -> ProcessMessageContinuationKt.processMessage(fileManager, fileExtension, continuation));
                            }
                        }
                        break;
                    case -1335458389:
                        // A delete with an empty id list does nothing.
                        if (!action.equals("delete") || fileIds.isEmpty()) {
                            break;
                        }

                        Logger.info("FileServerMgr", ">deleteFilesById " + fileIds.size() + " file(s) to delete");
                        int size = fileIds.size();
                        int index = 0;
                        while (index < size) {
                            String fileId = (String) fileIds.get(index);
                            index++;
                            // The active-plus-queued list is rebuilt for every id, and the first
                            // descriptor whose id matches wins.
                            List<RainbowFileDescriptor> descriptors = CollectionsKt.plus(fileManager.getActiveFiles().snapshot(), fileManager.getQueuedFiles().snapshot());
                            RainbowFileDescriptor fileDescr = null;
                            for (Object candidate : descriptors) {
                                if (Intrinsics.areEqual(((RainbowFileDescriptor) candidate).id, fileId)) {
                                    fileDescr = (RainbowFileDescriptor) candidate;
                                    break;
                                }
                            }
                            if (fileDescr != null) {
                                FileServerMgr.deleteFiles(fileDescr);
                                FileServerMgr.attachDescriptor(fileDescr);
                            }
                        }
                        break;
                }
            }
        }

        namespace = ManagementExtension.NAMESPACE;
        ThumbnailExtension thumbnailExtension = (ThumbnailExtension) message.getExtension(ThumbnailExtension.class);
        if (thumbnailExtension != null && "create".equals(thumbnailExtension.getAction())) {
            // Only the first file id is used, and get(0) needs a non-empty list.
            Object firstFileId = thumbnailExtension.getFileIds().get(0);
            Intrinsics.checkNotNullExpressionValue(firstFileId, "get(...)");
            RainbowFileDescriptor descr = fileManager.findFileDescriptor((String)firstFileId);
            if (descr != null) {
                descr.getThumbnail().setAvailableThumbnail(true);
                descr.setFilePreviewAvailable(true);
                descr.notifyListeners();
            }
        }

        TranscriptionExtension transcriptionExtension = (TranscriptionExtension) message.getExtension(TranscriptionExtension.class);
        if (transcriptionExtension != null && "create".equals(transcriptionExtension.getAction())) {
            String fileId = transcriptionExtension.getFileId();
            // A missing file id throws UninitializedPropertyAccessException naming the field
            // instead of continuing with null.
            if (fileId == null) {
                Intrinsics.throwUninitializedPropertyAccessException("fileId");
            }

            RainbowFileDescriptor descriptor = (RainbowFileDescriptor)this.fileManager.findFileDescriptor(fileId);
            if (descriptor != null) {
                TranscriptionStatus status = transcriptionExtension.getStatus();
                if (status == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("status");
                }

                // The status is set before notifyListeners, so listeners see the new value.
                descriptor.setTranscriptionStatus(status);
                descriptor.notifyListeners();
            }
        }

    }
}
