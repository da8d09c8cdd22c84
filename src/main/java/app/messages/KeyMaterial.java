/*
 * Holds a keychain key with four fields: a keychain id, a serial number, an auth flag and the key
 * bytes. It writes, sizes, compares and hashes them using the keychain key descriptor and field
 * table from Descriptors. KeyMaterialBuilder fills it through e or build, and the separate
 * KeyMaterialParser class, stored in PARSER, reads tags 10, 16, 24 and 34 into the same fields.
 * Defaults (empty, 0 or false) are omitted from the output and ignored by merges, and the id is
 * cached as a String or as bytes depending on which use came last.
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

public final class KeyMaterial extends d0_2 implements d1_2 {
    /**
     * Shared empty message: mergeFrom returns at once when given it, and f hands it a fresh
     * builder.
     */
    public static final KeyMaterial DEFAULT_INSTANCE = new KeyMaterial();
    public static final KeyMaterialParser PARSER = new KeyMaterialParser();
    public boolean isAuth_;
    public wc.g_2 keyBytes_;
    /**
     * Holds either a String or a wc.g_2 byte value. getKeychainUniqueId caches the String form, t
     * and b cache the byte form, and volatile makes each swap visible across threads.
     */
    public volatile Serializable keychainUniqueId_;
    /**
     * -1 means not yet checked; U replaces it with 1 on first use.
     */
    public byte memoizedIsInitialized;
    public int serialNumber_;

    public static final class KeyMaterialBuilder extends d0_2.a_2 implements d1_2 {
        public boolean isAuth_;
        public wc.g_2 keyBytes_;
        public Serializable keychainUniqueId_;
        public int serialNumber_;

        /**
         * These defaults match the message constructor's, so an untouched builder yields a message
         * equal to DEFAULT_INSTANCE.
         */
        public KeyMaterialBuilder() {
            this.keychainUniqueId_ = "";
            this.keyBytes_ = wc.g_2.d;
            // Reads the default instance so the message class is initialized.
            KeyMaterial defaultInstance = KeyMaterial.DEFAULT_INSTANCE;
        }

        /**
         * Leaves the id and key bytes null, and s0 fills them in afterwards.
         */
        public KeyMaterialBuilder(d0_2.b_2 parent) {
            super(parent);
        }

        @Override
        public final d0_2.f_2 D() {
            // Calls c with the message and builder classes on each call before returning the
            // shared table.
            d0_2.f_2 fieldTable = Descriptors.keychainKeyFieldTable;
            fieldTable.c(KeyMaterial.class, KeyMaterialBuilder.class);
            return fieldTable;
        }

        @Override
        public final o_2.b_2 o() {
            return Descriptors.keychainKeyDescriptor;
        }

        @Override
        public final x0_2 a() {
            return KeyMaterial.DEFAULT_INSTANCE;
        }

        @Override
        public final x0_2 build() {
            // Differs from e only in the U check, which throws the value from wc.a_2.a_3.x when U
            // is false.
            KeyMaterial message = e();
            if (!message.U()) {
                throw wc.a_2.a_3.x(message);
            }
            return message;
        }

        @Override
        public final KeyMaterial e() {
            KeyMaterial keyMaterial = new KeyMaterial(this);
            // -1 makes U evaluate on first use for this new instance.
            keyMaterial.memoizedIsInitialized = -1;
            keyMaterial.keychainUniqueId_ = this.keychainUniqueId_;
            keyMaterial.serialNumber_ = this.serialNumber_;
            keyMaterial.isAuth_ = this.isAuth_;
            keyMaterial.keyBytes_ = this.keyBytes_;
            H();
            return keyMaterial;
        }

        @Override
        public final d0_2.a_2 A_2() {
            // Each copy entry point casts the result of super.A_2 to this builder type.
            return (KeyMaterialBuilder) super.A_2();
        }

        @Override
        public final Object clone() throws CloneNotSupportedException {
            return (KeyMaterialBuilder) super.A_2();
        }

        @Override
        public final wc.a_2.a_3 i_3() {
            return (KeyMaterialBuilder) super.A_2();
        }

        @Override
        public final d0_2.a_2 J_2(Object value, o_2.g_2 field) {
            // These setters delegate to super.J_2 or super.z_3 and return this for chaining.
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

        @Override
        public final x0_2.a_2 k0(x0_2 other) {
            // KeyMaterial inputs take the field-by-field path, and any other message goes to
            // super.v_4. This calls the superclass method directly, since this class's v_4 would
            // route straight back here.
            if (other instanceof KeyMaterial) {
                mergeFrom((KeyMaterial) other);
                return this;
            }
            super.v_4(other);
            return this;
        }

        @Override
        public final wc.a_2.a_3 v_4(x0_2 other) {
            if (other instanceof KeyMaterial) {
                mergeFrom((KeyMaterial) other);
                return this;
            }
            super.v_4(other);
            return this;
        }

        /**
         * Only non-default fields are copied, so merging can set values but not clear them. With
         * serialNumber_ 3 in the builder and 0 in the input, 3 stays.
         */
        public final void mergeFrom(KeyMaterial keyMaterial) {
            if (keyMaterial == KeyMaterial.DEFAULT_INSTANCE) {
                return;
            }
            // The emptiness test decodes the id, but the raw field is copied, so the builder may
            // end up with either form.
            if (!keyMaterial.getKeychainUniqueId().isEmpty()) {
                this.keychainUniqueId_ = keyMaterial.keychainUniqueId_;
                I();
            }
            int serialNumber = keyMaterial.serialNumber_;
            if (serialNumber != 0) {
                this.serialNumber_ = serialNumber;
                I();
            }
            boolean isAuth = keyMaterial.isAuth_;
            if (isAuth) {
                this.isAuth_ = isAuth;
                I();
            }
            wc.g_2 keyBytes = keyMaterial.keyBytes_;
            // This is a reference check against the shared empty value, so a different empty byte
            // value is still copied.
            if (keyBytes != wc.g_2.d) {
                this.keyBytes_ = keyBytes;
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
         * Merges a message parsed by KeyMaterialParser. On a parse error, the fields read before
         * the failure are merged first and then the error is rethrown.
         */
        public final KeyMaterialBuilder mergeFrom(wc.h input, s_2 registry) throws IOException {
            KeyMaterial partial = null;
            KeyMaterial parsed;
            try {
                try {
                    parsed = (KeyMaterial) KeyMaterial.PARSER.a(input, registry);
                } catch (g0_2 e) {
                    // Keep whatever was read before the failure so it can still be merged.
                    partial = (KeyMaterial) e.c;
                    // The outer catch receives whatever e.f() throws and merges partial before
                    // rethrowing. Other failures leave partial null and propagate with nothing
                    // merged.
                    throw e.f();
                }
            } catch (Throwable th) {
                if (partial != null) {
                    mergeFrom(partial);
                }
                throw th;
            }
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

    @Override
    public final m1_2<KeyMaterial> L() {
        return PARSER;
    }

    /**
     * -1 defers the initialization check to U, and the other values are the defaults that t and
     * mergeFrom skip.
     */
    public KeyMaterial() {
        this.memoizedIsInitialized = (byte) -1;
        this.keychainUniqueId_ = "";
        this.serialNumber_ = 0;
        this.isAuth_ = false;
        this.keyBytes_ = wc.g_2.d;
    }

    /**
     * Used by e, which sets all four fields after this returns.
     */
    public KeyMaterial(d0_2.a_2 builder) {
        super(builder);
    }

    @Override
    public final d0_2.f_2 q0() {
        d0_2.f_2 fieldTable = Descriptors.keychainKeyFieldTable;
        fieldTable.c(KeyMaterial.class, KeyMaterialBuilder.class);
        return fieldTable;
    }

    @Override
    public final boolean U() {
        // Returns true for 1 and false for 0, and turns any other value into 1. No code here
        // stores 0, so each call ends in true.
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
     * Decodes a byte-form id through V and stores the String back, so repeated reads skip decoding
     * until t or b converts it again.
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
            // Encodes the id with f0_2.a and caches the bytes for later writes and size checks.
            idBytes = new wc.g_2.f_2(s.getBytes(f0_2.a));
            this.keychainUniqueId_ = idBytes;
        } else {
            idBytes = (wc.g_2) id;
        }
        if (!idBytes.isEmpty()) {
            d0_2.t0(output, 1, this.keychainUniqueId_);
        }
        int serialNumber = this.serialNumber_;
        if (serialNumber != 0) {
            output.I(2, serialNumber);
        }
        boolean isAuth = this.isAuth_;
        if (isAuth) {
            output.z(3, isAuth);
        }
        if (!this.keyBytes_.isEmpty()) {
            output.B(4, this.keyBytes_);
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
        if (idBytes.isEmpty()) {
            size = 0;
        } else {
            size = d0_2.j0(1, this.keychainUniqueId_);
        }
        int serialNumber = this.serialNumber_;
        if (serialNumber != 0) {
            size += wc.i_2.p(2, serialNumber);
        }
        boolean isAuth = this.isAuth_;
        if (isAuth) {
            size += wc.i_2.m(3);
        }
        if (!this.keyBytes_.isEmpty()) {
            size += wc.i_2.n(4, this.keyBytes_);
        }
        // Later calls return this cached value without reading the fields again.
        this.d = size;
        return size;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof KeyMaterial)) {
            return super.equals(obj);
        }
        KeyMaterial keyMaterial = (KeyMaterial) obj;
        return getKeychainUniqueId().equals(keyMaterial.getKeychainUniqueId()) && this.serialNumber_ == keyMaterial.serialNumber_ && this.isAuth_ == keyMaterial.isAuth_ && this.keyBytes_.equals(keyMaterial.keyBytes_);
    }

    @Override
    public final int hashCode() {
        // 0 in c means not computed, so a hash equal to 0 is recomputed on each call.
        int memoized = this.c;
        if (memoized != 0) {
            return memoized;
        }
        // For each field in order, multiplies by 37 and adds the field number, then multiplies by
        // 53 and adds the value's hash. The start is 779 plus the descriptor's hash, and the flag
        // goes through f0_2.b.
        int hashCode = (((((((((((((((779 + q0().a.hashCode()) * 37) + 1) * 53) + getKeychainUniqueId().hashCode()) * 37) + 2) * 53) + this.serialNumber_) * 37) + 3) * 53) + f0_2.b(this.isAuth_)) * 37) + 4) * 53;
        hashCode = (hashCode + this.keyBytes_.hashCode()) * 29;
        // x's hash is added last and the total is cached in c.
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
    public final KeyMaterialBuilder f() {
        // The default instance needs no merge, because a fresh builder already holds its values.
        if (this == DEFAULT_INSTANCE) {
            return new KeyMaterialBuilder();
        }
        KeyMaterialBuilder builder = new KeyMaterialBuilder();
        builder.mergeFrom(this);
        return builder;
    }

    @Override
    public final x0_2.a_2 s0(c0_2 parent) {
        // The parent-taking constructor leaves both reference fields null, so they are reset to
        // the defaults here.
        KeyMaterialBuilder builder = new KeyMaterialBuilder(parent);
        builder.keychainUniqueId_ = "";
        builder.keyBytes_ = wc.g_2.d;
        return builder;
    }

    @Override
    public final x0_2 a() {
        return DEFAULT_INSTANCE;
    }
}
