package transcode;

import bytes.BytesResource;

import gif.GifDrawable;

import util.ByteBufferUtil;

import java.nio.ByteBuffer;

import load.Options;

import engine.Resource;

/**
 * An {@link ResourceTranscoder} that transcodes {@link
 * GifDrawable} to byte arrays.
 */
public class GifBytesTranscoder implements ResourceTranscoder<GifDrawable, byte[]> {

  @Override
  public Resource<byte[]> transcode(Resource<GifDrawable> toTranscode, Options options) {
    GifDrawable gifData = toTranscode.get();
    ByteBuffer byteBuffer = gifData.getBuffer();
    // The bytes come from the drawable's buffer, and the input resource is not recycled here.
    return new BytesResource(ByteBufferUtil.toBytes(byteBuffer));
  }

}
