package resource;

import image.ImageTarget;

/** Looks up image targets by path and receives the results loaded for them. */
public interface ResourceSource {
    void handleResult(String path, ImageTarget target);

    ImageTarget get(String path);
}
