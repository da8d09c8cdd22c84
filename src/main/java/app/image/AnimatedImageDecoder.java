/*
 * Decodes animated WebP and AVIF images into drawables through the platform ImageDecoder. Two
 * nested decoders, one for InputStream sources and one for ByteBuffer sources, first check the
 * header with Glide's ImageHeaderParserUtils using the outer object's parser list, and accept only
 * the two animated types. Decoding then goes through the shared static decodeAnimated, which wraps
 * the result in AnimatedDrawableResource. The outer instance holds only the parsers and the b_2
 * value the stream check needs, so both nested decoders are built around one.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import l9.l_2;

import p8.h;
import p8.j_2;

import r8.w_2;

import app.cache.b_2;

public final class AnimatedImageDecoder {
    /**
     * Passed only to the InputStream header check; the ByteBuffer check does not use it.
     */
    public final b_2 arrayPool;
    public final ArrayList parsers;

    public AnimatedImageDecoder(
            final ArrayList parsers,
            final b_2 arrayPool) {
        this.parsers = parsers;
        this.arrayPool = arrayPool;
    }

    /**
     * A drawable that is not an AnimatedImageDrawable, as ImageDecoder gives for a source it
     * decodes as a still image, becomes an IOException rather than a result, so callers get either
     * an animated resource or an error.
     */
    public static AnimatedDrawableResource decodeAnimated(
            final ImageDecoder.Source source,
            final int targetWidth,
            final int targetHeight,
            final h options) throws IOException {
        final Drawable drawable =
                ImageDecoder.decodeDrawable(source, new x8.a_2(targetWidth, targetHeight, options));
        if (drawable instanceof AnimatedImageDrawable) {
            return new AnimatedDrawableResource((AnimatedImageDrawable) drawable);
        } else {
            throw new IOException(
                    "Received unexpected drawable type for animated image, failing: " + drawable);
        }
    }

    public static final class AnimatedDrawableResource implements w_2 {

        public final AnimatedImageDrawable drawable;

        public AnimatedDrawableResource(final AnimatedImageDrawable drawable) {
            this.drawable = drawable;
        }

        @Override
        public Class<Drawable> c() {
            return Drawable.class;
        }

        @Override
        public Object get() {
            return this.drawable;
        }

        /**
         * Intrinsic width times height times l_2.d of ARGB_8888, doubled; a 100 by 100 drawable
         * gives 20,000 times that value.
         */
        @Override
        public int b() {
            return this.drawable.getIntrinsicWidth()
                    * this.drawable.getIntrinsicHeight()
                    * l_2.d(Bitmap.Config.ARGB_8888)
                    * 2;
        }

        /**
         * Stops playback and drops registered animation callbacks so the drawable no longer calls
         * back into whoever held it.
         */
        @Override
        public void a() {
            this.drawable.stop();
            this.drawable.clearAnimationCallbacks();
        }
    }

    public static final class InputStreamDecoder implements j_2 {

        public final AnimatedImageDecoder decoder;

        public InputStreamDecoder(final AnimatedImageDecoder decoder) {
            this.decoder = decoder;
        }

        /**
         * Accepts only when the header parsers report ANIMATED_WEBP or ANIMATED_AVIF; static WebP,
         * static AVIF and every other type are rejected.
         */
        @Override
        public boolean b(final Object source, final h options) throws IOException {
            final ImageHeaderParser.ImageType type = ImageHeaderParserUtils.getType(
                    decoder.parsers,
                    (InputStream) source,
                    decoder.arrayPool);
            return type == ImageHeaderParser.ImageType.ANIMATED_WEBP ||
                    type == ImageHeaderParser.ImageType.ANIMATED_AVIF;
        }

        @Override
        public w_2 a(
                final Object source, final int targetWidth, final int targetHeight, final h options) throws IOException {
            // The stream goes through l9.a_2.b first because ImageDecoder.createSource has no
            // InputStream overload.
            return decodeAnimated(
                    ImageDecoder.createSource(l9.a_2.b((InputStream) source)), targetWidth, targetHeight, options);
        }
    }

    public static final class ByteBufferDecoder implements j_2 {

        public final AnimatedImageDecoder decoder;

        public ByteBufferDecoder(final AnimatedImageDecoder decoder) {
            this.decoder = decoder;
        }

        /**
         * Same acceptance rule as the stream check, but the ByteBuffer form of getType takes no
         * b_2.
         */
        @Override
        public boolean b(final Object source, final h options) throws IOException {
            final ImageHeaderParser.ImageType type =
                    ImageHeaderParserUtils.getType(decoder.parsers, (ByteBuffer) source);
            return type == ImageHeaderParser.ImageType.ANIMATED_WEBP ||
                    type == ImageHeaderParser.ImageType.ANIMATED_AVIF;
        }

        @Override
        public w_2 a(
                final Object byteBuffer, final int targetWidth, final int targetHeight, final h options) throws IOException {
            return decodeAnimated(
                    ImageDecoder.createSource((ByteBuffer) byteBuffer), targetWidth, targetHeight, options);
        }
    }
}
