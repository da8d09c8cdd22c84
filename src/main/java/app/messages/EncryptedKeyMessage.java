/*
 * Holds a key envelope with four fields: a keychain id, a key serial number, an auth-key flag and
 * ciphertext bytes. It writes, sizes, compares and hashes them using the key envelope descriptor
 * and field table from Descriptors. Values reach it from EncryptedKeyMessageBuilder through e or
 * build, or from EncryptedKeyMessageParser, which reads tags 10, 16, 24 and 34 into the same
 * fields. A field at its default (empty, 0 or false) is left out of the output and out of merges.
 * The keychain id switches between String and byte form on demand, and each form is cached back
 * into the field.
 */
package app.messages;

import java.io.IOException;
import java.io.Serializable;

import wc.c0_2;
import wc.d0_2;
import wc.d1_2;
import wc.e2_2;
import wc.f0_2;
import wc.g0_2;
import wc.m1_2;
import wc.o_2;
import wc.s_2;
import wc.x0_2;

public final class EncryptedKeyMessage extends d0_2 implements d1_2 {
    /**
     * Shared empty message: mergeFrom returns at once when given it, and f hands it a fresh
     * builder without merging.
     */
    public static final EncryptedKeyMessage DEFAULT_INSTANCE = new EncryptedKeyMessage();
    public static final EncryptedKeyMessageParser PARSER = new EncryptedKeyMessageParser();
    public wc.g_2 ciphertext_;
    /**
     * -1 means not yet checked and 1 means initialized; U fills it in on the first call.
     */
    public byte memoizedIsInitialized;
    public boolean isAuthKey_;
    /**
     * Holds either a String or a wc.g_2 byte value. getKeychainUniqueId caches the String form,
     * and t and b cache the byte form; volatile makes each swap visible to other threads.
     */
    public volatile Serializable keychainUniqueId_;
    public int keySerialNumber_;

    /**
     * Collects field values and copies them into a new message in e; its defaults match those of
     * the message.
     */
    public static final class EncryptedKeyMessageBuilder extends d0_2.a_2 implements d1_2 {
        public wc.g_2 ciphertext_;
        public boolean isAuthKey_;
        public Serializable keychainUniqueId_;
        public int keySerialNumber_;

        /**
         * These are the same defaults the message constructor sets, so a builder with nothing
         * merged yields a message equal to DEFAULT_INSTANCE under equals.
         */
        public EncryptedKeyMessageBuilder() {
            this.keychainUniqueId_ = "";
            this.ciphertext_ = wc.g_2.d;
            // Reads the default instance so the message class is initialized.
            EncryptedKeyMessage defaultInstance = EncryptedKeyMessage.DEFAULT_INSTANCE;
        }

        /**
         * Leaves the id and ciphertext null, so s0 sets both right after calling this.
         */
        public EncryptedKeyMessageBuilder(d0_2.b_2 parent) {
            super(parent);
        }

        @Override
        public final d0_2.f_2 D() {
            // Calls c with the message and builder classes on each call, then returns the shared
            // envelope table.
            d0_2.f_2 fieldTable = Descriptors.keyEnvelopeFieldTable;
            fieldTable.c(EncryptedKeyMessage.class, EncryptedKeyMessageBuilder.class);
            return fieldTable;
        }

        @Override
        public final o_2.b_2 o() {
            return Descriptors.keyEnvelopeDescriptor;
        }

        @Override
        public final x0_2 a() {
            return EncryptedKeyMessage.DEFAULT_INSTANCE;
        }

        @Override
        public final x0_2 build() {
            // build differs from e only in the U check on the new message; when U is false, it
            // throws the value returned by wc.a_2.a_3.x.
            EncryptedKeyMessage message = e();
            if (!message.U()) {
                throw wc.a_2.a_3.x(message);
            }
            return message;
        }

        @Override
        public final EncryptedKeyMessage e() {
            EncryptedKeyMessage encryptedKeyMessage = new EncryptedKeyMessage(this);
            // -1 makes U evaluate on its first call instead of relying on a stored value.
            encryptedKeyMessage.memoizedIsInitialized = -1;
            encryptedKeyMessage.keychainUniqueId_ = this.keychainUniqueId_;
            encryptedKeyMessage.keySerialNumber_ = this.keySerialNumber_;
            encryptedKeyMessage.isAuthKey_ = this.isAuthKey_;
            encryptedKeyMessage.ciphertext_ = this.ciphertext_;
            H();
            return encryptedKeyMessage;
        }

        @Override
        public final d0_2.a_2 A_2() {
            // All three copy entry points go through super.A_2 and cast the result, so super.A_2
            // must return this builder type.
            return (EncryptedKeyMessageBuilder) super.A_2();
        }

        @Override
        public final Object clone() throws CloneNotSupportedException {
            return (EncryptedKeyMessageBuilder) super.A_2();
        }

        @Override
        public final wc.a_2.a_3 i_3() {
            return (EncryptedKeyMessageBuilder) super.A_2();
        }

        @Override
        public final d0_2.a_2 J_2(Object value, o_2.g_2 field) {
            // The setter entry points delegate to super.J_2 or super.z_3 and return this for
            // chaining.
            super.J_2(value, field);
            return this;
        }

        @Override
        public final x0_2.a_2 k(Object value, o_2.g_2 field) {
            super.J_2(value, field);
            return this;
        }

        @Override
        public final d0_2.a_2 z_3(Object value, o_2.g_2 field) {
            super.z_3(value, field);
            return this;
        }

        @Override
        public final x0_2.a_2 q(Object value, o_2.g_2 field) {
            super.z_3(value, field);
            return this;
        }

        public final EncryptedKeyMessageBuilder mergeFrom(x0_2 other) {
            if (other instanceof EncryptedKeyMessage) {
                mergeFrom((EncryptedKeyMessage) other);
                return this;
            }
            // Calls super.v_4 rather than v_4, because this class's v_4 calls back into this
            // method and would loop.
            super.v_4(other);
            return this;
        }

        @Override
        public final x0_2.a_2 k0(x0_2 other) {
            // k0 and v_4 are two entry points into the same merge.
            mergeFrom(other);
            return this;
        }

        @Override
        public final wc.a_2.a_3 v_4(x0_2 other) {
            mergeFrom(other);
            return this;
        }

        /**
         * Copies only non-default fields, so a merge never clears a value. With keySerialNumber_ 7
         * in the builder and 0 in the input, 7 stays; with 9 in the input, it becomes 9.
         */
        public final void mergeFrom(EncryptedKeyMessage encryptedKeyMessage) {
            if (encryptedKeyMessage == EncryptedKeyMessage.DEFAULT_INSTANCE) {
                return;
            }
            // The emptiness test decodes the id to a String, but the raw field is copied, so the
            // builder may receive either form.
            if (!encryptedKeyMessage.getKeychainUniqueId().isEmpty()) {
                this.keychainUniqueId_ = encryptedKeyMessage.keychainUniqueId_;
                I();
            }
            int serialNumber = encryptedKeyMessage.keySerialNumber_;
            if (serialNumber != 0) {
                this.keySerialNumber_ = serialNumber;
                I();
            }
            boolean isAuthKey = encryptedKeyMessage.isAuthKey_;
            if (isAuthKey) {
                this.isAuthKey_ = isAuthKey;
                I();
            }
            wc.g_2 ciphertext = encryptedKeyMessage.ciphertext_;
            // Compared by reference with the shared empty value, so a different empty byte value
            // is still copied.
            if (ciphertext != wc.g_2.d) {
                this.ciphertext_ = ciphertext;
                I();
            }
            I();
        }

        @Override
        public final d0_2.a_2 E(e2_2 unknownFields) {
            return this;
        }

        @Override
        public final d0_2.a_2 K_2(e2_2 unknownFields) {
            return this;
        }

        @Override
        public final x0_2.a_2 n0(e2_2 unknownFields) {
            return this;
        }

        @Override
        public final void w(e2_2 unknownFields) {}

        /**
         * Parses a whole message from input and merges it. On a parse error, the partial message
         * attached by the parser is merged first and then the error is rethrown.
         */
        public final EncryptedKeyMessageBuilder mergeFrom(wc.h input, s_2 registry) throws IOException {
            EncryptedKeyMessage partial = null;
            EncryptedKeyMessage parsed;
            try {
                try {
                    parsed = (EncryptedKeyMessage) EncryptedKeyMessage.PARSER.a(input, registry);
                } catch (g0_2 e) {
                    // Keep whatever was read before the failure so it can still be merged.
                    partial = (EncryptedKeyMessage) e.c;
                    // The outer catch receives whatever e.f() throws and merges partial before
                    // rethrowing it. Failures other than g0_2 leave partial null and propagate
                    // with nothing merged.
                    throw e.f();
                }
            } catch (Throwable th) {
                if (partial != null) {
                    mergeFrom(partial);
                }
                throw th;
            }
            // Reached only when parsing finished without an exception.
            mergeFrom(parsed);
            return this;
        }

        @Override
        public final x0_2.a_2 h(wc.h input, s_2 registry) throws IOException {
            mergeFrom(input, registry);
            return this;
        }

        @Override
        public final wc.a_2.a_3 r_3(wc.h input, s_2 registry) throws IOException {
            mergeFrom(input, registry);
            return this;
        }

        @Override
        public final boolean U() {
            return true;
        }
    }

    /**
     * Reads fields into a new message until it meets tag 0 or input.B rejects a tag. A repeated
     * tag for the same field replaces the earlier value.
     */
    public static final class EncryptedKeyMessageParser extends wc.c_2 {
        @Override
        public final Object a(wc.h input, s_2 registry) throws g0_2 {
            EncryptedKeyMessage message = new EncryptedKeyMessage();
            boolean done = false;
            while (!done) {
                try {
                    int tag = input.y();
                    if (tag != 0) {
                        // Each tag is (field number << 3) | wire type.
                        if (tag == 10) {
                            message.keychainUniqueId_ = input.x();
                            continue;
                        }
                        if (tag == 16) {
                            message.keySerialNumber_ = input.n();
                            continue;
                        }
                        if (tag == 24) {
                            message.isAuthKey_ = input.f();
                            continue;
                        }
                        if (tag == 34) {
                            message.ciphertext_ = input.g();
                            continue;
                        }
                        // Any other tag goes to input.B; true keeps reading, and false ends the
                        // loop just as tag 0 does.
                        if (input.B(tag)) {
                            continue;
                        }
                    }
                    done = true;
                } catch (g0_2 e) {
                    // The partial message travels on the exception in c, where the builder's
                    // stream mergeFrom reads it back.
                    e.c = message;
                    throw e;
                } catch (IOException e) {
                    // Other I/O failures are wrapped the same way, so callers get one exception
                    // type that carries the partial message.
                    g0_2 wrapped = new g0_2(e);
                    wrapped.c = message;
                    throw wrapped;
                } catch (Throwable th) {
                    throw th;
                }
            }
            return message;
        }
    }

    @Override
    public final m1_2<EncryptedKeyMessage> L() {
        return PARSER;
    }

    /**
     * -1 leaves the initialization check to U, and the other values are the defaults that t and
     * mergeFrom skip.
     */
    public EncryptedKeyMessage() {
        this.memoizedIsInitialized = (byte) -1;
        this.keychainUniqueId_ = "";
        this.keySerialNumber_ = 0;
        this.isAuthKey_ = false;
        this.ciphertext_ = wc.g_2.d;
    }

    /**
     * Used by e, which assigns all four fields after this returns.
     */
    public EncryptedKeyMessage(d0_2.a_2 builder) {
        super(builder);
    }

    @Override
    public final d0_2.f_2 q0() {
        d0_2.f_2 fieldTable = Descriptors.keyEnvelopeFieldTable;
        fieldTable.c(EncryptedKeyMessage.class, EncryptedKeyMessageBuilder.class);
        return fieldTable;
    }

    @Override
    public final boolean U() {
        // 1 returns true, 0 returns false, and any other value is replaced by 1. No code in this
        // class stores 0, so each call here ends in true.
        byte b = this.memoizedIsInitialized;
        if (b == (byte) 1) {
            return true;
        }
        if (b == (byte) 0) {
            return false;
        }
        this.memoizedIsInitialized = (byte) 1;
        return true;
    }

    /**
     * On the first call, a byte-form id is decoded through V and the String is stored back, so
     * later calls skip decoding until t or b turns it into bytes again.
     */
    public final String getKeychainUniqueId() {
        Serializable id = this.keychainUniqueId_;
        if (id instanceof String) {
            return (String) id;
        }
        String decoded = ((wc.g_2) id).V();
        this.keychainUniqueId_ = decoded;
        return decoded;
    }

    @Override
    public final void t(wc.i_2 output) throws IOException {
        wc.g_2 idBytes;
        Serializable id = this.keychainUniqueId_;
        if (id instanceof String) {
            String s = (String) id;
            wc.g_2.f_2 empty = wc.g_2.d;
            // The String is encoded with f0_2.a, and the byte form is cached so that later writes
            // and size checks reuse it.
            idBytes = new wc.g_2.f_2(s.getBytes(f0_2.a));
            this.keychainUniqueId_ = idBytes;
        } else {
            idBytes = (wc.g_2) id;
        }
        if (!idBytes.isEmpty()) {
            d0_2.t0(output, 1, this.keychainUniqueId_);
        }
        int serialNumber = this.keySerialNumber_;
        if (serialNumber != 0) {
            output.I(2, serialNumber);
        }
        boolean isAuthKey = this.isAuthKey_;
        if (isAuthKey) {
            output.z(3, isAuthKey);
        }
        if (!this.ciphertext_.isEmpty()) {
            output.B(4, this.ciphertext_);
        }
    }

    @Override
    public final int b() {
        int memoized = this.d;
        if (memoized != -1) {
            return memoized;
        }
        wc.g_2 idBytes;
        int size;
        Serializable id = this.keychainUniqueId_;
        if (id instanceof String) {
            String s = (String) id;
            wc.g_2.f_2 empty = wc.g_2.d;
            idBytes = new wc.g_2.f_2(s.getBytes(f0_2.a));
            this.keychainUniqueId_ = idBytes;
        } else {
            idBytes = (wc.g_2) id;
        }
        // An empty id adds no bytes, matching t, which writes nothing for it.
        if (idBytes.isEmpty()) {
            size = 0;
        } else {
            size = d0_2.j0(1, this.keychainUniqueId_);
        }
        int serialNumber = this.keySerialNumber_;
        if (serialNumber != 0) {
            size += wc.i_2.p(2, serialNumber);
        }
        boolean isAuthKey = this.isAuthKey_;
        if (isAuthKey) {
            size += wc.i_2.m(3);
        }
        if (!this.ciphertext_.isEmpty()) {
            size += wc.i_2.n(4, this.ciphertext_);
        }
        // Once stored, later calls return d without reading the fields again.
        this.d = size;
        return size;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof EncryptedKeyMessage)) {
            return super.equals(obj);
        }
        EncryptedKeyMessage encryptedKeyMessage = (EncryptedKeyMessage) obj;
        return getKeychainUniqueId().equals(encryptedKeyMessage.getKeychainUniqueId()) && this.keySerialNumber_ == encryptedKeyMessage.keySerialNumber_ && this.isAuthKey_ == encryptedKeyMessage.isAuthKey_ && this.ciphertext_.equals(encryptedKeyMessage.ciphertext_);
    }

    @Override
    public final int hashCode() {
        // c holds the cached hash, with 0 meaning not computed, so a hash that works out to 0 is
        // recomputed on each call.
        int memoized = this.c;
        if (memoized != 0) {
            return memoized;
        }
        // Starts at 779 plus the descriptor's hash. For each field, it multiplies by 37 and adds
        // the field number, then multiplies by 53 and adds the field's value hash. For field 1
        // that gives (h*37+1)*53 plus the id's hash; the flag goes through f0_2.b.
        int hashCode = (((((((((((((((779 + q0().a.hashCode()) * 37) + 1) * 53) + getKeychainUniqueId().hashCode()) * 37) + 2) * 53) + this.keySerialNumber_) * 37) + 3) * 53) + f0_2.b(this.isAuthKey_)) * 37) + 4) * 53;
        // The ciphertext hash is folded in the same way, multiplied by 29, and then x's hash is
        // added before the result is cached.
        hashCode = (hashCode + this.ciphertext_.hashCode()) * 29;
        return this.c = this.x.hashCode() + hashCode;
    }

    @Override
    public final e2_2 n() {
        return e2_2.d;
    }

    @Override
    public final x0_2.a_2 c() {
        return DEFAULT_INSTANCE.f();
    }

    @Override
    public final EncryptedKeyMessageBuilder f() {
        // A fresh builder already equals the default instance, so the merge is skipped. Any other
        // message is merged field by field, and only its non-default values are copied.
        if (this == DEFAULT_INSTANCE) {
            return new EncryptedKeyMessageBuilder();
        }
        EncryptedKeyMessageBuilder builder = new EncryptedKeyMessageBuilder();
        builder.mergeFrom(this);
        return builder;
    }

    @Override
    public final x0_2.a_2 s0(c0_2 parent) {
        // The parent-taking constructor leaves the id and ciphertext null, so both are set to
        // their defaults here.
        EncryptedKeyMessageBuilder builder = new EncryptedKeyMessageBuilder(parent);
        builder.keychainUniqueId_ = "";
        builder.ciphertext_ = wc.g_2.d;
        return builder;
    }

    @Override
    public final x0_2 a() {
        return DEFAULT_INSTANCE;
    }
}
