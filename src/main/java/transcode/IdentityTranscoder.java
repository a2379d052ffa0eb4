package transcode;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;

/**
 * A class that can return the resource passed to the transcode method with an unchecked cast.
 *
 * @param <Z> The type to cast the resource to.
 */
public class IdentityTranscoder<Z> implements ResourceTranscoder<Z, Z> {
  /**
   * One stateless instance serves every type, since generic type arguments are erased at runtime.
   */
  public static final IdentityTranscoder<?> INSTANCE = new IdentityTranscoder<>();

  @SuppressWarnings("unchecked")
  public static <Z> ResourceTranscoder<Z, Z> get() {
    return (ResourceTranscoder<Z, Z>) INSTANCE;
  }

  @SuppressWarnings("unchecked")
  @Override
  public Resource<Z> transcode(Resource<Z> toTranscode, Options options) {
    // The same object is returned, and nothing is copied or converted.
    return toTranscode;
  }
}
