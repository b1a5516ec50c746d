/*
 * Thread-safe registry mapping each WorkSpecId to one WorkToken in insertion order; every read and
 * write of the map holds the same lock, so lookups, creation and removals never interleave.
 */
package unnamed;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class WorkRegistry {
    private final Object lock = new Object();
    private final Map<WorkSpecId, WorkToken> works = new LinkedHashMap();
    public final boolean contains(WorkSpecId id) {
        ArgChecks.checkNotNull(id, "id");
        synchronized (this.lock) {boolean found = this.works.containsKey(id);
            return found;}
    }
    public final WorkToken remove(WorkSpecId id) {
        ArgChecks.checkNotNull(id, "id");
        synchronized (this.lock) {return (WorkToken)this.works.remove(id);}
    }
    /**
     * Several ids can share one spec id string, so matches are gathered in a first pass and
     * removed in a second, leaving the map unchanged while it is iterated. The removed tokens come
     * back in insertion order.
     */
    public final List<WorkToken> removeAllByWorkSpecId(String workSpecId) {
        List<WorkToken> removed;
        ArgChecks.checkNotNull(workSpecId, "workSpecId");
        synchronized(this.lock) {
            Map allWorks = this.works;
            Map matches = new LinkedHashMap();
            Iterator iterator = allWorks.entrySet().iterator();
            while(iterator.hasNext()) {
                Object entry = iterator.next();
                if(ArgChecks.areEqual(((WorkSpecId)((Map.Entry)entry).getKey()).getSpecId(), workSpecId)) {
                    matches.put(((Map.Entry)entry).getKey(), ((Map.Entry)entry).getValue());
                }
            }
            iterator = matches.keySet().iterator();
            while(iterator.hasNext()) {
                Object key = iterator.next();
                this.works.remove(((WorkSpecId)key));
            }
            removed = CollectionUtils.toList(matches.values());
        }
        return removed;
    }
    public final WorkToken getOrCreate(WorkSpecId id) {
        ArgChecks.checkNotNull(id, "id");
        // Checking and inserting under one lock means concurrent callers for the same id always
        // get the same token.
        synchronized (this.lock) {
            Map allWorks = this.works;
            Object token = allWorks.get(id);
            if(token == null) {
                token = new WorkToken(id);
                allWorks.put(id, token);
            }
            return (WorkToken)token;
        }
    }
    public final WorkToken getOrCreateForSpec(WorkDescription spec) {
        ArgChecks.checkNotNull(spec, "spec");
        // Derives the id from the description, then relies on getOrCreate's locking.
        return this.getOrCreate(WorkIds.idOf(spec));
    }
}
