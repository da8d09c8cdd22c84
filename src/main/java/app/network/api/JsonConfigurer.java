/*
 * Sets fixed values on the builder it is given, four flags true, b false and f to a fixed string,
 * then returns c0_2.a.
 */
package app.network.api;

import nd.l_2;
import oe.e_2;
import yc.c0_2;

public final class JsonConfigurer implements l_2 {
    @Override // nd.l_2
    public final Object e(Object obj) {
        e_2 builder = (e_2) obj;
        od.l_2.e(builder, "$this$Json");
        builder.c = true;
        builder.d = true;
        builder.b = false;
        builder.a = true;
        builder.e = true;
        builder.f = "androidClassType";

        return c0_2.a;
    }
}
