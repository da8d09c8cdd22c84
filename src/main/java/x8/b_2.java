/*
 * Applying it adds nothing to the disk cache key and returns the input resource itself, whatever
 * target width and height are requested.
 */
package x8;

import android.content.Context;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;

import java.security.MessageDigest;

// Transformation that leaves the resource unchanged.
public final class b_2<T> implements Transformation<T> {

   /**
    * One shared raw-typed instance serves every resource type, as the class keeps no state.
    */
   public static final b_2 b = new b_2<>();


   @Override
   public final void updateDiskCacheKey(MessageDigest digest) {
   }

   @Override
   public final Resource<T> transform(Context context, Resource<T> resource, int outWidth, int outHeight) {
      return resource;
   }
}
