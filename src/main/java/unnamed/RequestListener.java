package unnamed;

/**
 * Hears how an image request ends; returning true means the listener showed the image itself.
 */
public interface RequestListener<M, R> {
    boolean onResourceReady(R resource, M model, Target<R> target, boolean isFromMemoryCache, boolean isFirstResource);

    boolean onLoadFailed(Exception e, M model, Target<R> target, boolean isFirstResource);
}
