package unnamed;

/**
 * Marks an ad that takes part in the app's ad events; it adds nothing to LoadableAd.
 */
public interface AdEventListener {
}
