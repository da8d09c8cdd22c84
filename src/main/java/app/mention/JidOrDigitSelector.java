package app.mention;

import app.manager.Mention;
import app.util.text.StringFormatter;
import com.torvitec.infra.xmpp.packetextension.mention.MentionExtension;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Kind 0 wraps the {@link Mention}'s jid in &lt;jid&gt; tags;
 * any other kind returns true if the {@link Character} is a digit.
 */
public final class JidOrDigitSelector implements Function1<Object, Object> {
    public final int kind;

    public JidOrDigitSelector(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        switch (kind) {
            case 0:
                MentionExtension.Companion companion = MentionExtension.Companion;
                // Throws NullPointerException if the mention is null.
                Intrinsics.checkNotNullParameter((Mention)value, "it");
                return StringFormatter.format("<jid>", ((Mention)value).getJid(), "</jid>");
            default:
                char charValue = ((Character)value).charValue();
                // Only '0' through '9' count, since ':' is the character right after '9'; other
                // Unicode digits give false.
                return '0' <= charValue ? charValue < ':' : false;
        }
    }

}
