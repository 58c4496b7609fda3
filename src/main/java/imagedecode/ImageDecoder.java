package imagedecode;

/**
 * Decodes a fetched image to a bitmap of the target size.
 */
public class ImageDecoder extends com.nostra13.universalimageloader.core.decode.BaseImageDecoder {
    public ImageDecoder() {
        super(false);
    }
}
