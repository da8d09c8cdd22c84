/*
 * Reads a SimpleMessage for SimpleMessage.PARSER, filling a new message tag by tag until it sees a
 * 0 tag or B returns false. Any g0_2 it throws, including one wrapping an IOException, carries the
 * partial message in c for SimpleBuilder.mergeFromStream.
 */
package app.messages;

import java.io.IOException;

import wc.g0_2;
import wc.h;
import wc.s_2;

public final class SimpleParser extends wc.c_2 
{

    @Override
    public final Object a(h in, s_2 extensionRegistry) 
        throws g0_2 
    {
        SimpleMessage message = new SimpleMessage();
        boolean done = false;
        while (!done) {
            try {
                int tag = in.y();
                if (tag != 0) {
                    // Tags 10 and 18 are the length-delimited fields 1 and 2
                    if (tag == 10) {
                        // 10 is (1 << 3) | 2. A repeated field 1 is overwritten, so the last value
                        // wins.
                        message.first = in.g();
                        continue;
                    }
                    if (tag == 18) {
                        message.second = in.g();
                        continue;
                    }
                    if (in.B(tag)) {
                        continue;
                    }
                }
                done = true;
            }
            catch (g0_2 e) {
                e.c = message;
                throw e;
            }
            catch (IOException e) {
                g0_2 wrapped = new g0_2(e);
                wrapped.c = message;
                throw wrapped;
            }
            catch (Throwable e) {
                throw e;
            }
        }
        return message;
    }
}
