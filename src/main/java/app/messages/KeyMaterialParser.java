/*
 * Parses one KeyMaterial from input and serves as KeyMaterial.PARSER. It reads tags 10, 16, 24 and
 * 34 into the id, serial number, auth flag and key bytes, and stops at tag 0 or when input.B
 * returns false. On any read failure, the partly filled message is attached to the exception in c,
 * so KeyMaterialBuilder's stream mergeFrom can merge it before rethrowing.
 */
package app.messages;

import java.io.IOException;

import wc.g0_2;
import wc.h;
import wc.s_2;

public final class KeyMaterialParser extends wc.c_2 {
    @Override
    public final Object a(h input, s_2 registry) throws g0_2 {
        KeyMaterial keyMaterial = new KeyMaterial();
        boolean done = false;
        while (!done) {
            try {
                int tag = input.y();
                if (tag != 0) {
                    // Each tag is (field number << 3) | wire type.
                    if (tag == 10) {
                        // 10 is field 1 with wire type 2, so the id is length-delimited; 16 and 24
                        // are wire type 0, and 34 is field 4 with wire type 2.
                        keyMaterial.keychainUniqueId_ = input.x();
                        continue;
                    }
                    if (tag == 16) {
                        keyMaterial.serialNumber_ = input.n();
                        continue;
                    }
                    if (tag == 24) {
                        keyMaterial.isAuth_ = input.f();
                        continue;
                    }
                    if (tag == 34) {
                        keyMaterial.keyBytes_ = input.g();
                        continue;
                    }
                    // A true result from input.B keeps reading; false ends the loop as tag 0 does.
                    if (input.B(tag)) {
                        continue;
                    }
                }
                done = true;
            } catch (g0_2 e) {
                e.c = keyMaterial;
                throw e;
            } catch (IOException e) {
                // I/O failures are wrapped so that callers receive one exception type carrying the
                // partial message.
                g0_2 wrapped = new g0_2(e);
                wrapped.c = keyMaterial;
                throw wrapped;
            } catch (Throwable th) {
                throw th;
            }
        }
        return keyMaterial;
    }
}
