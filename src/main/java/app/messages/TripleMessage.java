/*
 * Defines a three-field message, its TripleBuilder and the PARSER that reads it from a wc.h input.
 * PARSER fills a new message tag by tag and attaches the partial message to any g0_2 it throws.
 * TripleBuilder.mergeFromStream merges that partial message before rethrowing, so fields read
 * before a failure survive. e() hands the builder's three references to a new message, and f()
 * copies the other way through mergeFrom. b() and t() both leave out empty fields, so the size b()
 * keeps in d matches what t() writes, and hashCode() keeps its result in c.
 */
package app.messages;

import java.io.IOException;

import wc.c0_2;
import wc.d0_2;
import wc.d1_2;
import wc.e2_2;
import wc.g0_2;
import wc.m1_2;
import wc.o_2;
import wc.s_2;
import wc.x0_2;

public final class TripleMessage extends d0_2 implements d1_2 {
    /**
     * Every field stays at wc.g_2.d. mergeFrom returns at once for this object, and f() gives it a
     * builder without merging.
     */
    public static final TripleMessage DEFAULT_INSTANCE = new TripleMessage();
    public static final wc.c_2 PARSER = new wc.c_2() {
        @Override
        public final Object a(wc.h input, s_2 extensionRegistry) throws g0_2 {
            // A new message for each call; fields absent from the input keep wc.g_2.d.
            TripleMessage message = new TripleMessage();
            boolean done = false;
            while (!done) {
                try {
                    int tag = input.y();
                    // A tag of 0 skips every branch, so done is set and the loop ends.
                    if (tag != 0) {
                        // Tags 10, 18 and 26 are the length-delimited fields 1, 2 and 3
                        if (tag == 10) {
                            // Worked: 10 is (1 << 3) | 2. A repeat of field 1 overwrites the
                            // earlier value.
                            message.first = input.g();
                            continue;
                        }
                        if (tag == 18) {
                            // 18 is (2 << 3) | 2, with the same last-one-wins rule.
                            message.second = input.g();
                            continue;
                        }
                        if (tag == 26) {
                            // 26 is (3 << 3) | 2.
                            message.third = input.g();
                            continue;
                        }
                        // Every other tag goes to B, such as 24 for field 3 with wire type 0. A
                        // false result falls through and ends the loop.
                        if (input.B(tag)) {
                            continue;
                        }
                    }
                    done = true;
                } catch (g0_2 e) {
                    // The partial message travels with the exception for mergeFromStream.
                    e.c = message;
                    throw e;
                } catch (IOException e) {
                    // I/O failures are wrapped so they carry the partial message too; other
                    // throwables propagate without one.
                    g0_2 wrapped = new g0_2(e);
                    wrapped.c = message;
                    throw wrapped;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return message;
        }
    };
    /**
     * -1 means unchecked, 1 passed and 0 failed. Because a byte starts at 0, the no-arg
     * constructor and e() set -1.
     */
    public byte memoizedIsInitialized;
    public wc.g_2 first;
    public wc.g_2 second;
    public wc.g_2 third;

    public TripleMessage() {
        memoizedIsInitialized = -1;
        // One shared object for all three fields; mergeFrom tests identity against it to find
        // unset fields.
        wc.g_2.f_2 empty = wc.g_2.d;
        first = empty;
        second = empty;
        third = empty;
    }

    @Override
    public final m1_2<TripleMessage> L() {
        return PARSER;
    }

    @Override
    public final boolean U() {
        // Nothing here can fail, so -1 becomes 1 and later calls return at the first test; a
        // stored 0 still returns false.
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        }
        if (isInitialized == 0) {
            return false;
        }
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public final x0_2 a() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final int b() {
        // -1 in d means there is no earlier result; otherwise the stored size is returned without
        // reading the fields.
        int size = this.d;
        if (size != -1) {
            return size;
        }
        int total;
        // Empty fields add nothing, matching t(). With first empty and second and third set, total
        // = wc.i_2.n(2, second) + wc.i_2.n(3, third).
        if (!first.isEmpty()) {
            total = wc.i_2.n(1, first);
        } else {
            total = 0;
        }
        if (!second.isEmpty()) {
            total += wc.i_2.n(2, second);
        }
        if (!third.isEmpty()) {
            total += wc.i_2.n(3, third);
        }
        this.d = total;
        return total;
    }

    @Override
    public final x0_2.a_2 c() {
        return DEFAULT_INSTANCE.f();
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TripleMessage)) {
            return super.equals(obj);
        }
        TripleMessage message = (TripleMessage) obj;
        return first.equals(message.first) && second.equals(message.second) && third.equals(message.third);
    }

    @Override
    public final int hashCode() {
        // 0 in c means not yet computed, so a hash of exactly 0 is recomputed on every call.
        int hash = this.c;
        if (hash != 0) {
            return hash;
        }
        // q0().a, first, second, third and x are folded in this order with wrapping int
        // arithmetic; reordering changes the result.
        int withDescriptor = ((q0().a.hashCode() + 779) * 37 + 1) * 53;
        int withFirst = ((first.hashCode() + withDescriptor) * 37 + 2) * 53;
        int withSecond = ((second.hashCode() + withFirst) * 37 + 3) * 53;
        int withThird = (third.hashCode() + withSecond) * 29;
        return this.c = x.hashCode() + withThird;
    }

    @Override
    public final e2_2 n() {
        // The builder ignores every e2_2 passed to E, K_2, n0 and w, so the shared e2_2.d is
        // returned.
        return e2_2.d;
    }

    @Override
    public final d0_2.f_2 q0() {
        d0_2.f_2 table = ProtoDescriptors.tripleFieldAccessorTable;
        table.c(TripleMessage.class, TripleMessage.TripleBuilder.class);
        return table;
    }

    @Override
    public final x0_2.a_2 s0(c0_2 parent) {
        // TripleBuilder(parent) only calls super, so all three fields would otherwise stay null.
        TripleMessage.TripleBuilder builder = new TripleMessage.TripleBuilder(parent);
        wc.g_2.f_2 empty = wc.g_2.d;
        builder.first = empty;
        builder.second = empty;
        builder.third = empty;
        return builder;
    }

    @Override
    public final void t(wc.i_2 output) throws IOException {
        // Fields are written in number order and empty ones are skipped, so reading the output
        // back through PARSER leaves them at wc.g_2.d.
        if (!first.isEmpty()) {
            output.B(1, first);
        }
        if (!second.isEmpty()) {
            output.B(2, second);
        }
        if (!third.isEmpty()) {
            output.B(3, third);
        }
    }

    @Override
    public final TripleMessage.TripleBuilder f() {
        // The default instance has nothing to copy, and mergeFrom would return early for it
        // anyway.
        if (this == DEFAULT_INSTANCE) {
            return new TripleMessage.TripleBuilder();
        }
        TripleMessage.TripleBuilder builder = new TripleMessage.TripleBuilder();
        builder.mergeFrom(this);
        return builder;
    }

    /**
     * Sets no fields, and memoizedIsInitialized stays 0, where U() would return false; e() assigns
     * all four right after calling this.
     */
    public TripleMessage(d0_2.a_2 builder) {
        super(builder);
    }

    public static final class TripleBuilder extends d0_2.a_2 implements d1_2 {
        public wc.g_2 first;
        public wc.g_2 second;
        public wc.g_2 third;

        public TripleBuilder() {
            wc.g_2.f_2 empty = wc.g_2.d;
            first = empty;
            second = empty;
            third = empty;
            TripleMessage defaultInstance = TripleMessage.DEFAULT_INSTANCE;
        }

        @Override
        public final d0_2.a_2 A_2() {
            // Throws ClassCastException if the superclass returns another type; clone() and i_3()
            // use the same call.
            return (TripleMessage.TripleBuilder) super.A_2();
        }

        @Override
        public final d0_2.f_2 D() {
            d0_2.f_2 table = ProtoDescriptors.tripleFieldAccessorTable;
            table.c(TripleMessage.class, TripleMessage.TripleBuilder.class);
            return table;
        }

        @Override
        public final d0_2.a_2 E(e2_2 unknownFields) {
            // The e2_2 argument is dropped, as it is in K_2, n0 and w.
            return this;
        }

        @Override
        public final d0_2.a_2 J_2(Object value, o_2.g_2 field) {
            super.J_2(value, field);
            return this;
        }

        @Override
        public final d0_2.a_2 K_2(e2_2 unknownFields) {
            return this;
        }

        @Override
        public final TripleMessage e() {
            // The bare constructor leaves the fields null and the flag at 0, so all are assigned
            // before H() runs.
            TripleMessage message = new TripleMessage(this);
            message.memoizedIsInitialized = -1;
            message.first = first;
            message.second = second;
            message.third = third;
            H();
            return message;
        }

        public final void mergeFrom(TripleMessage message) {
            // Only this exact reference is skipped; another message with all fields empty still
            // reaches the final I().
            if (message == TripleMessage.DEFAULT_INSTANCE) {
                return;
            }
            wc.g_2 otherFirst = message.first;
            wc.g_2.f_2 empty = wc.g_2.d;
            // Reference inequality with wc.g_2.d, not content, decides whether a field is taken.
            if (otherFirst != empty) {
                // getClass() throws NullPointerException for a null field before it is stored.
                otherFirst.getClass();
                first = otherFirst;
                I();
            }
            wc.g_2 otherSecond = message.second;
            if (otherSecond != empty) {
                otherSecond.getClass();
                second = otherSecond;
                I();
            }
            wc.g_2 otherThird = message.third;
            if (otherThird != empty) {
                otherThird.getClass();
                third = otherThird;
                I();
            }
            // Runs even when no field was taken.
            I();
        }

        public final void mergeFromStream(wc.h input, s_2 extensionRegistry) throws IOException {
            TripleMessage partial = null;
            TripleMessage parsed;
            try {
                try {
                    // Only g0_2 carries a partial message, and PARSER wraps IOException into one.
                    parsed = (TripleMessage) TripleMessage.PARSER.a(input, extensionRegistry);
                } catch (g0_2 e) {
                    partial = (TripleMessage) e.c;
                    // e.f() is thrown in place of e; the outer catch still merges partial first.
                    throw e.f();
                }
            } catch (Throwable e) {
                if (partial != null) {
                    // Fields read before the failure are kept, so the builder can mix older values
                    // with newly read ones after a throw.
                    mergeFrom(partial);
                }
                throw e;
            }
            // Returns nothing; h() and r_3() return this themselves.
            mergeFrom(parsed);
        }

        @Override
        public final boolean U() {
            return true;
        }

        @Override
        public final x0_2 a() {
            return TripleMessage.DEFAULT_INSTANCE;
        }

        @Override
        public final x0_2 build() {
            TripleMessage message = e();
            if (!message.U()) {
                throw wc.a_2.a_3.x(message);
            }
            return message;
        }

        @Override
        public final Object clone() throws CloneNotSupportedException {
            return (TripleMessage.TripleBuilder) super.A_2();
        }

        @Override
        public final x0_2.a_2 h(wc.h input, s_2 extensionRegistry) throws IOException {
            mergeFromStream(input, extensionRegistry);
            return this;
        }

        @Override
        public final wc.a_2.a_3 i_3() {
            return (TripleMessage.TripleBuilder) super.A_2();
        }

        @Override
        public final x0_2.a_2 k(Object value, o_2.g_2 field) {
            super.J_2(value, field);
            return this;
        }

        @Override
        public final x0_2.a_2 k0(x0_2 other) {
            // A TripleMessage merges through mergeFrom; any other type goes to the superclass v_4.
            if (other instanceof TripleMessage) {
                mergeFrom((TripleMessage) other);
                return this;
            }
            super.v_4(other);
            return this;
        }

        @Override
        public final x0_2.a_2 n0(e2_2 unknownFields) {
            return this;
        }

        @Override
        public final o_2.b_2 o() {
            return ProtoDescriptors.tripleDescriptor;
        }

        @Override
        public final x0_2.a_2 q(Object value, o_2.g_2 field) {
            super.z_3(value, field);
            return this;
        }

        @Override
        public final wc.a_2.a_3 r_3(wc.h input, s_2 extensionRegistry) throws IOException {
            mergeFromStream(input, extensionRegistry);
            return this;
        }

        @Override
        public final wc.a_2.a_3 v_4(x0_2 other) {
            if (other instanceof TripleMessage) {
                mergeFrom((TripleMessage) other);
                return this;
            }
            super.v_4(other);
            return this;
        }

        @Override
        public final void w(e2_2 unknownFields) {}

        @Override
        public final d0_2.a_2 z_3(Object value, o_2.g_2 field) {
            super.z_3(value, field);
            return this;
        }

        /**
         * Leaves all three fields null; s0 sets them right after.
         */
        public TripleBuilder(d0_2.b_2 parent) {
            super(parent);
        }
    }
}
