package kit.core;

import android.content.Context;

import kit.core.services.common.IdManager;
import kit.core.services.concurrency.Dependency;
import kit.core.services.concurrency.KitInfo;

import java.io.File;
import java.util.Collection;

/**
 * A unit run on the Fabric executor. The compareTo ordering places kits after the kits they depend
 * on.
 */
public abstract class Kit<Result> implements Comparable {
    Context context;
    Fabric fabric;
    IdManager idManager;
    InitTask<Result> initTask = new InitTask<>(this);
    /**
     * This is read from the runtime subclass. It is null when that class carries no KitInfo.
     */
    final KitInfo kitInfo = getClass().getAnnotation(KitInfo.class);
    Callback<Result> callback;

    @Override
    public int compareTo(Object another) {
        return compareKit((Kit) another);
    }

    /**
     * The identifier of this kit.
     */
    public abstract String getIdentifier();

    /**
     * The version of this kit.
     */
    public abstract String getVersion();

    protected abstract Result doInBackground();

    void initialize(Context context, Fabric fabric, Callback<Result> callback, IdManager idManager) {
        this.fabric = fabric;
        // The incoming context is wrapped with this kit's version and a path such as
        // ".Fabric/1.2".
        this.context = new KitContext(context, getVersion(), getFabricPath());
        this.callback = callback;
        this.idManager = idManager;
    }

    final void startInitialization() {
        // initialize must run first, because fabric is null until then.
        initTask.executeOnExecutor(fabric.getExecutor(), new Void[]{(Void) null});
    }

    /**
     * Whether this kit is enabled. The default implementation enables this kit.
     *
     * @return {@code true} if current kit is enabled or {@code false} otherwise.
     */
    protected boolean isEnabled() {
        return true;
    }

    /**
     * Hook for a successful result. The default implementation does nothing.
     *
     * @param result the result of this kit
     */
    protected void onSuccess(Result result) {
    }

    /**
     * Hook for a failed result. The default implementation does nothing.
     *
     * @param result the result of this kit
     */
    protected void onFailure(Result result) {
    }

    protected IdManager getIdManager() {
        return idManager;
    }

    /**
     * The context for this kit.
     */
    public Context getContext() {
        return context;
    }

    public Fabric getFabric() {
        return fabric;
    }

    public String getFabricPath() {
        return ".Fabric" + File.separator + getVersion();
    }

    public int compareKit(Kit other) {
        int result = 0;

        // Returning 1 sorts this kit after a kit it depends on. Without a dependency either way,
        // annotated kits sort after unannotated ones, and otherwise the two compare equal.
        if (dependsOn(other)) {
            result = 1;
        } else if (other.dependsOn(this)) {
            result = -1;
        } else if (hasKitInfo() && !other.hasKitInfo()) {
            result = 1;
        } else if (!hasKitInfo() && other.hasKitInfo()) {
            result = -1;
        }
        return result;
    }

    boolean dependsOn(Kit other) {
        boolean result = false;
        if (hasKitInfo()) {
            for (Class cls : kitInfo.value()) {
                // Because of isAssignableFrom, a declared dependency also matches any subclass of
                // that class.
                if (cls.isAssignableFrom(other.getClass())) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    boolean hasKitInfo() {
        return kitInfo != null;
    }

    protected Collection<Dependency> getDependencies() {
        return initTask.getDependencies();
    }
}
