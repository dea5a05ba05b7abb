package alteto.support.resource;

import java.util.HashMap;

/**
 * Base of the resources the game creates by id. Each instance is kept in the registry under its
 * id from construction until {@link #removeInstance(int)}; a later instance with the same id
 * replaces the earlier one.
 */
public class Resource {
    protected static final HashMap<Integer, Resource> sInstances = new HashMap<>();

    protected final int mResourceId;

    public Resource(int resourceId) {
        mResourceId = resourceId;
        sInstances.put(resourceId, this);
    }

    public static void removeInstance(int resourceId) {
        sInstances.remove(resourceId);
    }
}
