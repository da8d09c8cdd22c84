/*
 * Builds, once at class load, the descriptors for six message types from an embedded serialized
 * descriptor, and exposes five of them with field tables that the message and builder classes in
 * this package read. A failure while parsing the bytes or linking the file becomes an
 * IllegalArgumentException, so class initialization fails instead of leaving the fields unset.
 * Message descriptors are picked by their position in the file descriptor's list, so that order
 * must match the indices used here.
 */
package app.messages;

import wc.d0_2;
import wc.g0_2;
import wc.n_2;
import wc.o_2;

public final class Descriptors {
    public static final o_2.b_2 authPublicPrivateKeyDescriptor;
    public static final d0_2.f_2 authPublicPrivateKeyFieldTable;
    public static final o_2.b_2 authSecretDescriptor;
    public static final d0_2.f_2 authSecretFieldTable;
    public static final o_2.h fileDescriptor;
    public static final o_2.b_2 keyEnvelopeDescriptor;
    public static final d0_2.f_2 keyEnvelopeFieldTable;
    public static final o_2.b_2 keychainKeyDescriptor;
    public static final d0_2.f_2 keychainKeyFieldTable;
    public static final o_2.b_2 symmetricKeyCiphertextDescriptor;
    public static final d0_2.f_2 symmetricKeyCiphertextFieldTable;

    static {
        String[] descriptorData = {"",
                ""};
        // The file is linked against no other descriptor files, so an empty dependency array is
        // passed.
        o_2.h[] dependencies = new o_2.h[0];
        byte[] descriptorBytes = o_2.h.q(descriptorData);
        n_2.k_2 fileProto;
        try {
            fileProto = (n_2.k_2) n_2.k_2.v1.e(descriptorBytes, wc.c_2.a);
        } catch (g0_2 e) {
            throw new IllegalArgumentException("Failed to parse protocol buffer descriptor for generated code.", e);
        }
        o_2.h file;
        try {
            file = o_2.h.l(fileProto, dependencies);
        } catch (o_2.d_2 e) {
            // The message includes the value of fileProto.u0() together with the cause.
            String message = "Invalid embedded descriptor for \"" + fileProto.u0() + "\".";
            throw new IllegalArgumentException(message, e);
        }
        fileDescriptor = file;
        // Index 0 feeds the ciphertext table, and index 1 is read only for the array sizes below
        // and gets no public field.
        symmetricKeyCiphertextDescriptor = (o_2.b_2) fileDescriptor.n().get(0);
        symmetricKeyCiphertextFieldTable = new d0_2.f_2(symmetricKeyCiphertextDescriptor, new String[]{"SymmetricKeyCiphertext", "PayloadCiphertext"});
        o_2.b_2 descriptorAtIndexOne = (o_2.b_2) fileDescriptor.n().get(1);
        // Accessor arrays for the second message are allocated but never used.
        d0_2.f_2.a_2[] fieldAccessors = new d0_2.f_2.a_2[descriptorAtIndexOne.q().size()];
        d0_2.f_2.c_2[] oneofAccessors = new d0_2.f_2.c_2[descriptorAtIndexOne.t().size()];
        authSecretDescriptor = (o_2.b_2) fileDescriptor.n().get(2);
        authSecretFieldTable = new d0_2.f_2(authSecretDescriptor, new String[]{"AuthSecret", "KeyBytes"});
        authPublicPrivateKeyDescriptor = (o_2.b_2) fileDescriptor.n().get(3);
        authPublicPrivateKeyFieldTable = new d0_2.f_2(authPublicPrivateKeyDescriptor, new String[]{"AuthSecret", "PublicKeyBytes", "PrivateKeyBytes"});
        keychainKeyDescriptor = (o_2.b_2) fileDescriptor.n().get(4);
        // Index 4 pairs with KeyMaterial, whose four fields match these names in order.
        keychainKeyFieldTable = new d0_2.f_2(keychainKeyDescriptor, new String[]{"KeychainUniqueId", "SerialNumber", "IsAuth", "KeyBytes"});
        keyEnvelopeDescriptor = (o_2.b_2) fileDescriptor.n().get(5);
        // Index 5 pairs with EncryptedKeyMessage, whose four fields match these names in order.
        keyEnvelopeFieldTable = new d0_2.f_2(keyEnvelopeDescriptor, new String[]{"KeychainUniqueId", "KeySerialNumber", "IsAuthKey", "Ciphertext"});
    }
}
