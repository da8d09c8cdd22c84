package app.telephony;

/**
 * Json builder setup that sets flag b to false.
 */
public final class JsonConfigurer implements nd.l_2 {
    @Override // nd.l_2
    public final Object e(Object obj) {
        oe.e_2 builder = (oe.e_2) obj;
        od.l_2.e(builder, "$this$Json");
        builder.b = false;
        return yc.c0_2.a;
    }
}
