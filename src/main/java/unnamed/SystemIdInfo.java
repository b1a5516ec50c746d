/*
 * Immutable value holding a work spec id, a generation and a system id; equality, hashCode and
 * toString all cover the three fields.
 */
package unnamed;

public final class SystemIdInfo {
    public final String workSpecId;
    private final int generation;
    public final int systemId;

    public SystemIdInfo(String workSpecId, int generation, int systemId) {
        // hashCode calls workSpecId.hashCode() directly, so it depends on this argument being
        // non-null.
        ArgChecks.checkNotNull(workSpecId, "workSpecId");
        this.workSpecId = workSpecId;
        this.generation = generation;
        this.systemId = systemId;
    }

    public final int getGeneration() {
        return this.generation;
    }
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || !(object instanceof SystemIdInfo)) {
            return false;
        }
        if (!java.util.Objects.equals(this.workSpecId, ((SystemIdInfo)object).workSpecId)) {
            return false;
        }
        if (this.generation != ((SystemIdInfo)object).generation) {
            return false;
        }
        return this.systemId == ((SystemIdInfo)object).systemId;
    }

    public int hashCode() {
        // Combines the fields with multiplier 31: for a workSpecId hash h, generation 1 and
        // systemId 5 it gives (h*31 + 1)*31 + 5 = 961h + 36, wrapping on int overflow.
        return (this.workSpecId.hashCode() * 31 + this.generation) * 31 + this.systemId;
    }


    public String toString() {
        return "SystemIdInfo(workSpecId=" + this.workSpecId + ", generation=" + this.generation + ", systemId=" + this.systemId + ')';
    }
}
