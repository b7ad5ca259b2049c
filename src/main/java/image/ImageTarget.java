package image;

/** A place that a loaded image is handed to. */
public interface ImageTarget {
}
