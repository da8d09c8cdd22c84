package app.network.api;

import java.io.IOException;

import je.a_2;
import od.l_2;
import oe.b0_2;
import oe.b_2;
import oe.i_2;
import oe.j_2;
import oe.p_2;
import re.h0_2;
import vl.h;

/**
 * Decodes a response body into the configured serializer's type, unwrapping a "data" envelope when
 * one is present.
 */
public final class JsonResponseConverter implements h {
    public final b_2 json;
    public final a_2 serializer;

    public JsonResponseConverter(b_2 jsonCodec, a_2 kSerializer) {
        this.json = jsonCodec;
        this.serializer = kSerializer;
    }

    @Override
    public Object a(Object obj) throws IOException {
        h0_2 it = (h0_2) obj;
        String string = it.e();
        b_2 jsonCodec = this.json;
        jsonCodec.getClass();
        l_2.e(string, "string");
        i_2 element = (i_2) jsonCodec.b(string, p_2.a);

        // an object body is first decoded from its "data" field, then as a whole
        if (element instanceof b0_2) {
            b0_2 jsonObject = j_2.d(element);

            i_2 data = (i_2) jsonObject.get("data");
            if (data != null) {
                Object decoded;
                try {
                    // If decoding "data" throws, the whole object is tried instead; an error from
                    // that retry propagates.
                    decoded = jsonCodec.a(this.serializer, data);
                } catch (Exception e) {
                    decoded = jsonCodec.a(this.serializer, element);
                }
                if (decoded != null) {

                    return decoded;
                }
            }

            // Reached when "data" is absent or decoded to null, so the full object is decoded.
            Object result = jsonCodec.a(this.serializer, element);

            return result;
        }
        // Arrays and primitives are decoded directly with no envelope lookup.
        Object result = jsonCodec.a(this.serializer, element);

        return result;

    }
}
