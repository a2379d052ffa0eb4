/*
 * Maps pairs of decoded and target classes to transcoders. A lookup first returns the shared
 * identity transcoder when the decoded class already is the target type. Otherwise it scans
 * entries in registration order and takes the first whose classes match. register, getTranscoder
 * and getTranscodeClasses all synchronize on the registry, so each sees a consistent list.
 */
package transcode;

import java.util.ArrayList;
import java.util.List;

public class TranscoderRegistry {
    public final List<Entry<?, ?>> entries = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public synchronized <Z, R> ResourceTranscoder<Z, R> getTranscoder(Class<Z> decodedClass,
                                                                      Class<R> transcodedClass) {
        if (transcodedClass.isAssignableFrom(decodedClass)) {
            return (ResourceTranscoder<Z, R>) IdentityTranscoder.get();
        }

        // Registration order decides between overlapping entries: the earliest match wins.
        for (Entry<?, ?> entry : entries) {
            if (entry.handles(decodedClass, transcodedClass)) {
                return (ResourceTranscoder<Z, R>) entry.transcoder;
            }
        }
        throw new IllegalArgumentException(
                "No transcoder registered to transcode from " + decodedClass + " to " + transcodedClass);
    }

    public synchronized <Z, R> List<Class<R>> getTranscodeClasses(Class<Z> decodedClass,
                                                                  Class<R> transcodedClass) {
        List<Class<R>> transcodeClasses = new ArrayList<>();
        // When identity applies, the list holds the target class once, even with no entries
        // registered.
        if (transcodedClass.isAssignableFrom(decodedClass)) {
            transcodeClasses.add(transcodedClass);
            return transcodeClasses;
        }

        for (Entry<?, ?> entry : entries) {
            if (entry.handles(decodedClass, transcodedClass)) {
                // The target class is added once per matching entry, so two matching entries give
                // a list holding it twice.
                transcodeClasses.add(transcodedClass);
            }
        }
        return transcodeClasses;
    }

    public synchronized <Z, R> void register(
            Class<Z> decodedClass, Class<R> transcodedClass, ResourceTranscoder<Z, R> transcoder) {
        entries.add(new Entry<>(decodedClass, transcodedClass, transcoder));
    }

    public static final class Entry<Z, R> {
        public final Class<Z> dataClass;
        public final Class<R> transcodedClass;
        public final ResourceTranscoder<Z, R> transcoder;

        public Entry(
                Class<Z> fromClass, Class<R> toClass,
                ResourceTranscoder<Z, R> transcoder) {
            this.dataClass = fromClass;
            this.transcodedClass = toClass;
            this.transcoder = transcoder;
        }

        public boolean handles(Class<?> fromClass, Class<?> toClass) {
            // Example: an entry from Drawable to byte[] handles a request from BitmapDrawable to
            // byte[], since Drawable is assignable from BitmapDrawable and byte[] from byte[].
            return dataClass.isAssignableFrom(fromClass) && toClass.isAssignableFrom(transcodedClass);
        }
    }
}
