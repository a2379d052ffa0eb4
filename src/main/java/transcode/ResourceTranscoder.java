package transcode;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;

/**
 * An interface for transforming resources from one type to another.
 *
 * @param <Z> The type the resource will be decoded to.
 * @param <R> The type the decoded resource will be transcoded to.
 */
public interface ResourceTranscoder<Z, R> {
  /**
   * Returns an {@link Resource} containing the new transcoded resource (or the given resource if
   * no transformation was necessary.
   *
   * @param toTranscode The resource to transcode.
   */
  Resource<R> transcode(Resource<Z> toTranscode, Options options);
}
