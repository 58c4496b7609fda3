package filename;

/**
 * Names a cached image file by the hash code of its URL.
 */
public class HashFileNameGenerator extends com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator {
}
