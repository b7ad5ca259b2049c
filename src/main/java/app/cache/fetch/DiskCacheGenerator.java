/*
 * Looks for transformed results in Glide's disk cache and starts a load from the first cached file
 * a loader can read. startNext walks each pair of source key and registered resource class, builds
 * a ResourceCacheKey and asks the disk cache for a file. On a hit it tries that file's model
 * loaders until one yields LoadData with a load path, then starts the fetch with this object as
 * callback. The indexes are fields, so a later startNext resumes where the last stopped. The fetch
 * outcome goes to the FetcherReadyCallback as RESOURCE_DISK_CACHE.
 */
package app.cache.fetch;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.DataFetcherGenerator;
import com.bumptech.glide.load.engine.DecodeHelper;
import com.bumptech.glide.load.engine.Engine;
import com.bumptech.glide.load.engine.ResourceCacheKey;
import com.bumptech.glide.load.model.ModelLoader;

import java.io.File;
import java.util.List;

public final class DiskCacheGenerator implements DataFetcherGenerator, DataFetcher.DataCallback<Object> {
    public final DecodeHelper<?> helper;
    public final DataFetcherGenerator.FetcherReadyCallback callback;
    public List<ModelLoader<File, ?>> modelLoaders;

    public int sourceIndex;
    /**
     * Starts at -1 so that the first increment selects resource class 0 for source 0.
     */
    public int resourceClassIndex = -1;
    public int modelLoaderIndex;
    public Key sourceKey;
    /**
     * cancel copies this to a local before its null check, so the check and the cancel see the
     * same value even if startNext reassigns the field in between.
     */
    public volatile ModelLoader.LoadData<?> loadData;
    public File cacheFile;
    public ResourceCacheKey originalKey;

    public DiskCacheGenerator(
            DecodeHelper<?> helper,
            DataFetcherGenerator.FetcherReadyCallback callback
    ) {
        this.helper = helper;
        this.callback = callback;
    }

    @Override
    public boolean startNext() {
        List<Key> sourceIds = helper.getCacheKeys();
        if (sourceIds.isEmpty()) {
            return false;
        }
        List<Class<?>> resourceClasses = helper.getRegisteredResourceClasses();
        if (resourceClasses.isEmpty()) {
            // A File transcode class with no resource classes is a plain miss. Any other has no
            // load path at all and fails loudly.
            if (!File.class.equals(helper.transcodeClass)) {
                throw new IllegalStateException(
                        "Failed to find any load path from "
                                + helper.model.getClass()
                                + " to "
                                + helper.transcodeClass
                );
            }
            return false;
        }
        while (true) {
            // Advances to the next pair when no loaders are left. With 2 source keys and 3
            // resource classes the order is (0,0),(0,1),(0,2),(1,0),(1,1),(1,2); the next advance
            // pushes sourceIndex to 2 and returns false.
            if (modelLoaders == null || !hasNextModelLoader()) {
                resourceClassIndex++;
                if (resourceClassIndex >= resourceClasses.size()) {
                    sourceIndex++;
                    if (sourceIndex >= sourceIds.size()) {
                        return false;
                    }
                    resourceClassIndex = 0;
                }
                Key sourceId = sourceIds.get(sourceIndex);
                Class<?> resourceClass = resourceClasses.get(resourceClassIndex);
                Transformation transformation = helper.getTransformation(resourceClass);
                originalKey = new ResourceCacheKey(helper.glideContext.arrayPool,
                        sourceId, helper.signature, helper.width, helper.height, transformation, resourceClass,
                        helper.options);
                // diskCacheProvider must be an Engine.LazyDiskCacheProvider; any other type fails
                // here with ClassCastException.
                cacheFile = ((Engine.LazyDiskCacheProvider) helper.diskCacheProvider).getDiskCache().get(originalKey);
                // On a miss, modelLoaders keeps its null or exhausted value, so the loop advances
                // again. On a hit, the next pass takes the else branch unless the file has no
                // loaders.
                if (cacheFile != null) {
                    this.sourceKey = sourceId;
                    modelLoaders = helper.glideContext.getRegistry().getModelLoaders(cacheFile);
                    modelLoaderIndex = 0;
                }
            } else {
                loadData = null;
                boolean startedSourceRequest = false;
                // Skips any LoadData that is null or has no load path for its data class. Once a
                // fetch starts the method returns true, and a later call continues from
                // modelLoaderIndex.
                while (!startedSourceRequest && hasNextModelLoader()) {
                    ModelLoader<File, ?> modelLoader = modelLoaders.get(modelLoaderIndex++);
                    loadData = modelLoader.buildLoadData(
                            cacheFile,
                            helper.width,
                            helper.height,
                            helper.options
                    );
                    if (loadData != null && helper
                            .getLoadPath(loadData.fetcher.getDataClass()) != null) {
                        loadData.fetcher.loadData(helper.priority, this);
                        startedSourceRequest = true;
                    }
                }
                // False here ends the search even if source keys or resource classes remain
                // untried.
                return startedSourceRequest;
            }
        }
    }

    private boolean hasNextModelLoader() {
        return modelLoaderIndex < modelLoaders.size();
    }

    @Override
    public void onDataReady(Object data) {
        // Reports sourceKey, the source id that hit, as the data's key, and originalKey as the
        // attempted cache key.
        callback.onDataFetcherReady(sourceKey, data, loadData.fetcher, DataSource.RESOURCE_DISK_CACHE, originalKey);
    }

    @Override
    public void onLoadFailed(@NonNull Exception e) {
        callback.onDataFetcherFailed(originalKey, e, loadData.fetcher, DataSource.RESOURCE_DISK_CACHE);
    }

    @Override
    public void cancel() {
        final ModelLoader.LoadData<?> local = loadData;
        if (local != null) {
            local.fetcher.cancel();
        }
    }
}
