/*
 * Defines a two-field message, its PairBuilder and the PARSER that reads it from a wc.h input.
 * PARSER fills a fresh message tag by tag, and when it throws g0_2 it attaches the message read so
 * far. PairBuilder.mergeFromStream merges that partial message before rethrowing, so fields read
 * before a failure still reach the builder. The builder's e() hands its field references to a new
 * message, and the message's f() goes the other way through mergeFrom. b() and t() both leave out
 * empty fields, so the size b() stores in d matches what t() writes.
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
public final class PairMessage extends d0_2 implements d1_2 {
    /**
     * Both fields stay at wc.g_2.d. mergeFrom returns at once when given this object, and f()
     * hands it a builder without merging.
     */
    public static final PairMessage DEFAULT_INSTANCE = new PairMessage();
    public static final wc.c_2 PARSER = new wc.c_2() {
        @Override
        public final Object a(wc.h input, s_2 extensionRegistry) throws g0_2 {
            // A new message for each call; fields missing from the input keep the wc.g_2.d set by
            // the constructor.
            PairMessage message = new PairMessage();
            boolean done = false;
            while (!done) {
                try {
                    int tag = input.y();
                    // A tag of 0 skips every branch and reaches done = true, which ends the loop.
                    if (tag != 0) {
                        // Tags 10 and 18 are the length-delimited fields 1 and 2
                        if (tag == 10) {
                            // Worked: 10 is (1 << 3) | 2. If field 1 appears twice, the later
                            // value overwrites the earlier one.
                            message.first = input.g();
                            continue;
                        }
                        if (tag == 18) {
                            // 18 is (2 << 3) | 2; a repeated field 2 is likewise last-one-wins.
                            message.second = input.g();
                            continue;
                        }
                        // Any other tag goes to B, including field 1 with a different wire type
                        // such as 8. A true result keeps reading; false falls through and stops
                        // the loop.
                        if (input.B(tag)) {
                            continue;
                        }
                    }
                    done = true;
                } catch (g0_2 e) {
                    // The half-filled message rides on the exception so mergeFromStream can keep
                    // what was read.
                    e.c = message;
                    throw e;
                } catch (IOException e) {
                    // I/O failures become g0_2 so they carry the partial message the same way;
                    // other throwables propagate without one.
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
     * -1 means unchecked, 1 passed and 0 failed. A byte field starts at 0, so both the no-arg
     * constructor and e() set -1.
     */
    public byte memoizedIsInitialized;
    public wc.g_2 first;
    public wc.g_2 second;

    public PairMessage() {
        memoizedIsInitialized = -1;
        // All fields share the single wc.g_2.d object, and mergeFrom tests that identity to decide
        // which fields were set.
        second = first = wc.g_2.d;
    }

    @Override
    public final m1_2<PairMessage> L() {
        return PARSER;
    }

    @Override
    public final boolean U() {
        // Nothing here can fail, so an unchecked -1 is stored as 1 and later calls return at the
        // first test; a stored 0 still yields false.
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
        // d holds an earlier result, with -1 meaning none yet; once it is set, the fields are not
        // read again.
        int size = d;
        if (size != -1) {
            return size;
        }
        int total;
        // Empty fields add nothing, matching t(). For example, an empty first and a non-empty
        // second give total = wc.i_2.n(2, second).
        if (!first.isEmpty()) {
            total = wc.i_2.n(1, first);
        } else {
            total = 0;
        }
        if (!second.isEmpty()) {
            total += wc.i_2.n(2, second);
        }
        d = total;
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
        if (!(obj instanceof PairMessage)) {
            return super.equals(obj);
        }
        PairMessage message = (PairMessage) obj;
        return first.equals(message.first) && second.equals(message.second);
    }

    @Override
    public final int hashCode() {
        // c holds an earlier hash, with 0 meaning none yet, so a hash that works out to exactly 0
        // is recomputed on each call.
        int hash = this.c;
        if (hash != 0) {
            return hash;
        }
        // Folds in q0().a, then first, then second, then x, in this order. int overflow wraps, and
        // reordering the steps changes the result.
        int withDescriptor = ((q0().a.hashCode() + 779) * 37 + 1) * 53;
        int withFirst = ((first.hashCode() + withDescriptor) * 37 + 2) * 53;
        int withSecond = (second.hashCode() + withFirst) * 29;
        return this.c = x.hashCode() + withSecond;
    }

    @Override
    public final e2_2 n() {
        // The builder's E, K_2, n0 and w ignore their e2_2 argument, so the shared e2_2.d is the
        // only value returned here.
        return e2_2.d;
    }

    @Override
    public final d0_2.f_2 q0() {
        d0_2.f_2 table = ProtoDescriptors.pairFieldAccessorTable;
        table.c(PairMessage.class, PairMessage.PairBuilder.class);
        return table;
    }

    @Override
    public final x0_2.a_2 s0(c0_2 parent) {
        // The parent constructor only calls super and leaves first and second null, so they are
        // set to wc.g_2.d here.
        PairMessage.PairBuilder builder = new PairMessage.PairBuilder(parent);
        builder.second = builder.first = wc.g_2.d;
        return builder;
    }

    @Override
    public final void t(wc.i_2 output) throws IOException {
        // Fields go out in number order and empty ones are omitted, so after a round trip through
        // PARSER an empty field comes back as wc.g_2.d.
        if (!first.isEmpty()) {
            output.B(1, first);
        }
        if (!second.isEmpty()) {
            output.B(2, second);
        }
    }

    @Override
    public final PairMessage.PairBuilder f() {
        // The default instance has nothing to copy, and mergeFrom would return early for it
        // anyway.
        if (this == DEFAULT_INSTANCE) {
            return new PairMessage.PairBuilder();
        }
        PairMessage.PairBuilder builder = new PairMessage.PairBuilder();
        builder.mergeFrom(this);
        return builder;
    }

    /**
     * Leaves the fields null and memoizedIsInitialized at 0, where U() would return false; e()
     * assigns all three right after calling this.
     */
    public PairMessage(d0_2.a_2 builder) {
        super(builder);
    }

    public static final class PairBuilder extends d0_2.a_2 implements d1_2 {
        /**
         * Set by mergeFrom and passed by reference to each message that e() builds.
         */
        public wc.g_2 first;
        public wc.g_2 second;

        public PairBuilder() {
            second = first = wc.g_2.d;
            PairMessage defaultInstance = PairMessage.DEFAULT_INSTANCE;
        }

        @Override
        public final d0_2.a_2 A_2() {
            // The cast throws ClassCastException if the superclass returns another type; clone()
            // and i_3() use the same call.
            return (PairMessage.PairBuilder) super.A_2();
        }

        @Override
        public final d0_2.f_2 D() {
            d0_2.f_2 table = ProtoDescriptors.pairFieldAccessorTable;
            table.c(PairMessage.class, PairMessage.PairBuilder.class);
            return table;
        }

        @Override
        public final d0_2.a_2 E(e2_2 unknownFields) {
            // The e2_2 argument is dropped here, as it is in K_2, n0 and w.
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
        public final PairMessage e() {
            // The builder constructor sets neither the fields nor the flag, so all three are
            // assigned before H() runs and the message is returned.
            PairMessage message = new PairMessage(this);
            message.memoizedIsInitialized = -1;
            message.first = first;
            message.second = second;
            H();
            return message;
        }

        public final PairMessage.PairBuilder mergeFromStream(wc.h input, s_2 extensionRegistry) throws IOException {
            PairMessage partial = null;
            PairMessage parsed;
            try {
                try {
                    // Only g0_2 brings a partial message. The parser wraps IOException into g0_2,
                    // so read failures arrive here too.
                    parsed = (PairMessage) PairMessage.PARSER.a(input, extensionRegistry);
                } catch (g0_2 e) {
                    partial = (PairMessage) e.c;
                    // e.f() is thrown in place of e; the outer catch still sees partial and merges
                    // it first.
                    throw e.f();
                }
            } catch (Throwable e) {
                if (partial != null) {
                    // Fields read before the failure are kept, so after a throw the builder can
                    // mix earlier values with newly read ones.
                    mergeFrom(partial);
                }
                throw e;
            }
            mergeFrom(parsed);
            return this;
        }

        public final void mergeFrom(PairMessage message) {
            // This is a reference test: another message whose fields are all empty still goes
            // through the checks below and the final I().
            if (message == PairMessage.DEFAULT_INSTANCE) {
                return;
            }
            wc.g_2 otherFirst = message.first;
            wc.g_2.f_2 empty = wc.g_2.d;
            // Identity with wc.g_2.d marks a field as unset, not its content, so a distinct empty
            // value is still copied.
            if (otherFirst != empty) {
                // getClass() throws NullPointerException for a null field before it is assigned.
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
            // Runs even when no field was taken.
            I();
        }

        @Override
        public final boolean U() {
            return true;
        }

        @Override
        public final x0_2 a() {
            return PairMessage.DEFAULT_INSTANCE;
        }

        @Override
        public final x0_2 build() {
            PairMessage message = e();
            if (!message.U()) {
                throw wc.a_2.a_3.x(message);
            }
            return message;
        }

        @Override
        public final Object clone() throws CloneNotSupportedException {
            return (PairMessage.PairBuilder) super.A_2();
        }

        @Override
        public final x0_2.a_2 h(wc.h input, s_2 extensionRegistry) throws IOException {
            mergeFromStream(input, extensionRegistry);
            return this;
        }

        @Override
        public final wc.a_2.a_3 i_3() {
            return (PairMessage.PairBuilder) super.A_2();
        }

        @Override
        public final x0_2.a_2 k(Object value, o_2.g_2 field) {
            super.J_2(value, field);
            return this;
        }

        @Override
        public final x0_2.a_2 k0(x0_2 other) {
            // A PairMessage merges field by field; any other message goes to the superclass v_4,
            // as in v_4 below.
            if (other instanceof PairMessage) {
                mergeFrom((PairMessage) other);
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
            return ProtoDescriptors.pairDescriptor;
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
            if (other instanceof PairMessage) {
                mergeFrom((PairMessage) other);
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

        public PairBuilder(d0_2.b_2 parent) {
            // Leaves first and second null; s0 sets them right after.
            super(parent);
        }
    }
}
