/*
 * Predicate over room polls that null-checks its argument and returns whether the stored poll id
 * equals null, without reading the argument otherwise.
 */
package app.poll;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class PollIdFilter implements Function1 {

   public final String pollId;


   public PollIdFilter(String pollId) {
      this.pollId = pollId;
   }

   @Override
   public final Object invoke(Object it) {
      Intrinsics.checkNotNullParameter((PollManager.RoomPolls)it, "it");
      return Intrinsics.areEqual(null, this.pollId);
   }
}
