/*
 * Defines a two-field message and its SimpleBuilder; reading from a wc.h input is done by the
 * separate SimpleParser held in PARSER. When the parser throws g0_2 with a partial message,
 * SimpleBuilder.mergeFromStream merges that message before rethrowing, so fields read before the
 * failure are kept. e() passes the builder's field references into a new message, and f() copies
 * the other way through mergeFrom. b() and t() both skip empty fields, so the size b() stores in d
 * matches what t() writes.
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

/*
 * Message containing 2 items
 */
public final class SimpleMessage extends d0_2 implements d1_2 {
    /**
     * mergeFrom returns at once for this object, and f() gives it a builder without merging; both
     * of its fields are wc.g_2.d.
     */
    public static final SimpleMessage DEFAULT_INSTANCE = new SimpleMessage();
    public static final SimpleParser PARSER = new SimpleParser();
    /**
     * -1 means unchecked, 1 passed and 0 failed. A byte starts at 0, so the no-arg constructor and
     * e() both set -1.
     */
    public byte memoizedIsInitialized;
    public wc.g_2 first;
    public wc.g_2 second;

    public SimpleMessage() {
        memoizedIsInitialized = -1;
        // Both fields share the single wc.g_2.d object, and mergeFrom compares against it by
        // reference.
        second = first = wc.g_2.d;
    }

    @Override
    public final m1_2<SimpleMessage> L() {
        return PARSER;
    }

    @Override
    public final boolean U() {
        // No check can fail here, so -1 is turned into 1 and returned as true; a stored 0 still
        // gives false.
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
        // -1 in d means there is no earlier result; any other value is returned without reading
        // the fields again.
        int size = this.d;
        if (size != -1) {
            return size;
        }
        int total;
        // Empty fields add nothing, as in t(). With first set and second empty, total is just
        // wc.i_2.n(1, first).
        if (!first.isEmpty()) {
            total = wc.i_2.n(1, first);
        } else {
            total = 0;
        }
        if (!second.isEmpty()) {
            total += wc.i_2.n(2, second);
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
        if (!(obj instanceof SimpleMessage)) {
            return super.equals(obj);
        }
        SimpleMessage message1 = (SimpleMessage) obj;
        return first.equals(message1.first) && second.equals(message1.second);
    }

    @Override
    public final int hashCode() {
        // 0 in c means not yet computed, so a hash of exactly 0 is worked out again on each call.
        int hash = this.c;
        if (hash != 0) {
            return hash;
        }
        // q0().a, first, second and x are folded in this fixed order with wrapping int arithmetic;
        // changing the order changes the hash.
        int withDescriptor = ((q0().a.hashCode() + 779) * 37 + 1) * 53;
        int withFirst = ((first.hashCode() + withDescriptor) * 37 + 2) * 53;
        int withSecond = (second.hashCode() + withFirst) * 29;
        return this.c = x.hashCode() + withSecond;
    }

    @Override
    public final e2_2 n() {
        // The builder ignores every e2_2 it is given, so this returns the shared e2_2.d.
        return e2_2.d;
    }

    @Override
    public final d0_2.f_2 q0() {
        d0_2.f_2 table = ProtoDescriptors.simpleFieldAccessorTable;
        table.c(SimpleMessage.class, SimpleMessage.SimpleBuilder.class);
        return table;
    }

    @Override
    public final x0_2.a_2 s0(c0_2 parent) {
        // SimpleBuilder(parent) only calls super, so its fields would stay null without this line.
        SimpleMessage.SimpleBuilder simpleBuilder = new SimpleMessage.SimpleBuilder(parent);
        simpleBuilder.second = simpleBuilder.first = wc.g_2.d;
        return simpleBuilder;
    }

    @Override
    public final void t(wc.i_2 output) throws IOException {
        // Empty fields are not written, so PARSER leaves them at wc.g_2.d when reading the output
        // back.
        if (!first.isEmpty()) {
            output.B(1, first);
        }
        if (!second.isEmpty()) {
            output.B(2, second);
        }
    }

    @Override
    public final SimpleMessage.SimpleBuilder f() {
        if (this == DEFAULT_INSTANCE) {
            return new SimpleMessage.SimpleBuilder();
        }
        SimpleMessage.SimpleBuilder simpleBuilder = new SimpleMessage.SimpleBuilder();
        simpleBuilder.mergeFrom(this);
        return simpleBuilder;
    }

    /**
     * Sets neither the fields nor memoizedIsInitialized, which is left at 0, where U() returns
     * false; e() fills in all three.
     */
    public SimpleMessage(d0_2.a_2 builder) {
        super(builder);
    }

    public static final class SimpleBuilder extends d0_2.a_2 implements d1_2 {
        public wc.g_2 first;
        public wc.g_2 second;

        public SimpleBuilder() {
            second = first = wc.g_2.d;
            SimpleMessage defaultInstance = SimpleMessage.DEFAULT_INSTANCE;
        }

        @Override
        public final d0_2.a_2 A_2() {
            // Throws ClassCastException if the superclass returns another type; clone() and i_3()
            // share the call.
            return (SimpleMessage.SimpleBuilder) super.A_2();
        }

        @Override
        public final d0_2.f_2 D() {
            d0_2.f_2 table = ProtoDescriptors.simpleFieldAccessorTable;
            table.c(SimpleMessage.class, SimpleMessage.SimpleBuilder.class);
            return table;
        }

        @Override
        public final d0_2.a_2 E(e2_2 unknownFields) {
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
        public final SimpleMessage e() {
            // The fields and flag are assigned after the bare constructor, and H() is called only
            // then.
            SimpleMessage message1 = new SimpleMessage(this);
            message1.memoizedIsInitialized = -1;
            message1.first = first;
            message1.second = second;
            H();
            return message1;
        }

        public final void mergeFrom(SimpleMessage message1) {
            // Only this exact reference is skipped; another all-empty message still reaches the
            // final I().
            if (message1 == SimpleMessage.DEFAULT_INSTANCE) {
                return;
            }
            wc.g_2 otherFirst = message1.first;
            wc.g_2.f_2 empty = wc.g_2.d;
            // Reference inequality with wc.g_2.d decides whether a field is taken, not content, so
            // a separate empty value is still taken.
            if (otherFirst != empty) {
                // Throws NullPointerException on a null field before it is stored.
                otherFirst.getClass();
                first = otherFirst;
                I();
            }
            wc.g_2 otherSecond = message1.second;
            if (otherSecond != empty) {
                otherSecond.getClass();
                second = otherSecond;
                I();
            }
            I();
        }

        public final void mergeFromStream(wc.h in, s_2 extensionRegistry) throws IOException {
            SimpleMessage partial = null;
            SimpleMessage parsed;
            try {
                try {
                    // Only g0_2 yields a partial message, and SimpleParser wraps IOException into
                    // one as well.
                    parsed = (SimpleMessage) SimpleMessage.PARSER.a(in, extensionRegistry);
                } catch (g0_2 e) {
                    partial = (SimpleMessage) e.c;
                    // e.f() replaces e as the thrown object; the outer catch merges partial before
                    // the exception leaves.
                    throw e.f();
                }
            } catch (Throwable e) {
                if (partial != null) {
                    // After a throw, the builder may hold a mix of earlier values and those read
                    // before the failure.
                    mergeFrom(partial);
                }
                throw e;
            }
            // Unlike PairBuilder's version, this returns nothing; h() and r_3() return this
            // themselves.
            mergeFrom(parsed);
        }

        @Override
        public final boolean U() {
            return true;
        }

        @Override
        public final x0_2 a() {
            return SimpleMessage.DEFAULT_INSTANCE;
        }

        @Override
        public final x0_2 build() {
            SimpleMessage message1 = e();
            if (!message1.U()) {
                throw wc.a_2.a_3.x(message1);
            }
            return message1;
        }

        @Override
        public final Object clone() throws CloneNotSupportedException {
            return (SimpleMessage.SimpleBuilder) super.A_2();
        }

        @Override
        public final x0_2.a_2 h(wc.h in, s_2 extensionRegistry) throws IOException {
            mergeFromStream(in, extensionRegistry);
            return this;
        }

        @Override
        public final wc.a_2.a_3 i_3() {
            return (SimpleMessage.SimpleBuilder) super.A_2();
        }

        @Override
        public final x0_2.a_2 k(Object value, o_2.g_2 field) {
            super.J_2(value, field);
            return this;
        }

        @Override
        public final x0_2.a_2 k0(x0_2 other) {
            // A SimpleMessage merges through mergeFrom; any other type goes to the superclass v_4.
            if (other instanceof SimpleMessage) {
                mergeFrom((SimpleMessage) other);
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
            return ProtoDescriptors.simpleDescriptor;
        }

        @Override
        public final x0_2.a_2 q(Object value, o_2.g_2 field) {
            super.z_3(value, field);
            return this;
        }

        @Override
        public final wc.a_2.a_3 r_3(wc.h in, s_2 extensionRegistry) throws IOException {
            mergeFromStream(in, extensionRegistry);
            return this;
        }

        @Override
        public final wc.a_2.a_3 v_4(x0_2 other) {
            if (other instanceof SimpleMessage) {
                mergeFrom((SimpleMessage) other);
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
         * Leaves first and second null; s0 fills them in.
         */
        public SimpleBuilder(d0_2.b_2 builderparent) {
            super(builderparent);
        }
    }
}
